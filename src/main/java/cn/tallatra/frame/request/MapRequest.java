package cn.tallatra.frame.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Delivers the result object as a Gson map (numbers as Double); an absent result gives an empty
 * map.
 */
public class MapRequest extends BaseRequest<Map<String, Object>> {
    public MapRequest(Context context, CallBack<Map<String, Object>> callBack) {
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

    @Override
    protected JsonElement getData(JsonObject envelope) {
        JsonElement result = super.getData(envelope);
        return result == null || result.isJsonNull() ? new JsonObject() : result;
    }
}
