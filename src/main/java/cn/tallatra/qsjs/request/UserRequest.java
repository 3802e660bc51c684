package cn.tallatra.qsjs.request;

import android.content.Context;

import cn.tallatra.frame.application.WhawkApplication;
import cn.tallatra.frame.request.BaseRequest;
import cn.tallatra.qsjs.bean.UserBean;

public class UserRequest extends BaseRequest<UserBean> {
    public UserRequest(Context context, CallBack<UserBean> callBack) {
        super(context, callBack);
    }

    public void login(String phone, String code) {
        addParam("phone", phone);
        addParam("code", code);
        addParam("deviceId", WhawkApplication.userInfo.deviceId);
        doRequest("userApp/login");
    }

    public void getUserInfo() {
        doRequestNoLoading("userApp/userInfo");
    }
}
