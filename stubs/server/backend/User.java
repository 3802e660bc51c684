// Local replacement for the app's backend server: one user's in-memory state.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class User {
    final long uid;
    String phone;
    String loginKey = "";
    String nick = "";
    String avatar = "";
    String birthday = "";
    String stature = "";
    String weight = "";
    int gender;
    boolean isNewUser = true;
    boolean isPushAlert = true;
    /** Plan times, "HH:mm" joined with ",". */
    String time = "";
    /** Training tab state 1..6. */
    int stat = 1;
    long storeId;
    int vipStat;
    String endTime = "";
    /** Pending invitations: {invitationId, storeId}. */
    final List<long[]> invitations = new ArrayList<>();
    /** Questionnaire answers by number 1..4. */
    final Map<Integer, Map<String, String>> info = new TreeMap<>();
    /** changePhoneStep2 passed. */
    boolean phoneChecked;
    /** The day the coach assigned the plan (its first day); null without a plan. */
    LocalDate planStart;
    final Map<LocalDate, Day> days = new TreeMap<>();
    /** Stage summaries by stage id. */
    final Map<Long, Summary> summaries = new HashMap<>();
    /** Newest first. */
    final List<Msg> messages = new ArrayList<>();
    /** payApp/record rows, newest first. */
    final List<Map<String, Object>> records = new ArrayList<>();

    User(long uid, String phone) {
        this.uid = uid;
        this.phone = phone;
    }

    Day day(LocalDate date) {
        Day d = days.get(date);
        if (d == null) {
            d = new Day();
            days.put(date, d);
        }
        return d;
    }

    /** The newest stage summary, or null. */
    Summary latestSummary() {
        Summary latest = null;
        for (Summary s : summaries.values()) {
            if (latest == null || s.seq > latest.seq) {
                latest = s;
            }
        }
        return latest;
    }

    /** One calendar day: loop progress, trained seconds, the day's rating and meals. */
    static final class Day {
        /** completeNum by loop id. */
        final Map<Long, Long> loops = new HashMap<>();
        long seconds;
        int rank;
        String comment = "";
        String tag = "";
        /** Meals by type 1 breakfast, 2 lunch, 3 dinner. */
        final Meal[] meals = new Meal[4];
    }

    static final class Meal {
        String pic;
        String note;
        String tag;
        String time;
        long seq;
    }

    /** The stage summary sent by trainComment. */
    static final class Summary {
        List<String> pics;
        String comment;
        String tag;
        String weight;
        String reply = "";
        long seq;
    }

    static final class Msg {
        long id;
        int type;
        long storeId;
        String title;
        String content;
        String time;
        boolean read;
    }
}
