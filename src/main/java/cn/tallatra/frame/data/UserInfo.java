package cn.tallatra.frame.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The signed-in user and the app's local flags. Every public field is kept in SharedPreferences
 * under its own name: the constructor reads them back and save() writes them.
 */
public class UserInfo {
    private static final String PREFS_NAME = "userInfo";

    // 账号
    public String uid;
    public String loginKey;
    public String rongToken;
    /**
     * Push device id sent at login; null until a push registration sets it.
     */
    public String deviceId;
    public boolean isNewUser;

    // 个人资料
    public String phone;
    public String nick;
    public String avatar;
    public String birthday;
    /**
     * 1 男, 2 女
     */
    public int gender;
    public String stature;
    public String weight;

    // 会籍
    public long storeId;
    public String storeName;
    public int vipStat;
    public String endTime;
    /**
     * Training tab state from trainApp/indexStat (1 to 6).
     */
    public int stat;

    // 邀请
    public int invitationId;
    public String invitationStore;
    public String invitationLogo;
    public String invitationTitle;
    public String invitationContent;

    // 设置与消息
    public boolean isPushAlert;
    /**
     * Plan reminder times, "HH:mm" values joined with ",".
     */
    public String time;
    public long newMsgNum;
    public int unReadMsgCount;
    public String weixin;
    public String weixinQr;

    // 本地标记
    public boolean isNoShowInvitation;
    public boolean noShowGuideIndexTrainHall;
    public boolean isNoShowTrainGuide1;
    public boolean isNoShowTrainGuide2;
    public boolean noDefaultAnimation;
    public long trainStartMs;

    private SharedPreferences sp;

    public UserInfo(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            for (Field field : getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !sp.contains(field.getName())) {
                    continue;
                }
                String name = field.getName();
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(this, sp.getString(name, null));
                } else if (type == int.class) {
                    field.setInt(this, sp.getInt(name, 0));
                } else if (type == long.class) {
                    field.setLong(this, sp.getLong(name, 0));
                } else if (type == boolean.class) {
                    field.setBoolean(this, sp.getBoolean(name, false));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存所有字段
     */
    public void save() {
        SharedPreferences.Editor editor = sp.edit();
        try {
            for (Field field : getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = field.getName();
                Class<?> type = field.getType();
                if (type == String.class) {
                    editor.putString(name, (String) field.get(this));
                } else if (type == int.class) {
                    editor.putInt(name, field.getInt(this));
                } else if (type == long.class) {
                    editor.putLong(name, field.getLong(this));
                } else if (type == boolean.class) {
                    editor.putBoolean(name, field.getBoolean(this));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Reads a value stored under any other key in the same preferences; 0 when absent.
     */
    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    /**
     * Stores a value under any other key; written at once.
     */
    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
