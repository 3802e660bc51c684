// Local replacement for the app's backend server: msgApp (system and store messages, unread counts).
package backend;

import static backend.Backend.obj;
import static backend.Backend.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MsgApi {
    private MsgApi() {
    }

    static void register(final Backend b) {
        b.on("msgApp/info", c -> {
            User u = c.user;
            Map<String, Object> m = obj("newMsgNum", unread(u, 2), "systemNewMsgNum", unread(u, 1),
                    "systemContent", "", "systemTime", "", "content", "", "time", "", "storeName", "", "storeLogo", "");
            User.Msg system = latest(u, 1);
            if (system != null) {
                m.put("systemContent", system.content);
                m.put("systemTime", system.time);
            }
            User.Msg store = latest(u, 2);
            if (store != null) {
                m.put("content", store.content);
                m.put("time", store.time);
                if (b.stores.containsKey(store.storeId)) {
                    m.put("storeName", str(b.stores.get(store.storeId).get("name")));
                    m.put("storeLogo", str(b.stores.get(store.storeId).get("logo")));
                }
            }
            return m;
        });
        b.on("msgApp/list", c -> {
            // Type 1 system, 2 store; any other value lists both. Listed rows become read.
            int type = (int) c.num("type");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (User.Msg m : c.user.messages) {
                if (type != 1 && type != 2 || m.type == type) {
                    String icon = m.type == 2 && b.stores.containsKey(m.storeId)
                            ? str(b.stores.get(m.storeId).get("logo")) : "";
                    rows.add(obj("id", m.id, "type", m.type, "icon", icon, "title", m.title, "content", m.content,
                            "time", m.time, "isRead", m.read));
                }
            }
            Backend.Paged page = new Backend.Paged(rows, c);
            for (Object row : page.list) {
                for (User.Msg m : c.user.messages) {
                    if (m.id == (Long) Backend.map(row).get("id")) {
                        m.read = true;
                    }
                }
            }
            return page;
        });
    }

    /** Unread messages of a type (0 = all). */
    static int unread(User u, int type) {
        int n = 0;
        for (User.Msg m : u.messages) {
            if (!m.read && (type == 0 || m.type == type)) {
                n++;
            }
        }
        return n;
    }

    private static User.Msg latest(User u, int type) {
        for (User.Msg m : u.messages) {
            if (m.type == type) {
                return m;
            }
        }
        return null;
    }
}
