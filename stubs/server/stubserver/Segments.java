package stubserver;

import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_ALLOWED;
import static stubserver.StubServer.RET_NOT_FOUND;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Segments: made of a route book's track; lists (near a geohash, subscribed, hosted, searched), info,
 * subscription, comments, and the efforts ridden on them. An effort is found in the track of a saved
 * ride (State.rides) that passes the segment's start and later its end within MATCH_METRES; its time
 * is the difference of the two points' times. Rankings (by day, week, month, year, all time) take each
 * rider's best effort.
 */
final class Segments {

    static final int PAGE = 20;
    static final double MATCH_METRES = 50;
    static final double NEARBY_KM = 50;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private Segments() {
    }

    static void register() {
        StubServer.on("segment_requestCreateSegment", "requestCreateSegment", Segments::create);
        StubServer.on("segment_getSegmentsRecommend", "getSegmentsRecommend", Segments::recommend);
        StubServer.on("segment_getSubSegments", "getSubSegments", Segments::subscribed);
        StubServer.on("segment_getSegmentsHost", "getSegmentsHost", Segments::hosted);
        StubServer.on("segment_getSegmentsSearch", "getSegmentsSearch", Segments::search);
        StubServer.on("segment_addSubSegment", "addSubSegment", Segments::subscribe);
        StubServer.on("segment_removeSubSegment", "removeSubSegment", Segments::unsubscribe);
        StubServer.on("segment_getSegmentInfo", "getSegmentInfo", Segments::info);
        StubServer.on("segment_deleteSegment", "deleteSegment", Segments::delete);
        StubServer.on("segment_getSegmentInfoForMatch", "getSegmentInfoForMatch", Segments::infoForMatch);
        StubServer.on("segment_getCurrentRecordSegmentTop", "getCurrentRecordSegmentTop", Segments::tops);
        StubServer.on("segment_getUserRecordsOfSegment", "getUserRecordsOfSegment", Segments::userRecords);
        StubServer.on("segment_getRecordSegmentInfo", "getRecordSegmentInfo", Segments::recordSegments);
        StubServer.on("segment_getRecordSegmentQuestionInfo", "getRecordSegmentQuestionInfo", Segments::questionInfo);
        StubServer.on("segment_addRecordSegmentQuestion", "addRecordSegmentQuestion", Segments::addQuestion);
        StubServer.on("segment_getSegmentCommentsMore", "getSegmentCommentsMore", Segments::comments);
        StubServer.on("segment_sendSegmentComment", "sendSegmentComment", Segments::sendComment);
        StubServer.on("segment_deleteSegmentComment", "deleteSegmentComment", Segments::deleteComment);
        StubServer.on("segment_setSegmentCommentTop", "setSegmentCommentTop", (c, r) -> setTop(c, 1));
        StubServer.on("segment_removeSegmentCommentTop", "removeSegmentCommentTop", (c, r) -> setTop(c, 0));
    }

    // ---- segments ----

