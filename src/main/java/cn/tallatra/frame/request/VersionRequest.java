/*
 * Asks a fixed relative endpoint for version data through the inherited no-loading send, with the
 * result typed as VersionBean.
 */
package cn.tallatra.frame.request;

import android.content.Context;

import cn.tallatra.frame.data.VersionBean;

public class VersionRequest extends BaseRequest<VersionBean> {

    public VersionRequest(Context ctx, CallBack<VersionBean> callBack) {
        super(ctx, callBack);
    }
    public void getVersion() {
        doRequestNoLoading("systemApp/andInfo");
    }
}
