/*
 * Checks the start screen's routing. With no saved login it opens the login screen, and after
 * signIn has saved a registered user it opens the main tabs. In both cases the start screen
 * finishes itself.
 */
package cn.tallatra.qsjs.activity.main;

import android.app.Activity;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.activity.login.LoginActivity;
import cn.tallatra.qsjs.tab.MainTabActivity;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() {
        MainActivity main = launch(MainActivity.class);
        Activity next = follow(main);
        assertTrue(next instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedLoginOpensMainTabs() {
        signIn("13800000001", true);
        MainActivity main = launch(MainActivity.class);
        Activity next = follow(main);
        assertTrue(next instanceof MainTabActivity);
        assertTrue(main.isFinishing());
    }
}
