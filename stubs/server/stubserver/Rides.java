package stubserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;

/**
 * Live locations shared during a ride: riders of a team (its key) report their position, and anyone
 * who knows the key sees the team's last positions.
 */
final class Rides {

    private Rides() {
    }

    static void register() {
        StubServer.on("tl_updateUserLocation2", "updateUserLocation2", Rides::updateLocation);
        StubServer.on("tl_cleanUserLocation", "cleanUserLocation", Rides::cleanLocation);
        StubServer.on("tl_checkUserLocation", "checkUserLocation", Rides::checkLocation);
    }

    /** Keeps the caller's position (lat, lng, distance in m, speed in m/h) as its last in the team. */
    private static void updateLocation(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String teamKey = call.required("teamKey");
        State.TeamLocation loc = find(call.state, teamKey, a.accountId);
        if (loc == null) {
            loc = new State.TeamLocation();
            loc.teamKey = teamKey;
            loc.accountId = a.accountId;
            call.state.teamLocations.add(loc);
        }
        loc.lat = call.doubleParam("lat");
        loc.lng = call.doubleParam("lng");
        loc.distance = call.intParam("distance", 0);
        loc.speed = call.intParam("speed", 0);
        loc.time = System.currentTimeMillis();
    }

    /** Takes the caller out of the team (its ride ended). */
    private static void cleanLocation(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String teamKey = call.required("teamKey");
        for (Iterator<State.TeamLocation> it = call.state.teamLocations.iterator(); it.hasNext(); ) {
            State.TeamLocation loc = it.next();
            if (loc.teamKey.equalsIgnoreCase(teamKey) && loc.accountId == a.accountId) {
                it.remove();
            }
        }
    }

    /** The last positions of the team's riders ("locations"); the key's letter case is ignored. */
    private static void checkLocation(Call call, JSONObject reply) throws Exception {
        call.account();
        String teamKey = call.required("teamKey");
        JSONArray locations = new JSONArray();
        for (State.TeamLocation loc : call.state.teamLocations) {
            if (!loc.teamKey.equalsIgnoreCase(teamKey)) {
                continue;
            }
            JSONObject j = new JSONObject();
            j.put("accountId", loc.accountId);
            State.Account a = call.state.accounts.get(loc.accountId);
            j.put("nickname", a == null ? "" : a.nickname);
            j.put("portrait", a == null ? "" : a.portrait);
            j.put("lat", loc.lat);
            j.put("lng", loc.lng);
            j.put("distance", loc.distance);
            j.put("speed", loc.speed);
            j.put("time", loc.time);
            locations.put(j);
        }
        reply.put("locations", locations);
    }

    private static State.TeamLocation find(State s, String teamKey, long accountId) {
        for (State.TeamLocation loc : s.teamLocations) {
            if (loc.teamKey.equalsIgnoreCase(teamKey) && loc.accountId == accountId) {
                return loc;
            }
        }
        return null;
    }
}
