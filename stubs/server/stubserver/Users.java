package stubserver;

import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_ALLOWED;
import static stubserver.StubServer.RET_NOT_FOUND;
import static stubserver.StubServer.RET_NO_ACCOUNT;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * People: a person's page (profile, ride totals, medals, album), following and unfollowing, the lists
 * of whom an account follows and who follows it, the user search, the album and its photos, the top
 * picture of the person page, and the feedback of the more page. Also the publishing of a new app
 * version (a back-office function the app never calls; the version check answers from it).
 */
final class Users {

    /** Accounts or photos per page of a list. */
    static final int PAGE_SIZE = 20;
    /** Photos shown on the person page. */
    private static final int PAGE_ALBUM_PREVIEW = 3;

    private Users() {
    }

    static void register() {
        StubServer.on("user_getUserInfoDetail", "getUserInfoDetail", Users::userInfoDetail);
        StubServer.on("user_addFriend", "addFriend", Users::addFriend);
        StubServer.on("user_removeFriend", "removeFriend", Users::removeFriend);
        StubServer.on("user_getFriendOfUser", "getFriendOfUser", Users::friendsOfUser);
        StubServer.on("user_getFollowsOfUser", "getFollowsOfUser", Users::followersOfUser);
        StubServer.on("user_searchUsers", "searchUsers", Users::searchUsers);
        StubServer.on("user_getUserAlbum", "getUserAlbum", Users::userAlbum);
        StubServer.on("stream_deletePhoto", "deletePhoto", Users::deletePhoto);
        StubServer.on("bk_uploadHeadPicture", "uploadHeadPicture", Users::uploadHeadPicture);
        StubServer.on("bk_updateHeadPicture", "updateHeadPicture", Users::updateHeadPicture);
        StubServer.on("bk_sendFeedback_v2", "sendFeedback", Users::sendFeedback);
        StubServer.on("admin_publishRelease", "publishRelease", Users::publishRelease);
    }

    /**
     * The page of the account friendId: its profile, how many follow it ("followCount") and it follows
     * ("friendCount"), whether the caller follows it, its medals (only the distance and climbing ones
     * when isCapMedalOnly is "Y"), its newest photos and its ride totals.
     */
    private static void userInfoDetail(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Account a = account(call, "friendId");
        State s = call.state;
        JSONObject info = Accounts.userJson(s, a);
        info.put("followCount", followers(s, a.accountId).size());
        info.put("friendCount", following(s, a.accountId).size());
        info.put("followed", follows(s, me.accountId, a.accountId));
        JSONArray medals = Honors.medalsOf(s, a.accountId);
        if ("Y".equals(call.param("isCapMedalOnly"))) {
            JSONArray capability = new JSONArray();
            for (int i = 0; i < medals.length(); i++) {
                int type = medals.getJSONObject(i).getInt("medalType");
                if (type == 1 || type == 2) {
                    capability.put(medals.getJSONObject(i));
                }
            }
            medals = capability;
        }
        info.put("medals", medals);
        JSONArray albums = new JSONArray();
        for (State.Photo p : photosOf(s, a.accountId, -1)) {
            if (albums.length() == PAGE_ALBUM_PREVIEW) {
                break;
            }
            albums.put(photoJson(p));
        }
        info.put("albums", albums);
        Records.putTotals(s, a, info);
        reply.put("userInfo", info);
    }

    /** The caller follows friendId. */
    private static void addFriend(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Account a = account(call, "friendId");
        if (a.accountId == me.accountId) {
            throw new Failure(RET_NOT_ALLOWED, "Cannot follow oneself");
        }
        if (follows(call.state, me.accountId, a.accountId)) {
            throw new Failure(RET_NOT_ALLOWED, "Already following " + a.accountId);
        }
        State.Follow f = new State.Follow();
        f.fromAccountId = me.accountId;
        f.toAccountId = a.accountId;
        f.time = System.currentTimeMillis();
        call.state.follows.add(f);
    }

