// Local replacement for the app's backend server: trainApp (training tab state, invitations, the
// plan's days and loops, progress, ratings) and the plan arithmetic the records share.
package backend;

import static backend.Backend.list;
import static backend.Backend.map;
import static backend.Backend.num;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Fail;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class TrainApi {
    private TrainApi() {
    }

    static void register(final Backend b) {
        b.on("trainApp/indexStat", c -> indexStat(b, c.user));
        b.on("trainApp/changeInvitation", c -> changeInvitation(b, c));
        b.on("trainApp/todayTrain", c -> todayTrain(b, c.user));
        b.on("trainApp/loop", c -> loop(b, c));
        b.on("trainApp/completeOneLoop", c -> {
            Map<String, Object> loop = todayLoop(b, c.user, c.num("id"));
            User.Day d = c.user.day(b.today());
            long id = num(loop.get("id"));
            long n = num(loop.get("num"));
            long done = d.loops.containsKey(id) ? d.loops.get(id) : 0;
            // A group loop counts one cycle per call; a single loop is done at once.
            d.loops.put(id, num(loop.get("numUnit")) == 0 ? Math.min(done + 1, n) : n);
            return "完成";
        });
        b.on("trainApp/updateTime", c -> {
            todayLoop(b, c.user, c.num("id"));
            c.user.day(b.today()).seconds += Math.max(0, c.num("length"));
            return "训练时间已记录";
        });
        b.on("trainApp/todayComment", c -> {
            long rank = c.num("rank");
            if (rank < 1 || rank > 5) {
                throw new Fail("请为今天的训练评分");
            }
            if (c.str("comment").trim().isEmpty() && c.str("tag").isEmpty()) {
                throw new Fail("请填写评价或选择标签");
            }
            User.Day d = c.user.day(b.today());
            d.rank = (int) rank;
            d.comment = c.str("comment").trim();
            d.tag = c.str("tag");
            return "评价成功";
        });
        b.on("trainApp/trainComment", c -> {
            if (c.user.planStart == null) {
                throw new Fail("暂无训练计划");
            }
            User.Summary s = new User.Summary();
            s.pics = Arrays.asList(c.need("pic1", "请上传三张照片"), c.need("pic2", "请上传三张照片"),
                    c.need("pic3", "请上传三张照片"));
            s.weight = c.str("weight").trim();
            s.comment = c.str("comment").trim();
            s.tag = c.str("tag");
            s.seq = ++b.seq;
            c.user.summaries.put(num(pos(b, c.user, b.today()).stage.get("id")), s);
            return "提交成功";
        });
        b.on("trainApp/uploadTrainPic", c -> b.upload(c, "pic"));
        b.on("trainApp/weekFood", c -> b.cat.get("weekFood"));
        b.on("trainApp/train", c -> train(b, c.user));
    }

    // ---- endpoints ----

    private static Object indexStat(Backend b, User u) {
        Map<String, Object> m = obj("stat", u.stat, "invitationId", 0, "invitationStore", "", "invitationTitle", "",
                "invitationContent", "", "invitationLogo", "");
        if (!u.invitations.isEmpty()) {
            long[] inv = u.invitations.get(0);
            Map<String, Object> s = b.store(inv[1]);
            m.put("invitationId", inv[0]);
            m.put("invitationStore", str(s.get("name")));
            m.put("invitationTitle", "门店邀请");
            m.put("invitationContent", str(s.get("name")) + "邀请您成为门店会员，接受后即可在该门店开始训练");
            m.put("invitationLogo", str(s.get("logo")));
        }
        return m;
    }

    private static Object changeInvitation(Backend b, Call c) {
        User u = c.user;
        long[] found = null;
        for (long[] inv : u.invitations) {
            if (inv[0] == c.num("id")) {
                found = inv;
            }
        }
        if (found == null) {
            throw new Fail("邀请已失效");
        }
        u.invitations.remove(found);
        if (!c.bool("isAgree")) {
            return "已拒绝邀请";
        }
        b.join(u, found[1]);
        if (u.stat == 1) {
            u.stat = 2;
        }
        b.message(u, 2, found[1], "加入门店", "欢迎加入" + b.storeName(u) + "，开通会员即可开始训练");
        return "已接受邀请";
    }

    private static Object todayTrain(Backend b, User u) {
        LocalDate today = b.today();
        User.Day d = u.days.containsKey(today) ? u.days.get(today) : new User.Day();
        User.Summary latest = u.latestSummary();
        Map<String, Object> m = obj("id", 0, "planNote", "", "todayType", 0, "totalTime", 0,
                "completeTimeLength", 0, "totalTimeLength", 0, "completePercent", 0, "planNumber", 0,
                "planCompletion", new ArrayList<>(), "noPlanNote", str(b.cat.get("noPlanNote")), "todayNote", "",
                "todayRank", d.rank, "todayComment", d.comment, "todayTag", d.tag,
                "weight", latest != null && !latest.weight.isEmpty() ? latest.weight : u.weight,
                "planCommentPic", new ArrayList<>(), "planComment", "", "planTag", "",
                "loops", new ArrayList<>(), "videos", new ArrayList<>());
        InfoApi.meals(m, d, false);
        if (u.planStart == null) {
            return m;
        }
        Pos p = pos(b, u, today);
        m.put("id", num(p.stage.get("id")));
        m.put("planNote", str(p.stage.get("note")));
        m.put("planNumber", p.stageNo);
        m.put("planCompletion", completion(b, u, p, today));
        User.Summary s = u.summaries.get(num(p.stage.get("id")));
        if (s != null) {
            m.put("planCommentPic", s.pics);
            m.put("planComment", s.comment);
            m.put("planTag", s.tag);
        }
        if (p.over) {
            m.put("todayType", 2);
            m.put("todayNote", "训练计划已全部完成，请等待教练安排新的计划");
            return m;
        }
        Map<String, Object> day = p.day();
        m.put("todayType", num(day.get("type")));
        m.put("todayNote", str(day.get("note")));
        long total = totalLength(b, day);
        long complete = completeLength(b, u, day, today);
        m.put("totalTimeLength", total);
        m.put("completeTimeLength", complete);
        m.put("totalTime", complete / 60);
        m.put("completePercent", total == 0 ? 0 : complete * 100 / total);
        List<Object> rows = new ArrayList<>();
        List<Object> videos = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Map<String, Object> loop : loops(b, day)) {
            long id = num(loop.get("id"));
            rows.add(obj("id", id, "name", str(loop.get("name")), "actionNum", list(loop.get("actions")).size(),
                    "numUnit", num(loop.get("numUnit")), "timeLength", num(loop.get("timeLength")),
                    "timeLengthUnit", num(loop.get("timeLengthUnit")), "num", num(loop.get("num")),
                    "completeNum", completeNum(d, id), "isNecessary", necessary(loop)));
            List<Object> clips = new ArrayList<>();
            clips.add(loop.get("warm"));
            for (Object a : list(loop.get("actions"))) {
                clips.add(map(a).get("action"));
            }
            for (Object clip : clips) {
                String path = clip == null ? "" : str(map(clip).get("path"));
                if (!path.isEmpty() && !paths.contains(path)) {
                    paths.add(path);
                    videos.add(obj("md5", str(map(clip).get("md5")), "path", path));
                }
            }
        }
        m.put("loops", rows);
        m.put("videos", videos);
        return m;
    }

    private static Object loop(Backend b, Call c) {
        Map<String, Object> loop = b.loops.get(c.num("id"));
        if (loop == null) {
            throw new Fail("训练不存在");
        }
        Map<String, Object> warm = loop.get("warm") == null
                ? obj("name", "", "pic", "", "path", "", "note", "", "md5", "", "seconds", 0)
                : map(loop.get("warm"));
        User.Day d = c.user.days.get(b.today());
        return obj("id", num(loop.get("id")), "name", str(loop.get("name")), "numUnit", num(loop.get("numUnit")),
                "num", num(loop.get("num")), "restTime", num(loop.get("restTime")),
                "completeNum", d == null ? 0 : completeNum(d, num(loop.get("id"))), "warm", warm,
                "actions", loop.get("actions"));
    }

    private static Object train(Backend b, User u) {
        if (u.planStart == null) {
            return obj("note", "", "days", new ArrayList<>());
        }
        Pos p = pos(b, u, b.today());
        List<Object> days = new ArrayList<>();
        for (Object o : p.days()) {
            Map<String, Object> day = map(o);
            List<Object> rows = new ArrayList<>();
            long seconds = 0;
            for (Map<String, Object> loop : loops(b, day)) {
                seconds += seconds(loop);
                List<Object> actions = new ArrayList<>();
                for (Object a : list(loop.get("actions"))) {
                    actions.add(obj("name", str(map(map(a).get("action")).get("name")), "num", num(map(a).get("num")),
                            "unit", num(map(a).get("unit"))));
                }
                rows.add(obj("name", str(loop.get("name")), "num", num(loop.get("num")),
                        "timeLength", num(loop.get("timeLength")), "timeLengthUnit", num(loop.get("timeLengthUnit")),
                        "isNecessary", necessary(loop), "actions", actions));
            }
            days.add(obj("timeLength", seconds / 60, "note", str(day.get("note")), "loops", rows));
        }
        return obj("note", str(p.stage.get("note")), "days", days);
    }

    // ---- plan arithmetic ----

    /** Where a date falls in the user's plan. */
    static final class Pos {
        /** The stage (the last one once the plan is over). */
        Map<String, Object> stage;
        /** 1-based stage number. */
        int stageNo;
        /** The stage's first day. */
        LocalDate start;
        /** Day index in the stage. */
        int day;
        boolean over;

        List<Object> days() {
            return list(stage.get("days"));
        }

        Map<String, Object> day() {
            return map(days().get(day));
        }
    }

    static List<Object> stages(Backend b) {
        return list(map(b.cat.get("plan")).get("stages"));
    }

    static Pos pos(Backend b, User u, LocalDate date) {
        Pos p = new Pos();
        p.start = u.planStart;
        long n = ChronoUnit.DAYS.between(u.planStart, date);
        List<Object> stages = stages(b);
        for (int i = 0; i < stages.size(); i++) {
            p.stage = map(stages.get(i));
            p.stageNo = i + 1;
            int len = p.days().size();
            if (n < len) {
                p.day = (int) n;
                return p;
            }
            if (i < stages.size() - 1) {
                n -= len;
                p.start = p.start.plusDays(len);
            }
        }
        p.over = true;
        p.day = p.days().size();
        return p;
    }

    /** One entry per day of the stage: 1 done (rest days count), 2 missed, 0 pending. */
    static List<Long> completion(Backend b, User u, Pos p, LocalDate today) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < p.days().size(); i++) {
            LocalDate date = p.start.plusDays(i);
            if (date.isAfter(today)) {
                out.add(0L);
            } else if (done(b, u, map(p.days().get(i)), date)) {
                out.add(1L);
            } else {
                out.add(date.isBefore(today) ? 2L : 0L);
            }
        }
        return out;
    }

    static List<Map<String, Object>> loops(Backend b, Map<String, Object> day) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(day.get("loops"))) {
            out.add(b.loops.get(num(id)));
        }
        return out;
    }

    static boolean necessary(Map<String, Object> loop) {
        return !Boolean.FALSE.equals(loop.get("isNecessary"));
    }

    /** A loop's planned length in seconds. */
    static long seconds(Map<String, Object> loop) {
        return num(loop.get("timeLength")) * (num(loop.get("timeLengthUnit")) == 2 ? 60 : 1);
    }

    /** The day's planned seconds: its necessary loops. */
    static long totalLength(Backend b, Map<String, Object> day) {
        long total = 0;
        for (Map<String, Object> loop : loops(b, day)) {
            if (necessary(loop)) {
                total += seconds(loop);
            }
        }
        return total;
    }

    /** Trained seconds, capped at the plan; equal to it once every necessary loop is done. */
    static long completeLength(Backend b, User u, Map<String, Object> day, LocalDate date) {
        long total = totalLength(b, day);
        if (done(b, u, day, date)) {
            return total;
        }
        return u.days.containsKey(date) ? Math.min(u.days.get(date).seconds, total) : 0;
    }

    /** A rest day, or a training day whose necessary loops are all complete. */
    static boolean done(Backend b, User u, Map<String, Object> day, LocalDate date) {
        if (num(day.get("type")) == 2) {
            return true;
        }
        User.Day d = u.days.get(date);
        for (Map<String, Object> loop : loops(b, day)) {
            if (necessary(loop) && (d == null || completeNum(d, num(loop.get("id"))) < num(loop.get("num")))) {
                return false;
            }
        }
        return true;
    }

    static long completeNum(User.Day d, long loopId) {
        return d.loops.containsKey(loopId) ? d.loops.get(loopId) : 0;
    }

    /** A loop of the user's plan for today. */
    private static Map<String, Object> todayLoop(Backend b, User u, long id) {
        if (u.planStart != null) {
            Pos p = pos(b, u, b.today());
            if (!p.over) {
                for (Map<String, Object> loop : loops(b, p.day())) {
                    if (num(loop.get("id")) == id) {
                        return loop;
                    }
                }
            }
        }
        throw new Fail("今天没有这项训练");
    }
}
