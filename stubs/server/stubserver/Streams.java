package stubserver;

import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_ALLOWED;
import static stubserver.StubServer.RET_NOT_FOUND;

import java.net.URI;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * The feeds and what is done with their streams: the recommended feed of the caller's city (with the
 * server's banners), the friends' feed, an account's streams, the collected streams, kudos, comments,
 * the text and photos an owner adds to a stream (or posts as a moment of its own), and deleting one.
 */
final class Streams {

    /** Streams a feed page holds. */
    static final int PAGE = 10;
    /** Kudos, comments and collected streams a page holds. */
    static final int LIST_PAGE = 20;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(State.ZONE);

    private Streams() {
    }

    static void register() {
        StubServer.on("stream_getStreamsByRecommend", "getStreamsByRecommend", Streams::byRecommend);
        StubServer.on("stream_getStreamsByFriend", "getStreamsByFriend", Streams::byFriend);
        StubServer.on("stream_getStreamsOfAccount", "getStreamsOfAccount", Streams::ofAccount);
        StubServer.on("stream_getSubStreams", "getSubStreams", Streams::subStreams);
        StubServer.on("stream_addSubStream", "addSubStream", Streams::addSub);
        StubServer.on("stream_removeSubStream", "removeSubStream", Streams::removeSub);
        StubServer.on("stream_addStreamKudos", "addStreamKudos", Streams::addKudos);
        StubServer.on("stream_removeStreamKudos", "removeStreamKudos", Streams::removeKudos);
        StubServer.on("stream_getStreamKudos", "getStreamKudos", Streams::getKudos);
        StubServer.on("stream_updateStreamContent", "updateStreamContent", Streams::updateContent);
        StubServer.on("bk_getUserUpdateInfo", "getUserUpdateInfo", Streams::updateInfo);
        StubServer.on("bk_getOneStream", "getOneStream", Streams::oneStream);
        StubServer.on("bk_getOneStreamByRecord", "getOneStreamByRecord", Streams::oneStreamByRecord);
        StubServer.on("bk_deleteStream", "deleteStream", Streams::deleteStream);
        StubServer.on("bk_sendComment", "sendComment", Streams::sendComment);
        StubServer.on("bk_getCommentsMore", "getCommentsMore", Streams::commentsMore);
        StubServer.on("bk_deleteComment", "deleteComment", Streams::deleteComment);
        StubServer.on("app/auth/oss", "auth", Streams::ossAuth);
    }

