// Local replacement for the app's backend server: storeApp, equipmentApp and payApp (prices,
// free plans granted at once, WeChat orders kept pending until a test marks them paid).
package backend;

import static backend.Backend.dbl;
import static backend.Backend.list;
import static backend.Backend.map;
import static backend.Backend.md5;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Fail;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ShopApi {
    /** Plan types 1..4 by their price field; 5 is the app VIP. */
    private static final String[] PLANS = {"", "month", "season", "halfYear", "year"};
    private static final String[] NAMES = {"", "一个月", "季度", "半年", "一年", "APP会员"};
    private static final int[] MONTHS = {0, 1, 3, 6, 12, 1};

    private ShopApi() {
    }

    static void register(final Backend b) {
        b.on("storeApp/list", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> s : b.stores.values()) {
                if (str(s.get("name")).contains(c.str("name").trim())) {
                    rows.add(obj("id", num(s.get("id")), "name", str(s.get("name")), "logo", str(s.get("logo")),
                            "userNum", num(s.get("userNum")), "monthSell", num(s.get("monthSell")),
                            "totalSell", num(s.get("totalSell"))));
                }
            }
            return new Backend.Paged(rows, c);
        });
        b.on("storeApp/detail", c -> {
            Map<String, Object> s = b.store(c.num("id"));
            Map<String, Object> m = obj("id", num(s.get("id")), "equipmentNum", equipment(b, num(s.get("id")), 0, 0).size());
            for (String key : new String[] {"name", "contact", "banner", "logo", "ad", "introduce", "video", "videoCover"}) {
                m.put(key, str(s.get(key)));
            }
            for (String key : new String[] {"userNum", "monthSell", "totalSell"}) {
                m.put(key, num(s.get(key)));
            }
            return m;
        });
        b.on("equipmentApp/list", c -> new Backend.Paged(
                equipment(b, c.num("storeId"), c.num("gender"), c.num("type")), c));
        b.on("payApp/storePrice", c -> {
            long id = c.num("id") != 0 ? c.num("id") : c.user.storeId;
            if (id == 0) {
                throw new Fail("请先选择门店");
            }
            Map<String, Object> s = b.store(id);
            Map<String, Object> m = obj("disclaimerTip", str(b.cat.get("disclaimerTip")),
                    "disclaimer", str(b.cat.get("disclaimer")));
            for (int i = 1; i <= 4; i++) {
                m.put(PLANS[i], s.get(PLANS[i]) == null ? 0 : s.get(PLANS[i]));
            }
            return m;
        });
        b.on("payApp/vipPrice", c -> obj("content", str(map(b.cat.get("vip")).get("content")),
                "money", str(map(b.cat.get("vip")).get("money"))));
        b.on("payApp/pay", c -> pay(b, c));
        b.on("payApp/record", c -> new Backend.Paged(c.user.records, c));
    }

    /** A store's equipment; gender/type 0 = any, and rows for both genders (3) or general use (3) match too. */
    private static List<Map<String, Object>> equipment(Backend b, long storeId, long gender, long type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : list(b.cat.get("equipment"))) {
            Map<String, Object> e = map(o);
            long g = num(e.get("gender"));
            long t = num(e.get("type"));
            if (num(e.get("storeId")) == storeId && (gender == 0 || g == gender || g == 3)
                    && (type == 0 || t == type || t == 3)) {
                rows.add(obj("id", num(e.get("id")), "pic", str(e.get("pic")), "name", str(e.get("name")),
                        "spec", str(e.get("spec"))));
            }
        }
        return rows;
    }

    private static Object pay(Backend b, Call c) {
        User u = c.user;
        int type = (int) c.num("type");
        if (type < 1 || type > 5) {
            throw new Fail("请选择套餐");
        }
        long storeId = c.num("id") != 0 ? c.num("id") : u.storeId;
        double price;
        if (type == 5) {
            if (u.storeId == 0) {
                throw new Fail("请先加入门店");
            }
            storeId = u.storeId;
            price = dbl(map(b.cat.get("vip")).get("money"));
        } else {
            if (storeId == 0) {
                throw new Fail("请先选择门店");
            }
            price = dbl(b.store(storeId).get(PLANS[type]));
        }
        if (price == 0) {
            throw new Fail("该套餐暂未开放");
        }
        String code = "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ++b.seq);
        if (!c.params.containsKey("openId")) {
            if (price != -1) {
                throw new Fail("该套餐需要微信支付");
            }
            grant(b, u, type, storeId, 0, code);
            return "购买成功";
        }
        if (price < 0) {
            throw new Fail("该套餐免费，无需支付");
        }
        b.orders.put(code, obj("code", code, "uid", u.uid, "type", type, "storeId", storeId, "money", price,
                "openId", c.str("openId"), "paid", false, "time", b.now()));
        // Nothing is sent to WeChat Pay here: its real prepay id comes back from its unified-order
        // API, but this one is just "wx" plus the order code. The real app-pay sign is an MD5 over
        // the parameters sorted as key=value pairs with the merchant key added, but this sign is
        // an MD5 of the map's toString. So the reply only has the fields of the real one.
        Map<String, Object> m = obj("appid", "wx00000000000local", "partnerid", "1900000000", "prepayid", "wx" + code,
                "noncestr", md5(code).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "package", "Sign=WXPay");
        m.put("sign", md5(m.toString()).toUpperCase());
        return m;
    }

    /** Confirms a pending WeChat order (only tests call it) and grants it. */
    static void paid(Backend b, String code) {
        Map<String, Object> o = b.orders.get(code);
        if (o == null) {
            throw new Fail("订单不存在");
        }
        if (Boolean.TRUE.equals(o.get("paid"))) {
            throw new Fail("订单已支付");
        }
        o.put("paid", true);
        for (User u : b.users) {
            if (u.uid == num(o.get("uid"))) {
                grant(b, u, (int) num(o.get("type")), num(o.get("storeId")), dbl(o.get("money")), code);
            }
        }
    }

    /** Grants a bought plan: the store, vipStat, endTime, the training state, a record row and a message. */
    private static void grant(Backend b, User u, int type, long storeId, double money, String code) {
        Map<String, Object> s = b.store(storeId);
        if (type < 5) {
            b.join(u, storeId);
            u.vipStat = 1;
            s.put("monthSell", num(s.get("monthSell")) + 1);
            s.put("totalSell", num(s.get("totalSell")) + 1);
        } else {
            u.vipStat = 3;
        }
        LocalDate base = b.today();
        if (!u.endTime.isEmpty() && LocalDate.parse(u.endTime).isAfter(base)) {
            base = LocalDate.parse(u.endTime);
        }
        u.endTime = base.plusMonths(MONTHS[type]).toString();
        if (u.stat < 4) {
            u.stat = u.planStart != null ? 6 : u.info.size() == 4 ? 5 : 4;
        }
        String title = type == 5 ? "APP会员" : str(s.get("name"));
        u.records.add(0, obj("code", code, "time", b.now(), "title", title,
                "content", type == 5 ? "开通APP会员" : "门店会员（" + NAMES[type] + "）",
                "length", MONTHS[type] + "个月", "money", money));
        b.message(u, type == 5 ? 1 : 2, type == 5 ? 0 : storeId, "购买成功",
                "您已成功购买" + title + NAMES[type].replace("APP会员", "") + "，有效期至" + u.endTime);
    }
}
