// Local replacement for the app's backend server: infoApp (the four questionnaires) and
// foodRecordApp (the meal diary).
package backend;

import static backend.Backend.obj;

import backend.Backend.Fail;

import java.util.LinkedHashMap;
import java.util.Map;

final class InfoApi {
    /** Meal names by type 1..3. */
    static final String[] MEALS = {"", "breakfast", "lunch", "dinner"};
    /** The key that identifies each questionnaire 1..4: daily, motion, injuries, past. */
    private static final String[] KEYS = {"", "getUpTime", "place", "invaliding1", "training"};

    private InfoApi() {
    }

    static void register(final Backend b) {
        b.on("infoApp/infoStat", c -> obj("isDone1", c.user.info.containsKey(1), "isDone2", c.user.info.containsKey(2),
                "isDone3", c.user.info.containsKey(3), "isDone4", c.user.info.containsKey(4)));
        b.on("infoApp/submitInfo", c -> {
            User u = c.user;
            int n = 0;
            for (int i = 1; i <= 4; i++) {
                if (c.params.containsKey(KEYS[i])) {
                    n = i;
                }
            }
            if (n == 0) {
                throw new Fail("问卷内容不完整");
            }
            if (u.info.containsKey(n)) {
                throw new Fail("该问卷已提交");
            }
            Map<String, String> answers = new LinkedHashMap<>(c.params);
            answers.remove("uid");
            answers.remove("loginKey");
            u.info.put(n, answers);
            if (u.stat == 4 && u.info.size() == 4) {
                u.stat = 5;
            }
            return "提交成功";
        });
        b.on("infoApp/uploadPic", c -> b.upload(c, "pic"));
        b.on("foodRecordApp/saveFoodRecord", c -> {
            int type = (int) c.num("type");
            if (type < 1 || type > 3) {
                throw new Fail("请选择餐次");
            }
            User.Day d = c.user.day(b.today());
            if (c.str("pic").isEmpty()) {
                d.meals[type] = null;
                return "删除成功";
            }
            User.Meal meal = new User.Meal();
            meal.pic = c.str("pic");
            meal.note = c.str("note").trim();
            meal.tag = c.str("tag");
            meal.time = b.now();
            meal.seq = ++b.seq;
            d.meals[type] = meal;
            return "保存成功";
        });
        b.on("foodRecordApp/uploadFoodPic", c -> b.upload(c, "pic"));
    }

    /** Puts breakfast, breakfastNote, breakfastTag (and breakfastType, the coach's rating) etc. */
    static void meals(Map<String, Object> m, User.Day d, boolean withType) {
        for (int i = 1; i <= 3; i++) {
            User.Meal meal = d.meals[i];
            m.put(MEALS[i], meal == null ? "" : meal.pic);
            m.put(MEALS[i] + "Note", meal == null ? "" : meal.note);
            m.put(MEALS[i] + "Tag", meal == null ? "" : meal.tag);
            if (withType) {
                m.put(MEALS[i] + "Type", 0);
            }
        }
    }
}
