/*
 * Shows a web page inside the app, built from the static shareLink plus query parameters. The
 * title bar starts with shareTitle and is replaced by the page's own title once it arrives. The
 * share button sends the bare link with the static title, description and picture to ShareUtil.
 * onActivityResult forwards results to UMShareAPI so a share flow started there can finish. The
 * static fields must be set by the caller before this activity starts.
 */
package cn.tallatra.qsjs.activity.record;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.tallatra.frame.activity.ClickActivity;
import cn.tallatra.frame.annotation.Inject;
import cn.tallatra.frame.component.BaseTitleView;
import cn.tallatra.qsjs.R;
import cn.tallatra.qsjs.util.ShareUtil;

import com.umeng.socialize.UMShareAPI;

@Inject(value = R.layout.a_my_bitter_history, back = true)
public class MyBitterHistoryActivity extends ClickActivity {

    /**
     * Static fields that carry the page and share details into this activity; init and onClick
     * read them, and nothing here assigns them.
     */
    public static String shareTitle;
    public static String shareDesc;
    public static String sharePic;
    public static String shareLink;

    @Inject(R.id.toWeb)
    private WebView wv_toWeb;
    @Inject(R.id.pb)
    private ProgressBar pb;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    @Inject(value = R.id.share, click = true)
    private LinearLayout ll_share;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // Shares the link without the isApp, uid and loginKey parameters that init appends
                // to the loaded page.
                ShareUtil.share(this, "https://app.example/" + shareLink, shareTitle, shareDesc, sharePic);
                break;
        }
    }

    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(shareTitle);

        //设置可与js交互
        wv_toWeb.getSettings().setJavaScriptEnabled(true);
        wv_toWeb.getSettings().setSupportZoom(true);
        wv_toWeb.getSettings().setBuiltInZoomControls(true);
        wv_toWeb.setWebChromeClient(new MyWebChromeClient());
        // Example: with shareLink "a" the loaded address is the base path plus
        // "a?isApp=1&uid=<uid>&loginKey=<loginKey>", built from the logged-in userInfo.
        wv_toWeb.loadUrl("https://app.example/" + shareLink + "?isApp=1&" + "uid=" + userInfo.uid + "&loginKey=" + userInfo.loginKey);
        wv_toWeb.setWebViewClient(new WebViewClient() {
            /** 防止加载网页时调起系统浏览器 **/
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                // Returning true tells the WebView this method has handled the navigation itself,
                // through the loadUrl call just before.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng share SDK receives results through this call; without it, share callbacks
        // started from onClick are not delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);

            // The bar is hidden at 100 percent, and nothing here makes it visible again for later
            // pages loaded in the same view.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Overwrites the shareTitle set in init, so the bar shows the page title once the page
            // reports one.
            baseTitleView.getTextViewTitle().setText(title);
        }
    }
}
