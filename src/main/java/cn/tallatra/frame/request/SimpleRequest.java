package cn.tallatra.frame.request;

import android.content.Context;

/**
 * Delivers the result as text: the result string, or the message when there is no result.
 */
public class SimpleRequest extends BaseRequest<String> {
    public SimpleRequest(Context context, CallBack<String> callBack) {
        super(context, callBack);
    }

    public void request(String url, Object... params) {
        addParams(params);
        doRequest(url);
    }

    public void requestNoLoad(String url, Object... params) {
        addParams(params);
        doRequestNoLoading(url);
    }
}