    /** The caller stops following friendId. */
    private static void removeFriend(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        State.Account a = account(call, "friendId");
        if (!call.state.follows.removeIf(f -> f.fromAccountId == me.accountId && f.toAccountId == a.accountId)) {
            throw new Failure(RET_NOT_FOUND, "Not following " + a.accountId);
        }
    }

    /** The accounts that accountId follows, newest first, by page. */
    private static void friendsOfUser(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Account a = account(call, "accountId");
        putPage(call, reply, following(call.state, a.accountId));
    }

    /** The accounts that follow accountId, newest first, by page. */
    private static void followersOfUser(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Account a = account(call, "accountId");
        putPage(call, reply, followers(call.state, a.accountId));
    }

    /** Other accounts whose nickname or user id holds searchString (letter case ignored), by page. */
    private static void searchUsers(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        String text = call.required("searchString").toLowerCase(Locale.ROOT);
        List<State.Account> found = new ArrayList<>();
        for (State.Account a : call.state.accounts.values()) {
            if (a.accountId != me.accountId && (a.nickname.toLowerCase(Locale.ROOT).contains(text)
                    || a.userId.toLowerCase(Locale.ROOT).contains(text))) {
                found.add(a);
            }
        }
        putPage(call, reply, found);
    }

    /** The photos of friendId, newest first, after lastPhotoId (from the newest when it is not above 0). */
    private static void userAlbum(Call call, JSONObject reply) throws Exception {
        call.account();
        State.Account a = account(call, "friendId");
        List<State.Photo> photos = photosOf(call.state, a.accountId, call.longParam("lastPhotoId", -1));
        JSONArray album = new JSONArray();
        for (int i = 0; i < photos.size() && i < PAGE_SIZE; i++) {
            album.put(photoJson(photos.get(i)));
        }
        reply.put("userAlbum", album);
        reply.put("more", photos.size() > PAGE_SIZE ? "YES" : "NO");
    }

    /** Deletes one of the caller's photos, from its album and its stream. */
    private static void deletePhoto(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        long photoId = call.longParam("photoId", -1);
        for (State.Photo p : call.state.photos) {
            if (p.photoId == photoId) {
                if (p.accountId != me.accountId) {
                    throw new Failure(RET_NOT_ALLOWED, "Not the caller's photo: " + photoId);
                }
                call.state.photos.remove(p);
                for (State.Stream st : call.state.streams) {
                    st.photoIds.remove(photoId);
                }
                return;
            }
        }
        throw new Failure(RET_NOT_FOUND, "No photo " + photoId);
    }

    /** Keeps the picture sent as "Image" and answers its address as "imagePath". */
    private static void uploadHeadPicture(Call call, JSONObject reply) throws Exception {
        call.account();
        StubServer.Upload image = call.file("Image");
        reply.put("imagePath", StubServer.url(call.state.store("head", image.fileName, image.data)));
    }

    /** Makes the address the top picture of the caller's page. */
    private static void updateHeadPicture(Call call, JSONObject reply) throws Exception {
        call.account().headPicture = call.required("headPicture");
    }

    /** Keeps the caller's feedback: its text and the addresses of its pictures; one of them is needed. */
    private static void sendFeedback(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        String text = call.param("feedback") == null ? "" : call.param("feedback").trim();
        String images = call.param("images") == null ? "" : call.param("images").trim();
        if (text.isEmpty() && images.isEmpty()) {
            throw new Failure(RET_BAD_PARAM, "Empty feedback");
        }
        State.Feedback f = new State.Feedback();
        f.accountId = me.accountId;
        f.text = text;
        f.images = images;
        f.time = System.currentTimeMillis();
        call.state.feedbacks.add(f);
        reply.put("feedbackNumber", call.state.feedbacks.size());
    }