    /**
     * Temporary credentials of the storage service for the account logged in with the ticket (a
     * client token), valid for an hour, in the shape the OSS SDK's auth provider reads.
     */
    private static void ossAuth(Call call, JSONObject reply) throws Exception {
        State.Client c = call.state.clients.get(call.required("ticket"));
        if (c == null || call.state.accounts.get(c.accountId) == null) {
            reply.put("StatusCode", 403);
            reply.put("ErrorCode", "InvalidTicket");
            reply.put("ErrorMessage", "The ticket is not a logged-in client");
            return;
        }
        reply.put("StatusCode", 200);
        // The key id, secret and token are only random hex from the stub's state, so a real
        // storage service would not accept them, unlike the temporary credentials a real token
        // service issues; here the ticket only has to name a logged-in client whose account
        // exists.
        reply.put("AccessKeyId", "STS." + call.state.randomHex(8));
        reply.put("AccessKeySecret", call.state.randomHex(16));
        reply.put("SecurityToken", call.state.randomHex(32));
        reply.put("Expiration", DateTimeFormatter.ISO_INSTANT.format(Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS)));
    }

    /** First page (lastStreamId -1): the banners, then the newest streams of accounts of the caller's city. */
    private static void byRecommend(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State s = call.state;
        long last = call.longParam("lastStreamId", -1);
        JSONArray streams = new JSONArray();
        if (last == -1) {
            for (State.Banner b : s.banners) {
                streams.put(bannerJson(b));
            }
        }
        page(call, me, reply, streams, last, st -> {
            State.Account owner = s.accounts.get(st.accountId);
            return owner != null && owner.cityId == me.cityId;
        });
    }

    /** The streams of the caller and of the accounts it follows, newest first. */
    private static void byFriend(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        long last = call.longParam("lastStreamId", -1);
        List<Long> friends = followed(call.state, me.accountId);
        page(call, me, reply, new JSONArray(), last, st -> st.accountId == me.accountId || friends.contains(st.accountId));
    }

    /** The account's streams; with startTime and endTime, those of the rides started from the one until the other. */
    private static void ofAccount(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        long accountId = call.longParam("accountId", me.accountId);
        long last = call.longParam("lastStreamId", -1);
        boolean range = call.param("startTime") != null && call.param("endTime") != null;
        long from = range ? ZonedDateTime.parse(call.param("startTime"), TIME).toInstant().toEpochMilli() : Long.MIN_VALUE;
        long to = range ? ZonedDateTime.parse(call.param("endTime"), TIME).toInstant().toEpochMilli() : Long.MAX_VALUE;
        page(call, me, reply, new JSONArray(), last, st -> st.accountId == accountId && from <= started(call.state, st) && started(call.state, st) < to);
    }

    /** When the stream's ride started, or when a moment of its own was posted. */
    private static long started(State s, State.Stream st) {
        for (State.Ride r : s.rides) {
            if (st.recordId != 0 && r.recordId == st.recordId) {
                return r.startTime;
            }
        }
        return st.time;
    }

    /** The streams the caller collected, by page (from 0). */
    private static void subStreams(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        int page = call.intParam("page", 0);
        List<State.Stream> list = new ArrayList<>();
        for (State.Stream st : newestFirst(call.state)) {
            if (st.collectors.contains(me.accountId)) {
                list.add(st);
            }
        }
        JSONArray streams = new JSONArray();
        int from = page * LIST_PAGE;
        for (int i = from; i < Math.min(list.size(), from + LIST_PAGE); i++) {
            streams.put(streamJson(call.state, list.get(i), me));
        }
        reply.put("streams", streams);
        reply.put("more", list.size() > from + LIST_PAGE ? "YES" : "NO");
    }

    private static void addSub(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        if (!st.collectors.contains(me.accountId)) {
            st.collectors.add(me.accountId);
        }
        reply.put("subSize", st.collectors.size());
    }

    private static void removeSub(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        st.collectors.remove(me.accountId);
        reply.put("subSize", st.collectors.size());
    }

    /** Gives the stream the caller's kudos; a second kudos of the same account is refused. */
    private static void addKudos(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        if (st.kudos.contains(me.accountId)) {
            throw new Failure(RET_NOT_ALLOWED, "Kudos already given");
        }
        st.kudos.add(me.accountId);
        reply.put("kudosSize", st.kudos.size());
    }

    private static void removeKudos(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        if (!st.kudos.remove(me.accountId)) {
            throw new Failure(RET_NOT_ALLOWED, "No kudos to take back");
        }
        reply.put("kudosSize", st.kudos.size());
    }

    /** The accounts that gave the stream kudos, each with its totals, newest first, by page (from 0). */
    private static void getKudos(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Stream st = stream(call);
        int page = call.intParam("page", 0);
        JSONArray kudos = new JSONArray();
        int from = page * LIST_PAGE;
        for (int i = from; i < Math.min(st.kudos.size(), from + LIST_PAGE); i++) {
            State.Account a = call.state.accounts.get(st.kudos.get(st.kudos.size() - 1 - i));
            if (a != null) {
                JSONObject k = accountJson(a);
                Records.putTotals(call.state, a, k);
                kudos.put(k);
            }
        }
        reply.put("kudos", kudos);
        reply.put("more", st.kudos.size() > from + LIST_PAGE ? "YES" : "NO");
    }

    /**
     * Sets the text of the caller's stream and adds the photos (comma-separated addresses of objects
     * stored by the upload) to it and to the caller's album; streamId 0 posts a moment of its own.
     */
    private static void updateContent(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State s = call.state;
        String body = call.param("body") == null ? "" : call.param("body").trim();
        String photos = call.param("photos") == null ? "" : call.param("photos").trim();
        long streamId = call.longParam("streamId", 0);
        List<String> urls = new ArrayList<>();
        for (String url : photos.split(",")) {
            if (!url.trim().isEmpty()) {
                String key = URI.create(url.trim()).getPath().replaceFirst("^/", "");
                if (!s.files.containsKey(key)) {
                    throw new Failure(RET_NOT_FOUND, "No such object: " + key);
                }
                urls.add(url.trim());
            }
        }
        if (body.isEmpty() && urls.isEmpty()) {
            throw new Failure(RET_BAD_PARAM, "Nothing to post");
        }
        State.Stream st;
        if (streamId == 0) {
            st = new State.Stream();
            st.streamId = s.newId();
            st.journalId = s.newId();
            st.accountId = me.accountId;
            st.time = System.currentTimeMillis();
            s.streams.add(st);
        } else {
            st = stream(call);
            if (st.accountId != me.accountId) {
                throw new Failure(RET_NOT_ALLOWED, "Not the caller's stream");
            }
        }
        if (!body.isEmpty()) {
            st.content = body;
        }
        for (String url : urls) {
            State.Photo p = new State.Photo();
            p.photoId = s.newId();
            p.accountId = me.accountId;
            p.photoUrl = url;
            p.photoPreUrl = url;
            p.time = System.currentTimeMillis();
            s.photos.add(p);
            st.photoIds.add(p.photoId);
        }
        reply.put("stream", streamJson(s, st, me));
    }

    /** The time of the newest stream of the accounts the caller follows ("" when none). */
    private static void updateInfo(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        List<Long> friends = followed(call.state, me.accountId);
        long newest = -1;
        for (State.Stream st : call.state.streams) {
            if (friends.contains(st.accountId)) {
                newest = Math.max(newest, st.time);
            }
        }
        JSONObject info = new JSONObject();
        info.put("lastFriendStream", newest < 0 ? "" : TIME.format(Instant.ofEpochMilli(newest)));
        reply.put("lastUpdateInfo", info);
    }

    /** The stream with its first page of comments, oldest first. */
    private static void oneStream(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        JSONObject j = streamJson(call.state, st, me);
        JSONArray comments = new JSONArray();
        List<State.Comment> list = comments(call.state, st.streamId);
        for (int i = 0; i < Math.min(list.size(), LIST_PAGE); i++) {
            comments.put(commentJson(call.state, list.get(i)));
        }
        j.put("comments", comments);
        reply.put("stream", j);
    }

    /** The stream of one ride (by its recordId). */
    private static void oneStreamByRecord(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = find(call.state, Records.ride(call.state, call.longParam("recordId", 0)).streamId);
        if (st == null) {
            throw new Failure(RET_NOT_FOUND, "The record's stream was deleted");
        }
        reply.put("stream", streamJson(call.state, st, me));
    }

    /** Deletes the caller's own stream with its comments. */
    private static void deleteStream(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        if (st.accountId != me.accountId) {
            throw new Failure(RET_NOT_ALLOWED, "Not the caller's stream");
        }
        call.state.streams.remove(st);
        call.state.comments.removeIf(c -> c.streamId == st.streamId);
        reply.put("streamId", st.streamId);
    }

    private static void sendComment(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Stream st = stream(call);
        State.Comment c = new State.Comment();
        c.commentId = call.state.newId();
        c.streamId = st.streamId;
        c.accountId = me.accountId;
        c.content = call.required("comment");
        c.atlist = call.param("atlist") == null ? "" : call.param("atlist").trim();
        c.time = System.currentTimeMillis();
        call.state.comments.add(c);
        reply.put("comment", commentJson(call.state, c));
        reply.put("commentSize", comments(call.state, st.streamId).size());
    }

    /** The stream's comments, oldest first, by page (from 0). */
    private static void commentsMore(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Stream st = stream(call);
        int page = call.intParam("page", 0);
        List<State.Comment> list = comments(call.state, st.streamId);
        JSONArray comments = new JSONArray();
        int from = page * LIST_PAGE;
        for (int i = from; i < Math.min(list.size(), from + LIST_PAGE); i++) {
            comments.put(commentJson(call.state, list.get(i)));
        }
        reply.put("comments", comments);
        reply.put("more", list.size() > from + LIST_PAGE ? "YES" : "NO");
    }

    /** Deletes a comment the caller wrote or one on the caller's stream. */
    private static void deleteComment(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        long commentId = call.longParam("commentId", -1);
        for (State.Comment c : call.state.comments) {
            if (c.commentId == commentId) {
                State.Stream st = find(call.state, c.streamId);
                if (c.accountId != me.accountId && (st == null || st.accountId != me.accountId)) {
                    throw new Failure(RET_NOT_ALLOWED, "Not the caller's comment");
                }
                call.state.comments.remove(c);
                reply.put("commentId", commentId);
                return;
            }
        }
        throw new Failure(RET_NOT_FOUND, "No such comment: " + commentId);
    }

    /* ---------------------------------------------------------------------------------------- */

    /** A page of the streams that pass the filter, newest first, older than last (any when -1). */
    private static void page(Call call, State.Account me, JSONObject reply, JSONArray streams, long last,
                             Predicate<State.Stream> filter) throws JSONException {
        int n = 0;
        boolean more = false;
        for (State.Stream st : newestFirst(call.state)) {
            if ((last != -1 && st.streamId >= last) || !filter.test(st)) {
                continue;
            }
            if (n == PAGE) {
                more = true;
                break;
            }
            streams.put(streamJson(call.state, st, me));
            n++;
        }
        reply.put("streams", streams);
        reply.put("more", more ? "YES" : "NO");
    }

    private static List<State.Stream> newestFirst(State s) {
        List<State.Stream> list = new ArrayList<>(s.streams);
        list.sort((a, b) -> Long.compare(b.streamId, a.streamId));
        return list;
    }

    /** The ids of the accounts the account follows. */
    static List<Long> followed(State s, long accountId) {
        List<Long> ids = new ArrayList<>();
        for (State.Follow f : s.follows) {
            if (f.fromAccountId == accountId) {
                ids.add(f.toAccountId);
            }
        }
        return ids;
    }

    static State.Stream find(State s, long streamId) {
        for (State.Stream st : s.streams) {
            if (st.streamId == streamId) {
                return st;
            }
        }
        return null;
    }

    /** The stream the request names as "streamId". */
    private static State.Stream stream(Call call) throws Failure {
        long id = call.longParam("streamId", -1);
        State.Stream st = find(call.state, id);
        if (st == null) {
            throw new Failure(RET_NOT_FOUND, "No such stream: " + id);
        }
        return st;
    }

    static List<State.Comment> comments(State s, long streamId) {
        List<State.Comment> list = new ArrayList<>();
        for (State.Comment c : s.comments) {
            if (c.streamId == streamId) {
                list.add(c);
            }
        }
        return list;
    }

    static JSONObject accountJson(State.Account a) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("accountId", a.accountId);
        j.put("nickname", a.nickname);
        j.put("portrait", a.portrait);
        j.put("gender", a.gender);
        j.put("age", a.age);
        j.put("level", a.level);
        return j;
    }

    /** A stream as the app's StreamCreator reads it, seen by the account me. */
    static JSONObject streamJson(State s, State.Stream st, State.Account me) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("streamId", st.streamId);
        State.Account owner = s.accounts.get(st.accountId);
        if (owner != null) {
            j.put("sender", accountJson(owner));
        }
        j.put("time", TIME.format(Instant.ofEpochMilli(st.time)));
        j.put("content", st.content);
        j.put("category", "");
        j.put("clientType", "android");
        j.put("journalId", st.journalId);
        JSONArray albums = new JSONArray();
        for (long photoId : st.photoIds) {
            for (State.Photo p : s.photos) {
                if (p.photoId == photoId) {
                    JSONObject a = new JSONObject();
                    a.put("photoId", p.photoId);
                    a.put("photoUrl", p.photoUrl);
                    a.put("photoPreUrl", p.photoPreUrl);
                    a.put("photoDesc", p.photoDesc);
                    a.put("isTrackMap", "N");
                    a.put("accountId", p.accountId);
                    albums.put(a);
                }
            }
        }
        j.put("albums", albums);
        j.put("albumsAll", albums);
        JSONObject route = new JSONObject();
        route.put("routeId", 0);
        route.put("routeName", "");
        j.put("route", route);
        JSONObject record = new JSONObject();
        record.put("recordId", st.recordId);
        for (State.Ride r : s.rides) {
            if (st.recordId != 0 && r.recordId == st.recordId) {
                record.put("distance", r.distance);
                record.put("duration", r.duration);
                record.put("avgSpeed", r.avgSpeed);
                record.put("maxSpeed", r.maxSpeed);
                record.put("sumHeight", r.climb);
                record.put("sumHeightDistance", r.climbDistance);
                record.put("calories", r.calories);
                record.put("score", r.score);
            }
        }
        j.put("record", record);
        JSONArray kudos = new JSONArray();
        for (long id : st.kudos) {
            State.Account a = s.accounts.get(id);
            if (a != null) {
                kudos.put(accountJson(a));
            }
        }
        j.put("kudos", kudos);
        j.put("kudosSize", String.valueOf(st.kudos.size()));
        j.put("kudosed", st.kudos.contains(me.accountId) ? "Y" : "N");
        j.put("subSize", st.collectors.size());
        j.put("subed", st.collectors.contains(me.accountId) ? "Y" : "N");
        j.put("commentSize", comments(s, st.streamId).size());
        return j;
    }

    private static JSONObject bannerJson(State.Banner b) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("streamId", 0);
        j.put("category", "banner");
        j.put("faceImage", b.faceImage);
        j.put("time", TIME.format(Instant.now()));
        JSONObject link = new JSONObject();
        link.put("action", b.action);
        link.put("url", b.url);
        j.put("linkParam", link);
        return j;
    }

    static JSONObject commentJson(State s, State.Comment c) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("commentId", c.commentId);
        j.put("streamId", c.streamId);
        j.put("content", c.content);
        j.put("time", TIME.format(Instant.ofEpochMilli(c.time)));
        j.put("atlist", c.atlist);
        j.put("albums", new JSONArray());
        State.Stream st = find(s, c.streamId);
        j.put("journalId", st == null ? 0 : st.journalId);
        State.Account a = s.accounts.get(c.accountId);
        if (a != null) {
            j.put("sender", accountJson(a));
        }
        return j;
    }
}
