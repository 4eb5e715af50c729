package stubserver;

import static stubserver.StubServer.RET_NOT_ALLOWED;
import static stubserver.StubServer.RET_NO_ACCOUNT;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Medals and levels: the medal catalogue, the medals granted to the caller or to another account,
 * the request for a medal won by a ride, the level rules, the request for a new level and the levels
 * passed.
 *
 * The catalogue is the server's own table (made on first use): distance medals whose grades' rule is
 * "km / average km/h / hours at most" (medalType 1) and climbing medals whose rule is
 * "metres climbed / VAM (m/h) / hours at most" (medalType 2), five grades each (diffi 1 to 5).
 */
final class Honors {

    private static final int TYPE_DISTANCE = 1;
    private static final int TYPE_RAMP = 2;
    /** The distance medals' km and the climbing medals' metres, one medal each. */
    private static final int[] DISTANCES_KM = {20, 50, 100, 200};
    private static final int[] CLIMBS_M = {500, 1000, 2000};
    /** A grade's rule must be met within this many hours. */
    private static final int MAX_HOURS = 24;

    /** The image served under every medal icon address: a plain 16 x 16 PNG of one colour. */
    private static final byte[] ICON = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAHUlEQVR4XmN4sMCAJMSAKYQfjWogBo1qIAbRXgMAWdqwEN1lxwMAAAAASUVORK5CYII=");
    /** The image served under the grey icon addresses of medals not won yet: the same PNG in grey. */
    private static final byte[] ICON_DARK = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mOYRyJgGNUwqmH4agAA/YvaEHqgOgQAAAAASUVORK5CYII=");

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(State.ZONE);

    private Honors() {
    }

    static void register() {
        StubServer.on("achieve_getMedals", "getMedals", Honors::getMedals);
        StubServer.on("achieve_getMyMedals", "getMyMedals", Honors::getMyMedals);
        StubServer.on("achieve_getUserMedals", "getUserMedals", Honors::getUserMedals);
        StubServer.on("achieve_requestMedal", "requestMedal", Honors::requestMedal);
        StubServer.on("achieve_getLevels", "getLevels", Honors::getLevels);
        StubServer.on("achieve_requestNewLevel", "requestNewLevel", Honors::requestNewLevel);
        StubServer.on("achieve_getLevelHistory", "getLevelHistory", Honors::getLevelHistory);
    }

    /** The catalogue, each medal with its grades ("extDiffi"). */
    private static void getMedals(Call call, JSONObject reply) throws Exception {
        call.client();
        JSONArray medals = new JSONArray();
        for (State.Medal m : catalogue(call.state)) {
            JSONObject j = medalJson(m);
            JSONArray tiers = new JSONArray();
            for (State.MedalTier t : m.tiers) {
                JSONObject tj = new JSONObject();
                tj.put("medalDiffiId", t.medalDiffiId);
                tj.put("medalId", m.medalId);
                tj.put("diffi", t.diffi);
                tj.put("ruleRef", t.ruleRef);
                tj.put("icon", t.icon);
                tj.put("iconEn", t.iconEn);
                tj.put("iconDark", t.icon);
                tj.put("iconDarkEn", t.iconEn);
                tj.put("mem", "");
                tiers.put(tj);
            }
            j.put("extDiffi", tiers);
            medals.put(j);
        }
        reply.put("medals", medals);
    }

    private static void getMyMedals(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        reply.put("medals", grantsJson(call.state, a.accountId));
    }

    /** The medals granted to the account friendId. */
    private static void getUserMedals(Call call, JSONObject reply) throws Exception {
        call.account();
        long friendId = call.longParam("friendId", -1);
        if (!call.state.accounts.containsKey(friendId)) {
            throw new Failure(RET_NO_ACCOUNT, "No account " + friendId);
        }
        reply.put("medals", grantsJson(call.state, friendId));
    }

