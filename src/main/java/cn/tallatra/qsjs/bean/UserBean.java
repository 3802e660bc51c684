/*
 * Has getters only, so every value comes from deserializing a server answer; a field whose name no
 * longer matches its JSON key stays null, 0 or false.
 */
package cn.tallatra.qsjs.bean;

/**
 * userApp/login and userApp/userInfo result; Gson fills the fields by name.
 */
public class UserBean {
    private String uid;
    /**
     * 登录凭证（仅登录返回）
     */
    private String loginKey;
    private String phone;
    private String nick;
    private String avatar;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    /**
     * 1=男, 2=女
     */
    private int gender;
    private String stature;
    private String weight;
    private String endTime;
    /**
     * 0 表示未加入门店
     */
    private long storeId;
    private String storeName;
    /**
     * 1..6
     */
    private int vipStat;
    /**
     * 是否新用户（仅登录返回）
     */
    private boolean isNewUser;
    private String rongToken;
    private boolean isPushAlert;
    /**
     * 训练提醒时间，"HH:mm" 以 "," 连接
     */
    private String time;
    private long newMsgNum;
    private String weixin;
    private String weixinQr;

    public String getUid() {
        return uid;
    }

    /**
     * Null on userApp/userInfo results, since only login sends this field.
     */
    public String getLoginKey() {
        return loginKey;
    }

    public String getPhone() {
        return phone;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * 0 when the answer carried no gender, which is neither of the two documented values.
     */
    public int getGender() {
        return gender;
    }

    public String getStature() {
        return stature;
    }

    public String getWeight() {
        return weight;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * An absent storeId also reads as 0, the same as "not in a store".
     */
    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * 0 when the server sent nothing, outside the documented 1..6 range.
     */
    public int getVipStat() {
        return vipStat;
    }

    /**
     * Null-free: a login answer without the flag reads as false, the same as an existing user.
     */
    public boolean isNewUser() {
        return isNewUser;
    }

    public String getRongToken() {
        return rongToken;
    }

    public boolean isPushAlert() {
        return isPushAlert;
    }

    public String getTime() {
        return time;
    }

    public long getNewMsgNum() {
        return newMsgNum;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getWeixinQr() {
        return weixinQr;
    }
}