    /**
     * Publishes a new app version: its package (the request body's file "apk") is served under the
     * answered "url"; "forced" is "Y" when the older versions must update.
     */
    private static void publishRelease(Call call, JSONObject reply) throws Exception {
        State.Release r = new State.Release();
        r.version = call.required("version");
        StubServer.Upload apk = call.file("apk");
        r.url = StubServer.url(call.state.store("release", apk.fileName, apk.data));
        r.feature = call.param("feature");
        r.forced = "Y".equals(call.param("forced"));
        call.state.releases.add(r);
        reply.put("url", r.url);
    }

    private static State.Account account(Call call, String param) throws Failure {
        long id = call.longParam(param, -1);
        State.Account a = call.state.accounts.get(id);
        if (a == null) {
            throw new Failure(RET_NO_ACCOUNT, "No account " + id);
        }
        return a;
    }

    static boolean follows(State s, long from, long to) {
        for (State.Follow f : s.follows) {
            if (f.fromAccountId == from && f.toAccountId == to) {
                return true;
            }
        }
        return false;
    }

    /** The accounts that accountId follows, the newest follow first. */
    static List<State.Account> following(State s, long accountId) {
        List<State.Account> list = new ArrayList<>();
        for (int i = s.follows.size() - 1; i >= 0; i--) {
            State.Follow f = s.follows.get(i);
            if (f.fromAccountId == accountId && s.accounts.containsKey(f.toAccountId)) {
                list.add(s.accounts.get(f.toAccountId));
            }
        }
        return list;
    }

    /** The accounts that follow accountId, the newest follow first. */
    static List<State.Account> followers(State s, long accountId) {
        List<State.Account> list = new ArrayList<>();
        for (int i = s.follows.size() - 1; i >= 0; i--) {
            State.Follow f = s.follows.get(i);
            if (f.toAccountId == accountId && s.accounts.containsKey(f.fromAccountId)) {
                list.add(s.accounts.get(f.fromAccountId));
            }
        }
        return list;
    }

    /** The account's photos, newest first, those before the photo afterId when it is above 0. */
    private static List<State.Photo> photosOf(State s, long accountId, long afterId) {
        List<State.Photo> list = new ArrayList<>();
        boolean after = afterId <= 0;
        for (int i = s.photos.size() - 1; i >= 0; i--) {
            State.Photo p = s.photos.get(i);
            if (p.accountId != accountId) {
                continue;
            }
            if (after) {
                list.add(p);
            } else if (p.photoId == afterId) {
                after = true;
            }
        }
        return list;
    }

    /** Page "page" (from 0) of the accounts as "accounts", with "more" YES or NO. */
    private static void putPage(Call call, JSONObject reply, List<State.Account> all) throws Exception {
        int page = call.intParam("page", 0);
        JSONArray accounts = new JSONArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            accounts.put(personJson(call.state, all.get(i)));
        }
        reply.put("accounts", accounts);
        reply.put("more", all.size() > (page + 1) * PAGE_SIZE ? "YES" : "NO");
    }

    /** An account as the lists show it (the app's Kudos and UserInfo). */
    private static JSONObject personJson(State s, State.Account a) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("accountId", a.accountId);
        j.put("nickname", a.nickname);
        j.put("portrait", a.portrait);
        j.put("gender", a.gender);
        j.put("age", a.age);
        j.put("level", a.level);
        State.City city = s.city(a.cityId);
        JSONObject c = new JSONObject();
        c.put("cityId", a.cityId);
        c.put("cityName", city == null ? "" : city.chName);
        j.put("city", c);
        return j;
    }

    private static JSONObject photoJson(State.Photo p) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("photoId", p.photoId);
        j.put("accountId", p.accountId);
        j.put("photoUrl", p.photoUrl);
        j.put("photoPreUrl", p.photoPreUrl);
        j.put("photoDesc", p.photoDesc);
        j.put("isTrackMap", "N");
        return j;
    }
}
