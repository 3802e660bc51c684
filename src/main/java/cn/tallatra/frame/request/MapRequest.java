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

    /**
     * @param params name/value pairs; an odd trailing element is ignored
     */
    public void request(String url, Object... params) {
        addParams(params);
        doRequest(url);
    }

    public void requestNoLoad(String url, Object... params) {
        addParams(params);
        doRequestNoLoading(url);
    }

    private void addParams(Object... params) {
        for (int i = 0; i < params.length / 2; i++) {
            addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
        }
    }

    @Override
    protected JsonElement getData(JsonObject envelope) {
        JsonElement result = super.getData(envelope);
        return result == null || result.isJsonNull() ? new JsonObject() : result;
    }
}
