// Local replacement for the app's backend server: recordApp (summary, training and diet history).
package backend;

import static backend.Backend.list;
import static backend.Backend.map;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RecordApi {
    private RecordApi() {
    }

    static void register(final Backend b) {
        b.on("recordApp/index", c -> index(b, c.user));
        b.on("recordApp/trainHistoryOptions", c -> {
            List<Object> options = new ArrayList<>();
            options.add(obj("id", 0, "name", "全部"));
            for (Object s : TrainApi.stages(b)) {
                options.add(obj("id", num(map(s).get("id")), "name", str(map(s).get("name"))));
            }
            return obj("list", options);
        });
        b.on("recordApp/trainHistory", c -> new Backend.Paged(trainHistory(b, c.user, c.num("id")), c));
        b.on("recordApp/foodHistory", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<LocalDate, User.Day> e : c.user.days.entrySet()) {
                User.Day d = e.getValue();
                if (d.meals[1] != null || d.meals[2] != null || d.meals[3] != null) {
                    Map<String, Object> row = obj("date", e.getKey().toString());
                    InfoApi.meals(row, d, true);
                    rows.add(0, row);
                }
            }
            return new Backend.Paged(rows, c);
        });
    }

    private static Object index(Backend b, User u) {
        Map<String, Object> share = map(b.cat.get("share"));
        Map<String, Object> m = obj("shareLink", "share/" + u.uid + ".html", "sharePic", str(share.get("pic")),
                "shareTitle", str(share.get("title")), "shareDesc", str(share.get("desc")),
                "totalDays", totalDays(u), "totalTime", totalMinutes(u),
                "foodPic", "", "foodTime", "", "foodNote", "", "foodTag", "", "foodType", 0,
                "weight", u.weight, "latestWeight", "", "photo", new ArrayList<>(), "latestPhoto", new ArrayList<>());
        User.Meal last = null;
        for (User.Day d : u.days.values()) {
            for (User.Meal meal : d.meals) {
                if (meal != null && (last == null || meal.seq > last.seq)) {
                    last = meal;
                }
            }
        }
        if (last != null) {
            m.put("foodPic", last.pic);
            m.put("foodTime", last.time);
            m.put("foodNote", last.note);
            m.put("foodTag", last.tag);
        }
        // The first body photos come from the past questionnaire (front, side, back: slot 1 or 4, 2 or 5, 3 or 6).
        Map<String, String> past = u.info.get(4);
        if (past != null && past.containsKey("photo")) {
            String[] slots = past.get("photo").split(",", -1);
            List<String> photo = new ArrayList<>();
            for (int i = 0; i < 3 && slots.length == 6; i++) {
                photo.add(slots[i].isEmpty() ? slots[i + 3] : slots[i]);
            }
            m.put("photo", photo);
        }
        User.Summary latest = u.latestSummary();
        if (latest != null) {
            m.put("latestWeight", latest.weight);
            m.put("latestPhoto", latest.pics);
        }
        return m;
    }

    /** One row per stage begun so far; option id -1 or 0 means all stages. */
    private static List<Map<String, Object>> trainHistory(Backend b, User u, long option) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (u.planStart == null) {
            return rows;
        }
        LocalDate today = b.today();
        LocalDate start = u.planStart;
        List<Object> stages = TrainApi.stages(b);
        for (int i = 0; i < stages.size() && !start.isAfter(today); i++) {
            Map<String, Object> stage = map(stages.get(i));
            List<Object> days = list(stage.get("days"));
            long id = num(stage.get("id"));
            if (option <= 0 || option == id) {
                User.Summary s = u.summaries.get(id);
                List<Object> dayRows = new ArrayList<>();
                for (int k = 0; k < days.size() && !start.plusDays(k).isAfter(today); k++) {
                    LocalDate date = start.plusDays(k);
                    Map<String, Object> day = map(days.get(k));
                    User.Day d = u.days.containsKey(date) ? u.days.get(date) : new User.Day();
                    dayRows.add(obj("stat", TrainApi.done(b, u, day, date) ? 1 : 0, "type", num(day.get("type")),
                            "date", date.toString(), "time", d.seconds / 60, "content", str(day.get("note")),
                            "rank", d.rank, "comment", d.comment));
                }
                rows.add(obj("id", id, "stage", i + 1, "name", str(stage.get("name")), "day", days.size(),
                        "commentPic", s == null ? Collections.emptyList() : s.pics,
                        "comment", s == null ? "" : s.comment, "reply", s == null ? "" : s.reply, "days", dayRows));
            }
            start = start.plusDays(days.size());
        }
        return rows;
    }

    /** Days on which the user trained (time reported or a loop completed). */
    static int totalDays(User u) {
        int n = 0;
        for (User.Day d : u.days.values()) {
            if (d.seconds > 0 || !d.loops.isEmpty()) {
                n++;
            }
        }
        return n;
    }

    static long totalMinutes(User u) {
        long seconds = 0;
        for (User.Day d : u.days.values()) {
            seconds += d.seconds;
        }
        return seconds / 60;
    }
}
