/*
 * Turns a flat name/value argument list into file parts on the inherited request builder, then
 * sends the request to the given URL. A value may be a path String or a File, and it is kept only
 * if it exists on disk. All three public methods share this loop and differ only in which
 * inherited send call they end with.
 */
package cn.tallatra.frame.request;

import android.content.Context;

import cn.tallatra.frame.util.StringUtil;

import java.io.File;

public class UploadRequest extends BaseRequest<String> {
    public UploadRequest(Context context, CallBack<String> callBack) {
        super(context, callBack);
    }
    public void request(String url, Object... params) {
        // Arguments are read in pairs, so a trailing odd argument is ignored: four arguments give
        // two pairs, and five arguments still give two.
        for (int i = 0; i < params.length / 2; i++) {
            Object name = params[i * 2];
            Object value = params[i * 2 + 1];
            File file = null;
            if (value instanceof String) {
                file = new File(StringUtil.toString(value));
            }else if (value instanceof File) {
                file = (File) value;
            }
            // Missing files, and values of any other type, are skipped without failing the
            // request.
            if(file != null && file.exists()) {
                addFile(String.valueOf(name), file);
            }
        }
        doRequest(url);
    }
    public void requestNoLoad(String url, Object... params) {
        for (int i = 0; i < params.length / 2; i++) {
            Object name = params[i * 2];
            Object value = params[i * 2 + 1];
            File file = null;
            if (value instanceof String) {
                file = new File(StringUtil.toString(value));
            }else if (value instanceof File) {
                file = (File) value;
            }
            if(file != null && file.exists()) {
                addFile(String.valueOf(name), file);
            }
        }
        doRequestNoLoading(url);
    }
    public void requestCustomer(String url, Object... params) {
        for (int i = 0; i < params.length / 2; i++) {
            Object name = params[i * 2];
            Object value = params[i * 2 + 1];
            File file = null;
            if (value instanceof String) {
                file = new File(StringUtil.toString(value));
            }else if (value instanceof File) {
                file = (File) value;
            }
            if(file != null && file.exists()) {
                addFile(String.valueOf(name), file);
            }
        }
        customerRequest(url);
    }

}
