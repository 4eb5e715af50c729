package stubserver;

import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_FOUND;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Route books: upload of an rbx file, the caller's list of books (added from a book or a ride, removed),
 * the search over all books, the book files for download, and the stand-in of the Google Directions
 * service the route book maker asks for a route between two points.
 */
final class Books {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Speeds (m/s) the directions stand-in times a route with, by travel mode. */
    private static final double BIKE_SPEED = 15 / 3.6;
    private static final double DRIVE_SPEED = 40 / 3.6;
    private static final double WALK_SPEED = 5 / 3.6;

    private Books() {
    }

    static void register() {
        StubServer.on("upload_uploadRoutebook", "uploadRoutebook", Books::upload);
        StubServer.on("route_getMyRoutebooks", "getMyRoutebooks", Books::getMine);
        StubServer.on("route_searchRoutebooks", "searchRoutebooks", Books::search);
        StubServer.on("route_addMyRoutebookByRoutebook", "addMyRoutebookByRoutebook", Books::addByRoutebook);
        StubServer.on("route_addMyRoutebookByRecord", "addMyRoutebookByRecord", Books::addByRecord);
        StubServer.on("route_removeMyRoutebook", "removeMyRoutebook", Books::remove);
        StubServer.on("maps/api/directions/json", "directions", Books::directions);
    }

    /** Keeps the uploaded rbx file ("RoutebookFile") as a new book of the caller, read from its fields, under its new id. */
    private static void upload(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String xml = new String(call.file("RoutebookFile").data, StandardCharsets.UTF_8);
        if (!xml.contains("<routebook>")) {
            throw new Failure(RET_BAD_PARAM, "Not a route book file");
        }
        State.Routebook b = new State.Routebook();
        b.routebookId = call.state.newId();
        b.accountId = a.accountId;
        b.name = field(xml, "name");
        b.codingType = field(xml, "codingType");
        b.duration = field(xml, "duration");
        b.rampHeight = field(xml, "rampHeight");
        try {
            b.distance = Math.round(Double.parseDouble(field(xml, "distance")));
        } catch (NumberFormatException e) {
            throw new Failure(RET_BAD_PARAM, "Bad distance");
        }
        b.createTime = ZonedDateTime.now(State.ZONE).format(TIME);
        b.path = "routebook/download/" + b.routebookId;
        // the file is served with the id the book got here (a new book is uploaded before it has one)
        xml = xml.replaceFirst("<routebookId>.*?</routebookId>", "<routebookId>" + b.routebookId + "</routebookId>");
        call.state.files.put(b.path, xml.getBytes(StandardCharsets.UTF_8));
        call.state.routebooks.add(b);
        reply.put("routebook", json(call.state, b));
    }

    /** The caller's books, each with the name the caller gave it. */
    private static void getMine(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        JSONArray list = new JSONArray();
        for (State.MyRoutebook m : call.state.myRoutebooks) {
            State.Routebook b = m.accountId == a.accountId ? book(call.state, m.routebookId) : null;
            if (b != null) {
                JSONObject j = json(call.state, b);
                j.put("localAlias", m.localAlias);
                list.put(j);
            }
        }
        reply.put("routebooks", list);
    }

    /** Books whose name holds the search text (letter case ignored). */
    private static void search(Call call, JSONObject reply) throws Exception {
        call.client();
        String text = call.required("searchStr").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (State.Routebook b : call.state.routebooks) {
            if (b.name.toLowerCase(Locale.ROOT).contains(text)) {
                list.put(json(call.state, b));
            }
        }
        reply.put("routebooks", list);
    }

    private static void addByRoutebook(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Routebook b = book(call.state, call.longParam("routebookId", 0));
        if (b == null) {
            throw new Failure(RET_NOT_FOUND, "No such route book");
        }
        addMine(call, a, b);
        reply.put("routebook", json(call.state, b));
    }

