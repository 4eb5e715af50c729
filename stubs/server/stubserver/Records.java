package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Rides and their sums: uploading a ride's record file, an account's ride totals and its statistics
 * by year and month.
 */
final class Records {

    private Records() {
    }

    static void register() {
        StubServer.on("user_getUserStatByYear", "getUserStatByYear", Records::statByYear);
        StubServer.on("bk_uploadRecord", "uploadRecord", Records::upload);
        StubServer.on("bk_getOneRecord", "getOneRecord", Records::getOneRecord);
        // Strava's upload API (https://www.strava.com/api/v3/uploads), reached by its path
        StubServer.on("api/v3/uploads", "uploads", Records::stravaUpload);
    }

    /**
     * An activity file posted to Strava ("file", with "data_type" fit) with the Bearer token of an
     * account's Strava connection: a FIT file (".FIT" at bytes 8-11) is kept under "strava/<file name>"
     * and answered with its upload id; an unknown token is refused with HTTP 401, anything else with 400.
     */
    private static void stravaUpload(Call call, JSONObject reply) throws Exception {
        String bearer = String.valueOf(call.headers.getFirst("Authorization"));
        // Strava also requires the token to carry the activity:write scope. This stub takes any
        // token stored on an account's Strava connection, whatever its scope.
        if (call.state.accounts.values().stream().noneMatch(x -> x.stravaToken != null && bearer.equals("Bearer " + x.stravaToken))) {
            throw new Failure(StubServer.RET_NOT_LOGGED_IN, "Authorization Error", 401);
        }
        StubServer.Upload file = call.file("file");
        // Strava also takes the data_type values fit.gz, tcx, tcx.gz, gpx and gpx.gz. This stub
        // refuses everything but fit with HTTP 400.
        if (!"fit".equals(call.required("data_type"))) {
            throw new Failure(StubServer.RET_BAD_PARAM, "data_type must be fit", 400);
        }
        byte[] d = file.data;
        if (d.length < 12 || d[8] != '.' || d[9] != 'F' || d[10] != 'I' || d[11] != 'T') {
            throw new Failure(StubServer.RET_BAD_PARAM, "Not a FIT file: " + file.fileName, 400);
        }
        // kept under "strava/<file name>", where a GET serves it back
        String path = "strava/" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        call.state.files.put(path, d);
        long id = call.state.newId();
        // Strava's upload reply also has a "status" text, which this stub leaves out. The "file"
        // field added below is this stub's own. Here activity_id is always null, and error is null
        // on every accepted upload.
        reply.put("id", id);
        reply.put("id_str", String.valueOf(id));
        reply.put("external_id", file.fileName);
        reply.put("error", JSONObject.NULL);
        reply.put("activity_id", JSONObject.NULL);
        reply.put("file", path);
    }

    /** Times as the app's Record.parseFramJSON reads them, in the server's zone. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(State.ZONE);

    /** The ride by its record id, or a failure. */
    static State.Ride ride(State s, long recordId) throws Failure {
        for (State.Ride r : s.rides) {
            if (r.recordId == recordId) {
                return r;
            }
        }
        throw new Failure(StubServer.RET_NOT_FOUND, "No record " + recordId);
    }

    /** One ride ("record") with its sums, track and segment efforts, as the app's Record.parseFramJSON reads it. */
    private static void getOneRecord(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Ride r = ride(call.state, call.longParam("recordId", 0));
        JSONObject j = recordJson(r);
        j.put("recordSegments", Segments.effortsOf(call.state, r));
        State.Account owner = call.state.accounts.get(r.accountId);
        if (owner != null) {
            j.put("account", Streams.accountJson(owner));
        }
        reply.put("record", j);
    }

