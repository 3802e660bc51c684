/*
 * Builds the loading dialog with the CustomProgressDialog theme and a ProgressBar as its whole
 * content; createDialog returns it unshown, for the caller to show and dismiss.
 */
package cn.tallatra.frame.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cn.tallatra.frame.R;

/**
 * Loading dialog: a spinning ProgressBar on a transparent, undimmed window.
 */
public class LoadProgress extends Dialog {

    public LoadProgress(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadProgress createDialog(Context context) {
        LoadProgress dialog = new LoadProgress(context, R.style.CustomProgressDialog);
        dialog.setContentView(new ProgressBar(context));
        return dialog;
    }
}
