package stubserver;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;

/**
 * Rides and their sums: an account's ride totals and its statistics by year and month.
 */
final class Records {

    private Records() {
    }

    static void register() {
        StubServer.on("user_getUserStatByYear", "getUserStatByYear", Records::statByYear);
    }

    /**
     * The year's sums of the caller's rides ("yearStat"), one entry a month with rides, newest first
     * ("monthStat", month as "yyyyMM"), the best month's score, and whether earlier years have rides.
     */
    private static void statByYear(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        int year = call.intParam("year", ZonedDateTime.now(State.ZONE).getYear());
        State s = call.state;
        List<State.Ride> rides = s.ridesOf(a.accountId);
        Sums yearSums = new Sums();
        TreeMap<Integer, Sums> months = new TreeMap<>();
        boolean earlier = false;
        for (State.Ride r : rides) {
            ZonedDateTime t = Instant.ofEpochMilli(r.startTime).atZone(State.ZONE);
            if (t.getYear() == year) {
                yearSums.add(r);
                months.computeIfAbsent(t.getMonthValue(), m -> new Sums()).add(r);
            } else if (t.getYear() < year) {
                earlier = true;
            }
        }
        JSONObject yearStat = yearSums.toJson();
        yearStat.put("year", year);
        yearStat.put("historyScore", s.historyScore(a.accountId));
        yearStat.put("rank", rank(s, a, year));
        reply.put("yearStat", yearStat);
        JSONArray monthStat = new JSONArray();
        int maxMonthScore = 0;
        for (Map.Entry<Integer, Sums> e : months.descendingMap().entrySet()) {
            JSONObject m = e.getValue().toJson();
            m.put("month", String.format("%04d%02d", year, e.getKey()));
            monthStat.put(m);
            maxMonthScore = Math.max(maxMonthScore, e.getValue().score);
        }
        reply.put("monthStat", monthStat);
        reply.put("maxMonthScore", maxMonthScore);
        reply.put("more", earlier ? "YES" : "NO");
    }

    /**
     * The account's totals over all its rides, with this year's score and its rank by it, as the app's
     * SportInfo reads them.
     */
    static void putTotals(State s, State.Account a, JSONObject j) throws JSONException {
        Sums all = new Sums();
        for (State.Ride r : s.ridesOf(a.accountId)) {
            all.add(r);
        }
        int year = ZonedDateTime.now(State.ZONE).getYear();
        j.put("score", yearScore(s, a.accountId, year));
        j.put("rank", rank(s, a, year));
        j.put("historyScore", String.valueOf(all.score));
        j.put("sportTimes", all.times);
        j.put("maxSpeed", all.maxSpeed);
        j.put("distance", all.distance);
        j.put("duration", all.duration);
        j.put("sumHeight", all.climb);
        j.put("heightDistance", all.climbDistance);
        j.put("calories", all.calories);
    }

    /** 1 + the number of accounts with a higher score in the year. */
    private static int rank(State s, State.Account a, int year) {
        int mine = yearScore(s, a.accountId, year);
        int rank = 1;
        for (State.Account other : s.accounts.values()) {
            if (yearScore(s, other.accountId, year) > mine) {
                rank++;
            }
        }
        return rank;
    }

    private static int yearScore(State s, long accountId, int year) {
        int score = 0;
        for (State.Ride r : s.ridesOf(accountId)) {
            if (Instant.ofEpochMilli(r.startTime).atZone(State.ZONE).getYear() == year) {
                score += r.score;
            }
        }
        return score;
    }

    private static final class Sums {
        int times;
        int score;
        int distance;
        long duration;
        long climb;
        long climbDistance;
        int maxSpeed;
        int calories;

        void add(State.Ride r) {
            times++;
            score += r.score;
            distance += r.distance;
            duration += r.duration;
            climb += r.climb;
            climbDistance += r.climbDistance;
            maxSpeed = Math.max(maxSpeed, r.maxSpeed);
            calories += r.calories;
        }

        JSONObject toJson() throws JSONException {
            JSONObject j = new JSONObject();
            j.put("score", score);
            j.put("sportTimes", times);
            j.put("distance", distance);
            j.put("duration", duration);
            j.put("heightDistance", climbDistance);
            j.put("maxSpeed", maxSpeed);
            j.put("calories", calories);
            return j;
        }
    }
}
