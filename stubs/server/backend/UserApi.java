// Local replacement for the app's backend server: userApp, systemApp, adviceApp and the coach's
// calls.
package backend;

import static backend.Backend.HOST;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Fail;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers in-memory handlers by route name on the Backend: each one reads parameters from the
 * Call, reads or changes the shared User, store and feedback state, and returns a message string
 * or a map, throwing Fail with the user-facing text on bad input. Login checks the code, creates
 * an unknown phone's user with a welcome message, and stores a fresh loginKey in sessions. The
 * phone change only works in order, because step 2 sets phoneChecked, step 4 requires it and then
 * clears it.
 */
final class UserApi {
    private UserApi() {
    }

    static void register(final Backend b) {
        b.on("userApp/loginCode", c -> {
            b.sendCode(phone(c.str("phone")));
            return "验证码已发送";
        });
        b.on("userApp/login", c -> login(b, c));
        b.on("userApp/userInfo", c -> bean(b, c.user));
        b.on("userApp/registerLicense", c -> str(b.cat.get("license")));
        b.on("userApp/aboutUs", c -> str(b.cat.get("aboutUs")));
        b.on("userApp/changeInfo", c -> changeInfo(c));
        b.on("userApp/uploadAvatar", c -> c.user.avatar = b.upload(c, "avatar"));
        b.on("userApp/changePhoneStep1", c -> {
            if (!c.user.phone.equals(c.str("phone"))) {
                throw new Fail("手机号码不正确");
            }
            b.sendCode(c.user.phone);
            return "验证码已发送";
        });
        b.on("userApp/changePhoneStep2", c -> {
            b.checkCode(c.user.phone, c.str("code"));
            c.user.phoneChecked = true;
            return "验证成功";
        });
        b.on("userApp/changePhoneStep3", c -> {
            b.sendCode(newPhone(b, c));
            return "验证码已发送";
        });
        b.on("userApp/changePhoneStep4", c -> {
            if (!c.user.phoneChecked) {
                throw new Fail("请先验证原手机号");
            }
            String phone = newPhone(b, c);
            b.checkCode(phone, c.str("code"));
            c.user.phone = phone;
            c.user.phoneChecked = false;
            return "手机号码修改成功";
        });
        b.on("userApp/changeSetting", c -> {
            if (c.params.containsKey("isPushAlert")) {
                c.user.isPushAlert = c.bool("isPushAlert");
            }
            if (c.params.containsKey("time")) {
                c.user.time = c.str("time");
            }
            return "设置成功";
        });
        b.on("systemApp/userChatInfo", c -> chatInfo(b, c.str("userId")));
        b.on("systemApp/andInfo", c -> new LinkedHashMap<>(b.version));
        b.on("adviceApp/add", c -> {
            String content = c.str("content").trim();
            if (content.length() < 5 || content.length() > 200) {
                throw new Fail("请输入5-200字的意见");
            }
            b.feedback.add(obj("phone", c.user.phone, "content", content, "time", b.now()));
            return "提交成功，感谢您的反馈";
        });
        b.on("coach/assignPlan", c -> b.assign(user(b, c)));
    }

    /** The UserBean fields (userInfo; login adds loginKey and isNewUser). */
    static Map<String, Object> bean(Backend b, User u) {
        return obj("uid", u.uid, "phone", u.phone, "nick", u.nick, "avatar", u.avatar, "birthday", u.birthday,
                "gender", u.gender, "stature", u.stature, "weight", u.weight, "endTime", u.endTime,
                "storeId", u.storeId, "storeName", b.storeName(u), "vipStat", u.vipStat,
                "isPushAlert", u.isPushAlert, "time", u.time, "newMsgNum", MsgApi.unread(u, 0),
                "weixin", str(b.cat.get("weixin")), "weixinQr", str(b.cat.get("weixinQr")),
                "rongToken", "u" + u.uid + ":" + u.loginKey);
    }

    private static Object login(Backend b, Call c) {
        String phone = phone(c.str("phone"));
        b.checkCode(phone, c.str("code"));
        User u = b.userByPhone(phone);
        if (u == null) {
            u = new User(b.users.size() + 1, phone);
            b.users.add(u);
            b.message(u, 1, 0, "欢迎加入", "欢迎使用，选择门店开始您的训练吧");
        }
        u.loginKey = UUID.randomUUID().toString().replace("-", "");
        b.sessions.put(u.loginKey, u);
        Map<String, Object> m = bean(b, u);
        m.put("loginKey", u.loginKey);
        m.put("isNewUser", u.isNewUser);
        return m;
    }

    private static Object changeInfo(Call c) {
        User u = c.user;
        if (!c.str("nick").trim().isEmpty()) {
            u.nick = c.str("nick").trim();
        }
        if (c.num("gender") == 1 || c.num("gender") == 2) {
            u.gender = (int) c.num("gender");
        }
        if (!c.str("birthday").isEmpty()) {
            u.birthday = c.str("birthday");
        }
        if (!measure(c.str("stature")).isEmpty()) {
            u.stature = measure(c.str("stature"));
        }
        if (!measure(c.str("weight")).isEmpty()) {
            u.weight = measure(c.str("weight"));
        }
        if (!c.str("avatar").isEmpty()) {
            u.avatar = c.str("avatar");
        }
        u.isNewUser = false;
        return "保存成功";
    }

    /** "165.0" → "165", "55.5" stays; empty, 0 or not a number → "". */
    private static String measure(String text) {
        double d = Backend.dbl(text);
        if (d <= 0) {
            return "";
        }
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确手机号码");
        }
        return phone;
    }

    private static String newPhone(Backend b, Call c) {
        String phone = phone(c.str("phone"));
        User other = b.userByPhone(phone);
        if (other != null) {
            throw new Fail(other == c.user ? "新手机号与原手机号相同" : "该手机号已被绑定");
        }
        return phone;
    }

    /** RongCloud ids: "u&lt;uid&gt;" for a user, "s&lt;storeId&gt;" for a store's service contact. */
    private static Object chatInfo(Backend b, String id) {
        if (id.startsWith("u")) {
            for (User u : b.users) {
                if (id.equals("u" + u.uid)) {
                    String head = u.avatar.isEmpty() ? "media/avatar.png" : u.avatar.replace(HOST, "");
                    return obj("userId", id, "name", u.nick.isEmpty() ? u.phone : u.nick, "head", head);
                }
            }
        } else if (id.startsWith("s") && b.stores.containsKey(num(id.substring(1)))) {
            Map<String, Object> s = b.stores.get(num(id.substring(1)));
            return obj("userId", id, "name", str(s.get("name")) + "客服", "head", str(s.get("logo")).replace(HOST, ""));
        }
        throw new Fail("用户不存在");
    }

    private static User user(Backend b, Call c) {
        User u = b.userByPhone(c.str("phone"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }
}
