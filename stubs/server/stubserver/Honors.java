package stubserver;

import static stubserver.StubServer.RET_NOT_ALLOWED;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Medals and levels: the medal catalogue, the medals granted to the caller, the level rules and the
 * request for a new level.
 */
final class Honors {

    private Honors() {
    }

    static void register() {
        StubServer.on("achieve_getMedals", "getMedals", Honors::getMedals);
        StubServer.on("achieve_getMyMedals", "getMyMedals", Honors::getMyMedals);
        StubServer.on("achieve_getLevels", "getLevels", Honors::getLevels);
        StubServer.on("achieve_requestNewLevel", "requestNewLevel", Honors::requestNewLevel);
    }

    private static void getMedals(Call call, JSONObject reply) throws Exception {
        call.client();
        JSONArray medals = new JSONArray();
        for (State.Medal m : call.state.medals) {
            medals.put(medalJson(m));
        }
        reply.put("medals", medals);
    }

    private static void getMyMedals(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        JSONArray medals = new JSONArray();
        for (State.Grant g : call.state.grants) {
            if (g.accountId != a.accountId) {
                continue;
            }
            for (State.Medal m : call.state.medals) {
                if (m.medalId == g.medalId) {
                    JSONObject j = medalJson(m);
                    j.put("diffi", g.diffi);
                    j.put("recordId", g.recordId);
                    medals.put(j);
                }
            }
        }
        reply.put("medals", medals);
    }

    /** Each level with the history score it needs, as "ruleRef". */
    private static void getLevels(Call call, JSONObject reply) throws Exception {
        call.client();
        JSONArray levels = new JSONArray();
        for (Map.Entry<Integer, Integer> e : call.state.levelScores.entrySet()) {
            JSONObject j = new JSONObject();
            j.put("level", e.getKey());
            j.put("ruleRef", String.valueOf(e.getValue()));
            j.put("levelName", "Level " + e.getKey());
            levels.put(j);
        }
        reply.put("levels", levels);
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

    private static JSONObject medalJson(State.Medal m) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("medalId", m.medalId);
        j.put("medalType", m.medalType);
        j.put("medalName", m.medalName);
        j.put("medalIcon", m.medalIcon);
        j.put("ruleRef", m.ruleRef);
        return j;
    }
}
