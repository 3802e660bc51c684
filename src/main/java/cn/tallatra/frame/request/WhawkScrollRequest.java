package cn.tallatra.frame.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.tallatra.frame.bean.WhawkScrollBean;

import java.util.Map;

/**
 * One page of a list whose result is the list itself; the bean also gets the envelope's page.
 */
public class WhawkScrollRequest extends BaseRequest<WhawkScrollBean> {
    public WhawkScrollRequest(Context context, CallBack<WhawkScrollBean> callBack) {
        super(context, callBack);
    }

    public void requestNoLoad(Map<String, Object> param) {
        requestPage(param);
    }

    @Override
    protected JsonElement getData(JsonObject envelope) {
        return envelope;
    }
}