    /**
     * Makes a book of one of the caller's rides (its track, distance and time; one book a ride) and
     * adds it to the caller's list under localAlias.
     */
    private static void addByRecord(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        long recordId = call.longParam("recordId", 0);
        String alias = call.required("localAlias");
        State.Ride ride = null;
        for (State.Ride r : call.state.ridesOf(a.accountId)) {
            if (r.recordId == recordId) {
                ride = r;
            }
        }
        if (ride == null) {
            throw new Failure(RET_NOT_FOUND, "No such record");
        }
        State.Routebook b = null;
        for (State.Routebook x : call.state.routebooks) {
            if (x.refRecordId == recordId) {
                b = x;
            }
        }
        if (b == null) {
            b = new State.Routebook();
            b.routebookId = call.state.newId();
            b.accountId = a.accountId;
            b.name = alias;
            b.codingType = "WGS-84";
            b.distance = ride.distance;
            b.duration = String.valueOf(ride.duration);
            b.rampHeight = String.valueOf(ride.climb);
            b.refRecordId = recordId;
            b.createTime = ZonedDateTime.now(State.ZONE).format(TIME);
            b.path = "routebook/download/" + b.routebookId;
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><routebook><name>" + escape(alias) + "</name><version>3</version>"
                    + "<smallVersion>1</smallVersion><codingType>" + b.codingType + "</codingType><track>" + ride.track
                    + "</track><distance>" + b.distance + "</distance><alias>" + escape(alias) + "</alias><routebookId>" + b.routebookId
                    + "</routebookId><duration>" + b.duration + "</duration><rampHeight>" + b.rampHeight + "</rampHeight><refRecordId>"
                    + recordId + "</refRecordId><creater><accountId>" + a.accountId + "</accountId><nickname>" + escape(a.nickname)
                    + "</nickname></creater><createTime>" + b.createTime + "</createTime><timeFrame>60</timeFrame><place></place></routebook>";
            call.state.files.put(b.path, xml.getBytes(StandardCharsets.UTF_8));
            call.state.routebooks.add(b);
        }
        addMine(call, a, b);
        reply.put("routebook", json(call.state, b));
    }

    private static void remove(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        long id = call.longParam("routebookId", 0);
        if (!call.state.myRoutebooks.removeIf(m -> m.accountId == a.accountId && m.routebookId == id)) {
            throw new Failure(RET_NOT_FOUND, "Not in the list: " + id);
        }
    }

    /** Adds the book to the caller's list under localAlias (the book's name when none), once. */
    private static void addMine(Call call, State.Account a, State.Routebook b) {
        String alias = call.param("localAlias");
        call.state.myRoutebooks.removeIf(m -> m.accountId == a.accountId && m.routebookId == b.routebookId);
        State.MyRoutebook m = new State.MyRoutebook();
        m.accountId = a.accountId;
        m.routebookId = b.routebookId;
        m.localAlias = alias == null || alias.trim().isEmpty() ? b.name : alias.trim();
        call.state.myRoutebooks.add(m);
        if (b.accountId != a.accountId) {
            b.downloadTimes++;
            b.lastDownloadTime = ZonedDateTime.now(State.ZONE).format(TIME);
        }
    }

    static State.Routebook book(State s, long id) {
        for (State.Routebook b : s.routebooks) {
            if (b.routebookId == id) {
                return b;
            }
        }
        return null;
    }