    /**
     * The caller asks for grade diffi of medal medalId for its ride recordId: when the ride meets that
     * grade's rule the medal is granted (or raised to that grade) and its id answered as "medalId",
     * otherwise "medalId" is "0".
     */
    private static void requestMedal(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        long medalId = call.longParam("medalId", -1);
        int diffi = call.intParam("diffi", -1);
        long recordId = call.longParam("recordId", -1);
        State.Medal medal = medal(call.state, medalId);
        State.MedalTier tier = medal == null ? null : tier(medal, diffi);
        if (tier == null) {
            throw new Failure(StubServer.RET_NOT_FOUND, "No medal " + medalId + " grade " + diffi);
        }
        State.Ride ride = ride(call.state, a.accountId, recordId);
        if (ride == null) {
            throw new Failure(StubServer.RET_NOT_FOUND, "No ride " + recordId);
        }
        if (!meets(medal.medalType, tier.ruleRef, ride)) {
            reply.put("medalId", "0");
            return;
        }
        State.Grant grant = null;
        for (State.Grant g : call.state.grants) {
            if (g.accountId == a.accountId && g.medalId == medalId) {
                grant = g;
            }
        }
        if (grant == null) {
            grant = new State.Grant();
            grant.accountId = a.accountId;
            grant.medalId = medalId;
            call.state.grants.add(grant);
        }
        if (diffi >= grant.diffi) {
            grant.diffi = diffi;
            grant.recordId = recordId;
            grant.time = System.currentTimeMillis();
        }
        reply.put("medalId", String.valueOf(medalId));
    }

    private static State.Ride ride(State s, long accountId, long recordId) {
        for (State.Ride r : s.ridesOf(accountId)) {
            if (r.recordId == recordId) {
                return r;
            }
        }
        return null;
    }

    /** Whether the ride meets the rule "first/second/third" of a medal of the type. */
    static boolean meets(int medalType, String ruleRef, State.Ride ride) {
        String[] rule = ruleRef.split("/");
        double hours = ride.duration / 3600.0;
        if (hours <= 0 || hours > Integer.parseInt(rule[2])) {
            return false;
        }
        if (medalType == TYPE_DISTANCE) {
            double km = ride.distance / 1000.0;
            return km >= Integer.parseInt(rule[0]) && km / hours >= Integer.parseInt(rule[1]);
        }
        return ride.climb >= Integer.parseInt(rule[0]) && ride.climb / hours >= Integer.parseInt(rule[1]);
    }

    /** Each level with the history score it needs, as "ruleRef". */
    private static void getLevels(Call call, JSONObject reply) throws Exception {
        call.client();
        reply.put("levels", levelsJson(call.state, Integer.MAX_VALUE));
    }

    /** Raises the caller to newLevel when the history score of its rides reaches that level's rule. */
    private static void requestNewLevel(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        int level = call.intParam("newLevel", -1);
        Integer needed = call.state.levelScores.get(level);
        if (needed == null || level <= a.level) {
            throw new Failure(RET_NOT_ALLOWED, "Not a higher level: " + level);
        }
        int score = call.state.historyScore(a.accountId);
        if (score < needed) {
            throw new Failure(RET_NOT_ALLOWED, "Level " + level + " needs " + needed + ", history score is " + score);
        }
        a.level = level;
        reply.put("level", level);
    }

    /** The levels the caller has passed, up to the given one (its own when absent). */
    private static void getLevelHistory(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        int level = Math.min(call.intParam("level", a.level), a.level);
        reply.put("level", a.level);
        reply.put("levels", levelsJson(call.state, level));
    }

    private static JSONArray levelsJson(State s, int upTo) throws JSONException {
        JSONArray levels = new JSONArray();
        for (Map.Entry<Integer, Integer> e : s.levelScores.entrySet()) {
            if (e.getKey() > upTo) {
                continue;
            }
            JSONObject j = new JSONObject();
            j.put("level", e.getKey());
            j.put("ruleRef", String.valueOf(e.getValue()));
            j.put("levelName", "Level " + e.getKey());
            levels.put(j);
        }
        return levels;
    }

