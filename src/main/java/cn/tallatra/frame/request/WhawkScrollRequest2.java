package cn.tallatra.frame.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.tallatra.frame.bean.WhawkScrollBean2;

import java.util.Map;

/**
 * One page of a list whose result is an object holding "list"; the bean also gets the envelope's
 * page.
 */
public class WhawkScrollRequest2 extends BaseRequest<WhawkScrollBean2> {
    public WhawkScrollRequest2(Context context, CallBack<WhawkScrollBean2> callBack) {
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