    /** Makes a segment of one of the route books (its whole track), hosted and subscribed by the caller. */
    private static void create(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Routebook b = Books.book(call.state, call.longParam("routebookId", 0));
        if (b == null) {
            throw new Failure(RET_NOT_FOUND, "No such route book");
        }
        byte[] file = call.state.files.get(b.path);
        Matcher m = Pattern.compile("<track>(.*?)</track>", Pattern.DOTALL).matcher(new String(file, StandardCharsets.UTF_8));
        StringBuilder track = new StringBuilder();
        List<double[]> points = new ArrayList<>();
        if (m.find()) {
            for (String row : m.group(1).split(";")) {
                String[] f = row.split(",");
                if (f.length >= 2 && !f[0].trim().isEmpty()) {
                    double[] p = {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())};
                    points.add(p);
                    track.append(p[0]).append(',').append(p[1]).append(',').append(f.length > 2 && !f[2].isEmpty() ? f[2] : "0").append(';');
                }
            }
        }
        if (points.size() < 2) {
            throw new Failure(RET_BAD_PARAM, "The route book has no track");
        }
        State.Segment g = new State.Segment();
        g.segmentId = call.state.newId();
        g.accountId = a.accountId;
        g.routebookId = b.routebookId;
        g.name = call.required("segmentName");
        g.desc = call.param("segmentDesc") == null ? "" : call.param("segmentDesc");
        g.scope = call.intParam("scope", 1);
        g.track = track.toString();
        g.codingType = b.codingType.isEmpty() ? "WGS-84" : b.codingType;
        g.distance = Math.round(length(points, 0, points.size() - 1));
        g.createTime = System.currentTimeMillis();
        g.subscribers.add(a.accountId);
        call.state.segments.add(g);
        reply.put("segment", json(call.state, g, a.accountId));
    }

    /** Segments that start within NEARBY_KM of the geohash's cell, nearest first (all when no geohash). */
    private static void recommend(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String geohash = call.param("geohash");
        double[] at = geohash == null || geohash.isEmpty() ? null : decode(geohash);
        List<State.Segment> list = new ArrayList<>();
        for (State.Segment g : call.state.segments) {
            if (visible(g, a) && (at == null || distanceKm(start(g), at) <= NEARBY_KM)) {
                list.add(g);
            }
        }
        if (at != null) {
            list.sort(Comparator.comparingDouble(g -> distanceKm(start(g), at)));
        }
        page(call, reply, list, a);
    }

    private static void subscribed(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        page(call, reply, filter(call.state, g -> g.subscribers.contains(a.accountId)), a);
    }

    private static void hosted(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        page(call, reply, filter(call.state, g -> g.accountId == a.accountId), a);
    }

    /** Segments whose name holds the search text (letter case ignored). */
    private static void search(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String text = call.required("searchString").toLowerCase(Locale.ROOT);
        page(call, reply, filter(call.state, g -> visible(g, a) && g.name.toLowerCase(Locale.ROOT).contains(text)), a);
    }

    private static void subscribe(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        g.subscribers.add(a.accountId);
    }

    private static void unsubscribe(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        if (g.accountId == a.accountId) {
            throw new Failure(RET_NOT_ALLOWED, "The host keeps the segment");
        }
        g.subscribers.remove(a.accountId);
    }

    /** The segment, the caller's best effort with its all-time rank, and the first comments. */
    private static void info(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        reply.put("segment", json(call.state, g, a.accountId));
        List<Effort> best = best(efforts(call.state, g), e -> true);
        for (int i = 0; i < best.size(); i++) {
            Effort e = best.get(i);
            if (e.ride.accountId == a.accountId) {
                JSONObject h = new JSONObject();
                h.put("SegmentId", g.segmentId);
                h.put("SegmentName", g.name);
                h.put("duration", e.duration);
                h.put("rank", i + 1);
                h.put("topDate", day(e.startMillis));
                h.put("segmentDiffi", diffi(g));
                reply.put("userSegmentTopHistory", h);
            }
        }
        JSONArray comments = new JSONArray();
        List<State.SegmentComment> list = commentsOf(call.state, g.segmentId);
        for (int i = 0; i < Math.min(3, list.size()); i++) {
            comments.put(commentJson(call.state, list.get(i)));
        }
        reply.put("comments", comments);
    }

    private static void delete(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        if (g.accountId != a.accountId) {
            throw new Failure(RET_NOT_ALLOWED, "Only the host deletes a segment");
        }
        call.state.segments.remove(g);
        call.state.segmentComments.removeIf(c -> c.segmentId == g.segmentId);
    }

    /** The track and what the app's matching needs of one segment. */
    private static void infoForMatch(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Segment g = segment(call);
        JSONObject j = new JSONObject();
        j.put("segmentId", g.segmentId);
        j.put("segmentName", g.name);
        j.put("segmentDistance", g.distance);
        j.put("segmentSumHeight", climb(g));
        j.put("refRouteBookId", g.routebookId);
        j.put("routebookUpdateTime", g.createTime);
        j.put("track", g.track);
        j.put("codingType", g.codingType);
        j.put("scope", g.scope);
        reply.put("segment", j);
    }

    // ---- efforts ----

    /** Each rider's best effort of the period (topType 1 day, 2 week, 3 month, 4 year, 5 all time), fastest first. */
    private static void tops(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Segment g = segment(call);
        int type = call.intParam("topType", 5);
        if (type < 1 || type > 5) {
            throw new Failure(RET_BAD_PARAM, "Bad topType " + type);
        }
        List<Effort> best = best(efforts(call.state, g), period(type));
        int page = call.intParam("page", 0);
        JSONArray tops = new JSONArray();
        for (int i = page * PAGE; i < Math.min(best.size(), (page + 1) * PAGE); i++) {
            Effort e = best.get(i);
            ZonedDateTime t = time(e.startMillis);
            JSONObject j = new JSONObject();
            j.put("accountId", e.ride.accountId);
            j.put("segmentId", g.segmentId);
            j.put("recordId", e.ride.recordId);
            j.put("streamId", e.ride.streamId);
            j.put("startNo", e.startNo);
            j.put("duration", e.duration);
            j.put("avgSpeed", e.avgSpeed());
            j.put("topDate", day(e.startMillis));
            j.put("topYear", t.getYear());
            j.put("topMonth", t.getMonthValue());
            j.put("topWeek", t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            j.put("mark", votes(call.state, g, e, -1) > votes(call.state, g, e, 1) ? 0 : 1);
            j.put("account", accountJson(call.state.accounts.get(e.ride.accountId)));
            tops.put(j);
        }
        reply.put("segmentTops", tops);
        reply.put("more", best.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    /** The caller's efforts on the segment, fastest first (orderBy "duration") or newest first. */
    private static void userRecords(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        List<Effort> mine = new ArrayList<>();
        for (Effort e : efforts(call.state, g)) {
            if (e.ride.accountId == a.accountId) {
                mine.add(e);
            }
        }
        if ("duration".equals(call.param("orderBy"))) {
            mine.sort(Comparator.comparingLong(e -> e.duration));
        } else {
            mine.sort(Comparator.comparingLong((Effort e) -> e.startMillis).reversed());
        }
        int page = call.intParam("page", 0);
        JSONArray list = new JSONArray();
        for (int i = page * PAGE; i < Math.min(mine.size(), (page + 1) * PAGE); i++) {
            list.put(effortJson(call.state, g, mine.get(i)));
        }
        reply.put("userRecordSegments", list);
        reply.put("more", mine.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    /**
     * The segments ridden in one of the caller's records, each with the effort's rank among the
     * caller's own efforts (selfRank) and among all riders' bests of the month, year and all time.
     */
    private static void recordSegments(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        long recordId = call.longParam("recordId", 0);
        JSONArray list = new JSONArray();
        for (State.Segment g : call.state.segments) {
            List<Effort> all = efforts(call.state, g);
            for (Effort e : all) {
                if (e.ride.recordId != recordId || e.ride.accountId != a.accountId) {
                    continue;
                }
                JSONObject j = effortJson(call.state, g, e);
                int self = 1;
                for (Effort o : all) {
                    if (o.ride.accountId == a.accountId && o.duration < e.duration) {
                        self++;
                    }
                }
                j.put("selfRank", self);
                j.put("monthRank", rank(all, e, period(3)));
                j.put("yearRank", rank(all, e, period(4)));
                j.put("historyRank", rank(all, e, period(5)));
                list.put(j);
            }
        }
        reply.put("recordSegments", list);
    }

    private static void questionInfo(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        long recordId = call.longParam("recordId", 0);
        long startNo = call.longParam("startNo", 0);
        int support = 0;
        int question = 0;
        boolean polled = false;
        for (State.SegmentVote v : call.state.segmentVotes) {
            if (v.segmentId == g.segmentId && v.recordId == recordId && v.startNo == startNo) {
                support += v.vote > 0 ? 1 : 0;
                question += v.vote < 0 ? 1 : 0;
                polled |= v.accountId == a.accountId;
            }
        }
        JSONObject j = new JSONObject();
        j.put("countSupport", support);
        j.put("countQuestion", question);
        j.put("isPolled", polled ? "Y" : "N");
        reply.put("recordSegmentQuestionInfo", j);
    }

    /** One vote a rider on an effort: -1 a question, 1 support. */
    private static void addQuestion(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        int vote = call.intParam("questionOrSupport", 0);
        if (vote != 1 && vote != -1) {
            throw new Failure(RET_BAD_PARAM, "questionOrSupport is 1 or -1");
        }
        State.SegmentVote v = new State.SegmentVote();
        v.segmentId = g.segmentId;
        v.recordId = call.longParam("recordId", 0);
        v.startNo = call.longParam("startNo", 0);
        v.accountId = a.accountId;
        v.vote = vote;
        for (State.SegmentVote o : call.state.segmentVotes) {
            if (o.segmentId == v.segmentId && o.recordId == v.recordId && o.startNo == v.startNo && o.accountId == a.accountId) {
                throw new Failure(RET_NOT_ALLOWED, "Already voted");
            }
        }
        call.state.segmentVotes.add(v);
    }

    // ---- comments ----

    private static void comments(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Segment g = segment(call);
        List<State.SegmentComment> list = commentsOf(call.state, g.segmentId);
        int page = call.intParam("page", 0);
        JSONArray out = new JSONArray();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            out.put(commentJson(call.state, list.get(i)));
        }
        reply.put("comments", out);
        reply.put("more", list.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    private static void sendComment(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.Segment g = segment(call);
        String body = call.param("comment") == null ? "" : call.param("comment").trim();
        String image = call.param("imagePath") == null ? "" : call.param("imagePath").trim();
        if (body.isEmpty() && image.isEmpty()) {
            throw new Failure(RET_BAD_PARAM, "An empty comment");
        }
        State.SegmentComment c = new State.SegmentComment();
        c.commentId = call.state.newId();
        c.segmentId = g.segmentId;
        c.accountId = a.accountId;
        c.body = body;
        c.image = image;
        c.time = System.currentTimeMillis();
        call.state.segmentComments.add(c);
        reply.put("comment", commentJson(call.state, c));
    }

    /** The writer or the segment's host removes a comment. */
    private static void deleteComment(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.SegmentComment c = comment(call);
        State.Segment g = segment(call.state, c.segmentId);
        if (c.accountId != a.accountId && (g == null || g.accountId != a.accountId)) {
            throw new Failure(RET_NOT_ALLOWED, "Not your comment");
        }
        call.state.segmentComments.remove(c);
    }

    /** The segment's host puts a comment on top (1) or back (0). */
    private static void setTop(Call call, int level) throws Exception {
        State.Account a = call.account();
        State.SegmentComment c = comment(call);
        State.Segment g = segment(call.state, c.segmentId);
        if (g == null || g.accountId != a.accountId) {
            throw new Failure(RET_NOT_ALLOWED, "Only the host sets the top comment");
        }
        c.topLevel = level;
    }

    /** Comments on top first, then newest first. */
    private static List<State.SegmentComment> commentsOf(State s, long segmentId) {
        List<State.SegmentComment> list = new ArrayList<>();
        for (State.SegmentComment c : s.segmentComments) {
            if (c.segmentId == segmentId) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingInt((State.SegmentComment c) -> c.topLevel).thenComparingLong(c -> c.commentId).reversed());
        return list;
    }

    private static State.SegmentComment comment(Call call) throws Failure {
        long id = call.longParam("commentId", 0);
        for (State.SegmentComment c : call.state.segmentComments) {
            if (c.commentId == id) {
                return c;
            }
        }
        throw new Failure(RET_NOT_FOUND, "No such comment");
    }

    // ---- efforts found in the rides ----

    /** One pass of a ride over a segment. */
    static final class Effort {
        State.Ride ride;
        int startNo;
        int endNo;
        long startMillis;
        long duration;
        double metres;

        /** m/h. */
        long avgSpeed() {
            return duration == 0 ? 0 : Math.round(metres / duration * 3600);
        }
    }

    /**
     * The efforts on the segment: in each ride's track ("lat,lng,alt,type,cadence,heartrate,power,
     * distance,time" rows, time in seconds since the ride's start) that the app matched to the segment
     * (the ride's matchSegmentIds), the first point within MATCH_METRES of the segment's start
     * followed by a point within MATCH_METRES of its end, the path between at least 80% of the
     * segment's length.
     */
    static List<Effort> efforts(State s, State.Segment g) {
        List<Effort> list = new ArrayList<>();
        double[] start = start(g);
        double[] end = point(g.track.split(";")[g.track.split(";").length - 1]);
        for (State.Ride r : s.rides) {
            if (r.track == null || r.track.isEmpty() || !Arrays.asList(r.matchSegmentIds.split(",")).contains(String.valueOf(g.segmentId))) {
                continue;
            }
            String[] rows = r.track.split(";");
            List<double[]> points = new ArrayList<>();
            List<Long> times = new ArrayList<>();
            List<Integer> index = new ArrayList<>();
            for (int i = 0; i < rows.length; i++) {
                String[] f = rows[i].split(",", -1);
                if (f.length < 9 || f[0].isEmpty() || f[1].isEmpty() || f[8].isEmpty()) {
                    continue;
                }
                points.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1])});
                times.add(r.startTime / 1000 + Long.parseLong(f[8].trim()));
                index.add(i);
            }
            int from = -1;
            for (int i = 0; i < points.size(); i++) {
                if (from < 0 && distanceKm(points.get(i), start) * 1000 <= MATCH_METRES) {
                    from = i;
                } else if (from >= 0 && distanceKm(points.get(i), end) * 1000 <= MATCH_METRES
                        && length(points, from, i) >= g.distance * 0.8) {
                    Effort e = new Effort();
                    e.ride = r;
                    e.startNo = index.get(from);
                    e.endNo = index.get(i);
                    e.startMillis = times.get(from) * 1000;
                    e.duration = times.get(i) - times.get(from);
                    e.metres = length(points, from, i);
                    list.add(e);
                    break;
                }
            }
        }
        return list;
    }

    /** The efforts ridden in the ride, on every segment. */
    static JSONArray effortsOf(State s, State.Ride r) throws JSONException {
        JSONArray list = new JSONArray();
        for (State.Segment g : s.segments) {
            for (Effort e : efforts(s, g)) {
                if (e.ride == r) {
                    list.put(effortJson(s, g, e));
                }
            }
        }
        return list;
    }

    /** Each rider's fastest effort among those the period takes, fastest first. */
    static List<Effort> best(List<Effort> efforts, Predicate<Effort> period) {
        Map<Long, Effort> best = new LinkedHashMap<>();
        for (Effort e : efforts) {
            Effort b = best.get(e.ride.accountId);
            if (period.test(e) && (b == null || e.duration < b.duration)) {
                best.put(e.ride.accountId, e);
            }
        }
        List<Effort> list = new ArrayList<>(best.values());
        list.sort(Comparator.comparingLong(e -> e.duration));
        return list;
    }

    /** The effort's place among the other riders' bests of the period, or 0 when outside it. */
    private static int rank(List<Effort> all, Effort e, Predicate<Effort> period) {
        if (!period.test(e)) {
            return 0;
        }
        int rank = 1;
        for (Effort o : best(all, period)) {
            if (o.ride.accountId != e.ride.accountId && o.duration < e.duration) {
                rank++;
            }
        }
        return rank;
    }

    /** Efforts ridden in the current day (1), week (2), month (3), year (4) or any time (5). */
    private static Predicate<Effort> period(int type) {
        ZonedDateTime now = ZonedDateTime.now(State.ZONE);
        return e -> {
            ZonedDateTime t = time(e.startMillis);
            switch (type) {
                case 1:
                    return t.truncatedTo(ChronoUnit.DAYS).equals(now.truncatedTo(ChronoUnit.DAYS));
                case 2:
                    return t.getYear() == now.getYear() && t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) == now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                case 3:
                    return t.getYear() == now.getYear() && t.getMonthValue() == now.getMonthValue();
                case 4:
                    return t.getYear() == now.getYear();
                default:
                    return true;
            }
        };
    }

    private static int votes(State s, State.Segment g, Effort e, int vote) {
        int n = 0;
        for (State.SegmentVote v : s.segmentVotes) {
            if (v.segmentId == g.segmentId && v.recordId == e.ride.recordId && v.startNo == e.startNo && v.vote == vote) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject effortJson(State s, State.Segment g, Effort e) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("segmentId", g.segmentId);
        j.put("SegmentName", g.name);
        j.put("segmentDiffi", diffi(g));
        j.put("recordId", e.ride.recordId);
        j.put("streamId", e.ride.streamId);
        j.put("accountId", e.ride.accountId);
        j.put("startNo", e.startNo);
        j.put("endNo", e.endNo);
        j.put("duration", e.duration);
        j.put("avgSpeed", e.avgSpeed());
        j.put("startTime", time(e.startMillis).format(Books.TIME));
        j.put("endTime", time(e.startMillis + e.duration * 1000).format(Books.TIME));
        j.put("mark", votes(s, g, e, -1) > votes(s, g, e, 1) ? 0 : 1);
        return j;
    }

    // ---- helpers ----

    /** Private segments are listed to their host and subscribers only; any rider opens one by its id. */
    private static boolean visible(State.Segment g, State.Account a) {
        return g.scope != 0 || g.accountId == a.accountId || g.subscribers.contains(a.accountId);
    }

    private static List<State.Segment> filter(State s, Predicate<State.Segment> test) {
        List<State.Segment> list = new ArrayList<>();
        for (State.Segment g : s.segments) {
            if (test.test(g)) {
                list.add(g);
            }
        }
        return list;
    }

    private static void page(Call call, JSONObject reply, List<State.Segment> list, State.Account a) throws Exception {
        int page = call.intParam("page", 0);
        JSONArray out = new JSONArray();
        for (int i = page * PAGE; i < Math.min(list.size(), (page + 1) * PAGE); i++) {
            out.put(json(call.state, list.get(i), a.accountId));
        }
        reply.put("segments", out);
        reply.put("more", list.size() > (page + 1) * PAGE ? "YES" : "NO");
    }

    private static State.Segment segment(Call call) throws Failure {
        State.Segment g = segment(call.state, call.longParam("segmentId", 0));
        if (g == null) {
            throw new Failure(RET_NOT_FOUND, "No such segment");
        }
        return g;
    }

    private static State.Segment segment(State s, long id) {
        for (State.Segment g : s.segments) {
            if (g.segmentId == id) {
                return g;
            }
        }
        return null;
    }

    /** 1 to 5: one step a 10 km. */
    private static int diffi(State.Segment g) {
        return (int) Math.min(5, 1 + g.distance / 10000);
    }

    static JSONObject json(State s, State.Segment g, long viewer) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("segmentId", g.segmentId);
        j.put("segmentName", g.name);
        j.put("segmentDesc", g.desc);
        j.put("segmentDistance", g.distance);
        j.put("segmentSumHeight", climb(g));
        // tenths of a percent
        j.put("segmentAvgDegree", g.distance == 0 ? 0 : Math.round(climb(g) * 1000.0 / g.distance));
        j.put("segmentDiffi", diffi(g));
        State.City city = s.nearestCity(start(g)[0], start(g)[1], 100);
        j.put("cityId", city == null ? 0 : city.cityId);
        j.put("cityName", city == null ? "" : city.chName);
        State.Routebook b = Books.book(s, g.routebookId);
        j.put("refRoutebookId", g.routebookId);
        j.put("routebookName", b == null ? "" : b.name);
        j.put("routebookMap", "");
        j.put("routebookUpdateTime", g.createTime);
        j.put("createTime", g.createTime);
        j.put("scope", g.scope);
        j.put("subed", g.subscribers.contains(viewer) ? "Y" : "N");
        j.put("subCount", g.subscribers.size());
        j.put("commentCount", commentsOf(s, g.segmentId).size());
        j.put("track", g.track);
        j.put("codingType", g.codingType);
        j.put("host", accountJson(s.accounts.get(g.accountId)));
        return j;
    }

    private static JSONObject commentJson(State s, State.SegmentComment c) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("commentId", c.commentId);
        j.put("segmentId", c.segmentId);
        j.put("frAccountId", c.accountId);
        j.put("commentTime", time(c.time).format(Books.TIME));
        j.put("commentBody", c.body);
        j.put("commentImage", c.image);
        j.put("commentPara", "");
        j.put("topLevel", c.topLevel);
        j.put("sender", accountJson(s.accounts.get(c.accountId)));
        return j;
    }

    private static JSONObject accountJson(State.Account a) throws JSONException {
        JSONObject j = new JSONObject();
        if (a != null) {
            j.put("accountId", a.accountId);
            j.put("nickname", a.nickname);
            j.put("portrait", a.portrait);
            j.put("gender", a.gender);
            j.put("age", a.age);
            j.put("level", a.level);
        }
        return j;
    }

    /** Metres climbed along the segment's "lat,lng,alt" rows. */
    private static long climb(State.Segment g) {
        String[] rows = g.track.split(";");
        double m = 0;
        for (int i = 1; i < rows.length; i++) {
            m += Math.max(0, Double.parseDouble(rows[i].split(",")[2]) - Double.parseDouble(rows[i - 1].split(",")[2]));
        }
        return Math.round(m);
    }

    private static double[] start(State.Segment g) {
        return point(g.track.split(";")[0]);
    }

    private static double[] point(String row) {
        String[] f = row.split(",");
        return new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1])};
    }

    private static double distanceKm(double[] a, double[] b) {
        return State.distanceKm(a[0], a[1], b[0], b[1]);
    }

    /** Metres along the points from index i to j. */
    private static double length(List<double[]> points, int i, int j) {
        double m = 0;
        for (int k = i + 1; k <= j; k++) {
            m += distanceKm(points.get(k - 1), points.get(k)) * 1000;
        }
        return m;
    }

    private static ZonedDateTime time(long millis) {
        return Instant.ofEpochMilli(millis).atZone(State.ZONE);
    }

    private static String day(long millis) {
        return time(millis).format(DAY);
    }

    /** The centre of a geohash cell. */
    static double[] decode(String geohash) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        boolean even = true;
        for (char ch : geohash.toLowerCase(Locale.ROOT).toCharArray()) {
            int cd = BASE32.indexOf(ch);
            if (cd < 0) {
                return null;
            }
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? lng : lat;
                double mid = (range[0] + range[1]) / 2;
                if ((cd & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new double[]{(lat[0] + lat[1]) / 2, (lng[0] + lng[1]) / 2};
    }
}