    static JSONObject recordJson(State.Ride r) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("recordId", r.recordId);
        j.put("accountId", r.accountId);
        j.put("distance", r.distance);
        j.put("duration", r.duration);
        j.put("score", r.score);
        j.put("avgSpeed", r.avgSpeed);
        j.put("maxSpeed", r.maxSpeed);
        j.put("sumHeight", r.climb);
        j.put("sumHeightDistance", r.climbDistance);
        j.put("sumHeightTime", r.climbTime);
        j.put("calories", r.calories);
        j.put("track", r.track);
        j.put("pace", r.pace);
        j.put("startTime", TIME.format(Instant.ofEpochMilli(r.startTime)));
        j.put("endTime", TIME.format(Instant.ofEpochMilli(r.endTime)));
        j.put("startLat", r.startLat);
        j.put("startLng", r.startLng);
        j.put("endLat", r.endLat);
        j.put("endLng", r.endLng);
        return j;
    }

    /** The error code the app reads when a record was uploaded before. */
    static final String ERROR_RECORD_EXISTS = "310003";

    /**
     * A ride's record file ("RecordFile": the record XML, zipped or not) for the caller: kept as a
     * ride with the sums the file states and posted as a stream; answers its recordId and streamId.
     * A ride of the caller's bike computer ("sn") moves its last_fittime on to the ride's "fittime".
     * The same localRecordId uploaded again is refused with errorCode 310003.
     */
    private static void upload(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String localRecordId = call.required("localRecordId");
        Element root = parseRecordFile(call.file("RecordFile").data);
        for (State.Ride r : call.state.ridesOf(a.accountId)) {
            if (localRecordId.equals(r.localRecordId)) {
                reply.put("status", "error");
                reply.put("ret", StubServer.RET_TAKEN);
                reply.put("errorCode", ERROR_RECORD_EXISTS);
                return;
            }
        }
        State.Ride r = new State.Ride();
        r.accountId = a.accountId;
        r.localRecordId = localRecordId;
        r.startTime = number(root, "start/time");
        r.endTime = number(root, "end/time");
        if (r.startTime == 0 || r.endTime == 0) {
            throw new Failure(StubServer.RET_BAD_PARAM, "The record has no start or end");
        }
        r.startLat = decimal(root, "start/lat");
        r.startLng = decimal(root, "start/lng");
        r.endLat = decimal(root, "end/lat");
        r.endLng = decimal(root, "end/lng");
        r.duration = number(root, "duration");
        r.distance = (int) number(root, "distance");
        r.maxSpeed = (int) number(root, "maxSpeed");
        r.avgSpeed = (int) number(root, "avgSpeed");
        r.climb = number(root, "sumHeight");
        r.climbDistance = number(root, "sumHeightDistance");
        r.climbTime = number(root, "sumHeightTime");
        r.calories = (int) number(root, "calories");
        r.score = (int) number(root, "score");
        r.pace = text(root, "pace");
        r.track = text(root, "track");
        r.matchSegmentIds = call.param("matchSegmentIds") == null ? "" : call.param("matchSegmentIds");
        r.recordId = call.state.newId();
        State.Stream st = new State.Stream();
        st.streamId = call.state.newId();
        st.accountId = a.accountId;
        st.recordId = r.recordId;
        st.time = System.currentTimeMillis();
        call.state.streams.add(st);
        r.streamId = st.streamId;
        // The stream's first photo is the picture of the track, as the app's share card expects.
        State.Photo map = new State.Photo();
        map.photoId = call.state.newId();
        map.accountId = a.accountId;
        map.photoUrl = StubServer.url(call.state.store("trackmap", r.recordId + ".png", trackPicture(r.track)));
        map.photoPreUrl = map.photoUrl;
        map.time = st.time;
        call.state.photos.add(map);
        st.photoIds.add(map.photoId);
        call.state.rides.add(r);
        State.BikeComputer b = Devices.find(call.state, String.valueOf(call.param("sn")));
        if (b != null && b.accountId == a.accountId) {
            b.lastFitTime = Math.max(b.lastFitTime, call.longParam("fittime", 0));
        }
        reply.put("recordId", r.recordId);
        reply.put("streamId", String.valueOf(r.streamId));
        reply.put("map", map.photoUrl);
    }

    /** A 240 x 240 PNG of the track's points ("lat,lng,...;" rows), scaled to fill it. */
    static byte[] trackPicture(String track) throws Exception {
        List<double[]> points = new ArrayList<>();
        for (String row : track.split(";")) {
            String[] f = row.split(",");
            if (f.length >= 2 && !f[0].isEmpty() && !f[1].isEmpty()) {
                points.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1])});
            }
        }
        int size = 240;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        if (!points.isEmpty()) {
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (double[] p : points) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
            }
            double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-9);
            g.setColor(new Color(0xE5, 0x39, 0x35));
            g.setStroke(new BasicStroke(3));
            int[] xs = new int[points.size()];
            int[] ys = new int[points.size()];
            for (int i = 0; i < points.size(); i++) {
                xs[i] = 20 + (int) ((points.get(i)[1] - minLng) / span * (size - 40));
                ys[i] = size - 20 - (int) ((points.get(i)[0] - minLat) / span * (size - 40));
            }
            g.drawPolyline(xs, ys, points.size());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The root element of a record file; a zip holds the file as its first entry. */
    private static Element parseRecordFile(byte[] data) throws Exception {
        byte[] xml = data;
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry = zip.getNextEntry();
                if (entry == null) {
                    throw new Failure(StubServer.RET_BAD_PARAM, "Empty zip");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                xml = out.toByteArray();
            }
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
        if (!"record".equals(root.getTagName())) {
            throw new Failure(StubServer.RET_BAD_PARAM, "Not a record file");
        }
        return root;
    }

    /** The trimmed text of the element at the "a/b" path under root, or "" when absent. */
    private static String text(Element root, String path) {
        Element e = root;
        for (String name : path.split("/")) {
            NodeList list = e.getElementsByTagName(name);
            Element found = null;
            for (int i = 0; i < list.getLength() && found == null; i++) {
                if (list.item(i).getParentNode() == e) {
                    found = (Element) list.item(i);
                }
            }
            if (found == null) {
                return "";
            }
            e = found;
        }
        return e.getTextContent().trim();
    }

    private static long number(Element root, String path) {
        String t = text(root, path);
        return t.isEmpty() ? 0 : Math.round(Double.parseDouble(t));
    }

    private static double decimal(Element root, String path) {
        String t = text(root, path);
        return t.isEmpty() ? 0 : Double.parseDouble(t);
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
     * The account's totals over all its rides (average speed in m/h), with this year's score and its rank
     * by it, as the app's SportInfo and Kudos read them.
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
        j.put("avgSpeed", all.duration == 0 ? 0 : all.distance * 3600L / all.duration);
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