    /** The medals granted to the account, each with its grade's icon, ride and day. */
    private static JSONArray grantsJson(State s, long accountId) throws JSONException {
        JSONArray medals = new JSONArray();
        for (State.Grant g : s.grants) {
            State.Medal m = g.accountId == accountId ? medal(s, g.medalId) : null;
            if (m == null) {
                continue;
            }
            JSONObject j = medalJson(m);
            State.MedalTier t = tier(m, g.diffi);
            if (t != null) {
                j.put("medalIcon", t.icon);
                j.put("medalIconEn", t.iconEn);
                j.put("ruleRef", t.ruleRef);
            }
            j.put("diffi", g.diffi);
            j.put("recordId", g.recordId);
            j.put("releaseTime", DAY.format(Instant.ofEpochMilli(g.time)));
            medals.put(j);
        }
        return medals;
    }

    /** The granted medals of the account as the person page shows them. */
    static JSONArray medalsOf(State s, long accountId) throws JSONException {
        return grantsJson(s, accountId);
    }

    private static State.Medal medal(State s, long medalId) {
        for (State.Medal m : catalogue(s)) {
            if (m.medalId == medalId) {
                return m;
            }
        }
        return null;
    }

    private static State.MedalTier tier(State.Medal m, int diffi) {
        for (State.MedalTier t : m.tiers) {
            if (t.diffi == diffi) {
                return t;
            }
        }
        return null;
    }

    /** The server's medal table, made on first use. */
    private static java.util.List<State.Medal> catalogue(State s) {
        if (s.medals.isEmpty()) {
            for (int km : DISTANCES_KM) {
                State.Medal m = newMedal(s, TYPE_DISTANCE, km + " km", "Ride " + km + " km in one go");
                for (int d = 1; d <= 5; d++) {
                    addTier(s, m, d, km + "/" + (10 + 5 * d) + "/" + MAX_HOURS);
                }
            }
            for (int metres : CLIMBS_M) {
                State.Medal m = newMedal(s, TYPE_RAMP, metres + " m climb", "Climb " + metres + " m in one ride");
                for (int d = 1; d <= 5; d++) {
                    addTier(s, m, d, metres + "/" + (200 * d) + "/" + MAX_HOURS);
                }
            }
        }
        return s.medals;
    }

    private static State.Medal newMedal(State s, int type, String name, String desc) {
        State.Medal m = new State.Medal();
        m.medalId = s.medals.size() + 1;
        m.medalType = type;
        m.medalName = name;
        m.medalDesc = desc;
        m.medalDescEn = desc;
        m.medalIcon = icon(s, m.medalId + ".png");
        m.medalIconEn = icon(s, m.medalId + "-en.png");
        m.medalIconDark = icon(s, m.medalId + "-dark.png", ICON_DARK);
        m.medalIconDarkEn = icon(s, m.medalId + "-dark-en.png", ICON_DARK);
        m.ruleRef = "";
        s.medals.add(m);
        return m;
    }

    private static void addTier(State s, State.Medal m, int diffi, String ruleRef) {
        State.MedalTier t = new State.MedalTier();
        t.medalDiffiId = m.medalId * 10 + diffi;
        t.diffi = diffi;
        t.ruleRef = ruleRef;
        t.icon = icon(s, m.medalId + "-" + diffi + ".png");
        t.iconEn = icon(s, m.medalId + "-" + diffi + "-en.png");
        m.tiers.add(t);
    }

    /** The address of a medal icon, under which the server serves the placeholder image. */
    private static String icon(State s, String name) {
        return icon(s, name, ICON);
    }

    private static String icon(State s, String name, byte[] image) {
        s.files.put("medal/" + name, image);
        return StubServer.url("medal/" + name);
    }

    private static JSONObject medalJson(State.Medal m) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("medalId", m.medalId);
        j.put("medalType", m.medalType);
        j.put("medalName", m.medalName);
        j.put("medalIcon", m.medalIcon);
        j.put("medalIconEn", m.medalIconEn);
        j.put("medalIconDark", m.medalIconDark);
        j.put("medalIconDarkEn", m.medalIconDarkEn);
        j.put("medalDesc", m.medalDesc);
        j.put("medalDescEn", m.medalDescEn);
        j.put("ruleRef", m.ruleRef);
        return j;
    }
}
