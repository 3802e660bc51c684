/*
 * Checks that the agreement link on the second registration screen opens RegisterLicenseActivity,
 * which fetches the terms from the server. The test waits for the terms' heading before checking
 * that a section inside them is present.
 */
package cn.tallatra.qsjs.activity.login;

import android.app.Activity;

import org.junit.Test;

import cn.tallatra.qsjs.AppTest;
import cn.tallatra.qsjs.R;

import static org.junit.Assert.assertTrue;

public class RegisterLicenseActivityTest extends AppTest {

    @Test
    public void agreementLinkShowsTheServerTerms() {
        signIn("13800000001", false);
        Activity second = launch(BasicInfoSecondActivity.class);
        tap(second, R.id.agreement);
        Activity terms = follow(second);
        assertTrue(terms instanceof RegisterLicenseActivity);
        await("the terms", () -> text(terms, R.id.license).startsWith("用户服务协议"));
        assertTrue(text(terms, R.id.license).contains("三、隐私保护"));
    }
}