    static JSONObject json(State s, State.Routebook b) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("routebookId", String.valueOf(b.routebookId));
        j.put("routebookName", b.name);
        j.put("codingType", b.codingType);
        j.put("createTime", b.createTime);
        j.put("duration", b.duration);
        j.put("distance", b.distance);
        j.put("lastDownloadTime", b.lastDownloadTime);
        j.put("bookUrl", StubServer.url(b.path));
        j.put("trackMap", "");
        j.put("downloadTimes", b.downloadTimes);
        j.put("refRecordId", b.refRecordId == 0 ? "" : String.valueOf(b.refRecordId));
        j.put("rampHeight", b.rampHeight);
        State.Account c = s.accounts.get(b.accountId);
        JSONObject creater = new JSONObject();
        creater.put("accountId", String.valueOf(b.accountId));
        creater.put("nickname", c == null ? "" : c.nickname);
        creater.put("portrait", c == null ? "" : c.portrait);
        j.put("creater", creater);
        return j;
    }

    /** The text of the first <tag>...</tag> of the xml, its XML escapes read, or "". */
    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&") : "";
    }

    /** The text as XML element content. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The Directions service stand-in: a route from origin to destination ("lat,lng") that goes first
     * north or south along the origin's meridian, then east or west along the destination's parallel,
     * as one leg of up to two steps, each step and the whole route with its encoded polyline; distance
     * from the points, duration from the travel mode's speed.
     */
    private static void directions(Call call, JSONObject reply) throws Exception {
        reply.remove("func");
        reply.remove("ret");
        // Only "lat,lng" text is read here, and anything else gives INVALID_REQUEST, whereas the
        // real Directions service also takes place names and addresses.
        double[] from = latLng(call.param("origin"));
        double[] to = latLng(call.param("destination"));
        String mode = call.param("mode") == null ? "driving" : call.param("mode");
        // The real service also has a transit mode, but this stub knows only three modes and
        // answers INVALID_REQUEST for any other.
        double speed = "bicycling".equals(mode) ? BIKE_SPEED : "walking".equals(mode) ? WALK_SPEED
                : "driving".equals(mode) ? DRIVE_SPEED : 0;
        reply.put("routes", new JSONArray());
        if (from == null || to == null || speed == 0) {
            reply.put("status", "INVALID_REQUEST");
            return;
        }
        // The route is always this L of a meridian run then a parallel run through this corner,
        // with durations from a fixed speed, where the real service follows the road network.
        double[] corner = {to[0], from[1]};
        List<double[][]> legs = new ArrayList<>();
        if (from[0] != to[0]) {
            legs.add(new double[][]{from, corner});
        }
        if (from[1] != to[1] || legs.isEmpty()) {
            legs.add(new double[][]{corner, to});
        }
        JSONArray steps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        long legDistance = 0;
        long legDuration = 0;
        for (double[][] part : legs) {
            List<double[]> points = line(part[0], part[1]);
            long metres = Math.round(State.distanceKm(part[0][0], part[0][1], part[1][0], part[1][1]) * 1000);
            long seconds = Math.round(metres / speed);
            JSONObject step = new JSONObject();
            step.put("distance", amount(metres, String.format(Locale.ROOT, "%.1f km", metres / 1000.0)));
            step.put("duration", amount(seconds, (seconds + 59) / 60 + " mins"));
            step.put("start_location", location(part[0]));
            step.put("end_location", location(part[1]));
            // The real service's instructions name the road and the turns, while here each step
            // only gives a compass heading.
            step.put("html_instructions", "Head <b>" + heading(part[0], part[1]) + "</b>");
            step.put("polyline", new JSONObject().put("points", encode(points)));
            step.put("travel_mode", mode.toUpperCase(Locale.ROOT));
            steps.put(step);
            if (!all.isEmpty()) {
                points.remove(0);
            }
            all.addAll(points);
            legDistance += metres;
            legDuration += seconds;
        }
        JSONObject leg = new JSONObject();
        leg.put("distance", amount(legDistance, String.format(Locale.ROOT, "%.1f km", legDistance / 1000.0)));
        leg.put("duration", amount(legDuration, (legDuration + 59) / 60 + " mins"));
        // The real service puts geocoded addresses here, but this stub echoes the request text as
        // given.
        leg.put("start_address", call.param("origin"));
        leg.put("end_address", call.param("destination"));
        leg.put("start_location", location(from));
        leg.put("end_location", location(to));
        leg.put("steps", steps);
        JSONObject route = new JSONObject();
        route.put("legs", new JSONArray().put(leg));
        route.put("overview_polyline", new JSONObject().put("points", encode(all)));
        // The real summary names the main roads of the route, but this stub fills it with the
        // travel mode.
        route.put("summary", mode);
        reply.put("routes", new JSONArray().put(route));
        reply.put("status", "OK");
    }

    private static double[] latLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The points from a to b, one about every 100 m (at least the two ends). */
    private static List<double[]> line(double[] a, double[] b) {
        int n = (int) Math.max(1, Math.min(200, State.distanceKm(a[0], a[1], b[0], b[1]) * 10));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            points.add(new double[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
        }
        return points;
    }

    private static String heading(double[] a, double[] b) {
        if (a[0] != b[0]) {
            return b[0] > a[0] ? "north" : "south";
        }
        return b[1] >= a[1] ? "east" : "west";
    }

    private static JSONObject amount(long value, String text) throws JSONException {
        return new JSONObject().put("value", value).put("text", text);
    }

    private static JSONObject location(double[] p) throws JSONException {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    /** The points in the Encoded Polyline Algorithm Format (1e5 precision, deltas, 5-bit chunks). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
