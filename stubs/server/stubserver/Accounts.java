package stubserver;

import static stubserver.StubServer.RET_BAD_CODE;
import static stubserver.StubServer.RET_BAD_PARAM;
import static stubserver.StubServer.RET_NOT_FOUND;
import static stubserver.StubServer.RET_NO_ACCOUNT;
import static stubserver.StubServer.RET_TAKEN;
import static stubserver.StubServer.RET_WRONG_PASSWORD;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Clients, accounts and profiles: the functions of the start, login, sign-up, reset-password and
 * log-out screens, the profile reads and edits, the city look-ups, the push token and the version check.
 */
final class Accounts {

    /** How far from a city a point may be and still be placed in it. */
    private static final double CITY_RADIUS_KM = 200;

    private Accounts() {
    }

    static void register() {
        StubServer.on("bk_setClient", "setClient", Accounts::setClient);
        StubServer.on("bk_login", "login", Accounts::login);
        StubServer.on("user_registerExt", "registerExt", Accounts::registerExt);
        StubServer.on("bk_getCityJSONByIP", "getCityJSONByIp", Accounts::cityByIp);
        StubServer.on("bk_getCityByLatLng", "getCityByLatLng", Accounts::cityByLatLng);
        StubServer.on("user_sendVerifyCodeMail", "sendVerifyCodeMail", Accounts::sendVerifyCodeMail);
        StubServer.on("bk_checkUserId", "checkUserId", Accounts::checkUserId);
        StubServer.on("bk_registerEmail", "registerEmail", Accounts::registerEmail);
        StubServer.on("user_updateUserProfile", "updateUserProfile", Accounts::updateUserProfile);
        StubServer.on("user_resetUserCity", "resetUserCity", Accounts::resetUserCity);
        StubServer.on("user_resetPasswordWithEmail", "resetPasswordWithEmail", Accounts::resetPassword);
        StubServer.on("bk_logOff", "logOff", Accounts::logOff);
        StubServer.on("bk_getUserInfo", "getUserInfo", Accounts::getUserInfo);
        StubServer.on("bk_setDeviceToken", "setDeviceToken", Accounts::setDeviceToken);
        StubServer.on("bk_checkVersion", "checkVersion", Accounts::checkVersion);
        StubServer.on("bk_uploadPortrait", "uploadPortrait", Accounts::uploadPortrait);
        StubServer.on("user_connectStrava", "connectStrava", Accounts::connectStrava);
        StubServer.on("user_checkConnectStrava", "checkConnectStrava", Accounts::checkConnectStrava);
    }

    /**
     * Where Strava's authorization page sends the user who allowed the app: the account the app named
     * ("state") is connected, with a new access token for the code Strava gives.
     */
    private static void connectStrava(Call call, JSONObject reply) throws Exception {
        call.required("code");
        State.Account a = call.state.accounts.get(call.longParam("state", 0));
        if (a == null) {
            throw new Failure(RET_NO_ACCOUNT, "No such account");
        }
        a.stravaToken = call.state.randomHex(20);
    }

    /** The caller's Strava connection ("connectStravaInfo" with its "accessToken"); none is an error. */
    private static void checkConnectStrava(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        if (a.stravaToken == null) {
            throw new Failure(RET_NOT_FOUND, "Not connected to Strava");
        }
        reply.put("connectStravaInfo", new JSONObject().put("accessToken", a.stravaToken));
    }

    /** A new client (one install) with its token; nothing logged in on it yet. */
    private static void setClient(Call call, JSONObject reply) throws JSONException {
        State s = call.state;
        State.Client c = new State.Client();
        c.clientId = s.newId();
        c.token = s.randomHex(16);
        c.refreshToken = s.randomHex(16);
        c.imei = call.param("imei");
        c.systemInfo = call.param("systemInfo");
        c.channel = call.param("channel");
        c.version = call.param("v");
        s.clients.put(c.token, c);
        JSONObject token = new JSONObject();
        token.put("clientId", c.clientId);
        token.put("token", c.token);
        token.put("refreshToken", c.refreshToken);
        token.put("expireTime", State.TOKEN_LIFETIME_SECONDS);
        reply.put("token", token);
    }

    /** Logs the client in with the account's user id or e-mail and its password. */
    private static void login(Call call, JSONObject reply) throws Exception {
        State.Client c = call.client();
        String name = call.required("userId");
        String password = call.required("password");
        State.Account a = call.state.accountByName(name);
        if (a == null) {
            throw new Failure(RET_NO_ACCOUNT, "No account " + name);
        }
        if (!State.passwordMatches(a, password)) {
            throw new Failure(RET_WRONG_PASSWORD, "Wrong password");
        }
        c.accountId = a.accountId;
        reply.put("user", userJson(call.state, a));
    }

    /**
     * Logs the client in with an outside sign-in (extType, e.g. "facebook"), making the account on the
     * first sign-in. The outside service can't be asked here, so its token is taken as sent.
     */
    private static void registerExt(Call call, JSONObject reply) throws Exception {
        State.Client c = call.client();
        String extType = call.required("extType");
        String extId = call.required("extId");
        call.required("extToken");
        State s = call.state;
        State.Account a = s.accountByExt(extType, extId);
        if (a == null) {
            a = new State.Account();
            a.accountId = s.newId();
            a.extType = extType;
            a.extId = extId;
            a.userId = extType + "_" + extId;
            String nickname = call.param("nickname");
            a.nickname = nickname == null ? "" : nickname.trim();
            s.accounts.put(a.accountId, a);
        }
        c.accountId = a.accountId;
        reply.put("user", userJson(s, a));
    }

    private static void cityByIp(Call call, JSONObject reply) throws Exception {
        call.client();
        State.City city = call.state.cityOfAddress(call.from);
        if (city == null) {
            throw new Failure(RET_NOT_FOUND, "No city known for " + call.from);
        }
        reply.put("cityInfo", cityInfoJson(city));
    }

    private static void cityByLatLng(Call call, JSONObject reply) throws Exception {
        call.client();
        reply.put("city", cityInfoJson(nearestCity(call)));
    }

    /** Sets the logged-in account's city to the one at the point. */
    private static void resetUserCity(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        State.City city = nearestCity(call);
        a.cityId = city.cityId;
        reply.put("cityId", city.cityId);
        reply.put("cityName", city.chName);
    }

    private static State.City nearestCity(Call call) throws Failure {
        double lat = call.doubleParam("lat");
        double lng = call.doubleParam("lng");
        State.City city = call.state.nearestCity(lat, lng, CITY_RADIUS_KM);
        if (city == null) {
            throw new Failure(RET_NOT_FOUND, "No city near " + lat + "," + lng);
        }
        return city;
    }

    /** Mails a new verification code to the address (see StubServer.mailedCode). */
    private static void sendVerifyCodeMail(Call call, JSONObject reply) throws Exception {
        call.client();
        String email = email(call, "email");
        State s = call.state;
        s.mails.add(new State.Mail(email, s.newCode(), System.currentTimeMillis()));
    }

    /** Whether the address may be registered: not taken, and the code is the one mailed to it. */
    private static void checkUserId(Call call, JSONObject reply) throws Exception {
        call.client();
        String email = email(call, "userId");
        checkFreeAndCode(call, email, call.required("verifyCode"));
    }

    /** Makes the e-mail account with its profile and logs the client in on it. */
    private static void registerEmail(Call call, JSONObject reply) throws Exception {
        State.Client c = call.client();
        String email = email(call, "email");
        String password = call.required("password");
        checkFreeAndCode(call, email, call.required("verifyCode"));
        State s = call.state;
        State.Account a = new State.Account();
        a.accountId = s.newId();
        a.userId = email;
        a.email = email;
        s.setPassword(a, password);
        applyProfile(call, a);
        s.accounts.put(a.accountId, a);
        s.consumeCodes(email);
        c.accountId = a.accountId;
        reply.put("user", userJson(s, a));
    }

    /** Sets the profile fields the request sends on the logged-in account. */
    private static void updateUserProfile(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        applyProfile(call, a);
        reply.put("user", userJson(call.state, a));
    }

    private static void resetPassword(Call call, JSONObject reply) throws Exception {
        call.client();
        String email = email(call, "email");
        String code = call.required("verifyCode");
        String password = call.required("password");
        State s = call.state;
        State.Account a = s.accountByName(email);
        if (a == null || !email.equalsIgnoreCase(a.email)) {
            throw new Failure(RET_NO_ACCOUNT, "No account " + email);
        }
        if (!s.codeMatches(email, code)) {
            throw new Failure(RET_BAD_CODE, "Wrong verification code");
        }
        s.setPassword(a, password);
        s.consumeCodes(email);
    }

    /**
     * Keeps the picture sent as "Image" and answers its address as "imagePath"; it becomes the portrait
     * of the account logged in on the client (before sign-up, the client sends it with registerEmail).
     */
    private static void uploadPortrait(Call call, JSONObject reply) throws Exception {
        State.Client c = call.client();
        StubServer.Upload image = call.file("Image");
        String imagePath = StubServer.url(call.state.store("portrait", image.fileName, image.data));
        State.Account a = call.state.accounts.get(c.accountId);
        if (a != null) {
            a.portrait = imagePath;
        }
        reply.put("imagePath", imagePath);
    }

    /** Logs the client out; its token stays valid for a new login. */
    private static void logOff(Call call, JSONObject reply) throws Exception {
        call.client().accountId = 0;
    }

    /** The profile and ride totals of the account friendId (the caller's own when absent). */
    private static void getUserInfo(Call call, JSONObject reply) throws Exception {
        State.Account me = call.account();
        long friendId = call.longParam("friendId", me.accountId);
        State.Account a = call.state.accounts.get(friendId);
        if (a == null) {
            throw new Failure(RET_NO_ACCOUNT, "No account " + friendId);
        }
        JSONObject info = userJson(call.state, a);
        info.put("isUserIdResetEnable", a.userIdReset ? "N" : "Y");
        Records.putTotals(call.state, a, info);
        reply.put("userInfo", info);
    }

    /** Keeps the push token of the client. */
    private static void setDeviceToken(Call call, JSONObject reply) throws Exception {
        call.client().deviceToken = call.required("code");
    }

    /**
     * Compares the app's version v with the newest release: ret 1 when the app is current, else ret 2
     * (update offered) or 3 (a newer release is forced) with its url, version and features.
     */
    private static void checkVersion(Call call, JSONObject reply) throws Exception {
        String v = call.required("v");
        State.Release newest = null;
        boolean forced = false;
        for (State.Release r : call.state.releases) {
            if (compareVersions(r.version, v) > 0) {
                forced |= r.forced;
                if (newest == null || compareVersions(r.version, newest.version) > 0) {
                    newest = r;
                }
            }
        }
        if (newest == null) {
            reply.put("ret", 1);
            reply.put("url", "");
            reply.put("currentVersion", v);
        } else {
            reply.put("ret", forced ? 3 : 2);
            reply.put("url", newest.url);
            reply.put("currentVersion", newest.version);
            reply.put("feature", newest.feature == null ? "" : newest.feature);
        }
    }

    /** Compares dotted version texts number by number ("1.10" is after "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The parameter as an e-mail address. */
    private static String email(Call call, String name) throws Failure {
        String email = call.required(name);
        if (!email.contains("@")) {
            throw new Failure(RET_BAD_PARAM, "Not an e-mail address: " + email);
        }
        return email;
    }

    private static void checkFreeAndCode(Call call, String email, String code) throws Failure {
        if (call.state.accountByName(email) != null) {
            throw new Failure(RET_TAKEN, "Already registered: " + email);
        }
        if (!call.state.codeMatches(email, code)) {
            throw new Failure(RET_BAD_CODE, "Wrong verification code");
        }
    }

    /** Sets the profile fields present in the request. */
    private static void applyProfile(Call call, State.Account a) throws Failure {
        String nickname = call.param("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new Failure(RET_BAD_PARAM, "Empty nickname");
            }
            a.nickname = nickname.trim();
        }
        if (call.param("signature") != null) {
            a.signature = call.param("signature");
        }
        if (call.param("portrait") != null) {
            a.portrait = call.param("portrait");
        }
        if (call.param("mem") != null) {
            a.mem = call.param("mem");
        }
        String gender = call.param("gender");
        if (gender != null) {
            if (!"0".equals(gender) && !"1".equals(gender)) {
                throw new Failure(RET_BAD_PARAM, "Gender is 0 or 1: " + gender);
            }
            a.gender = gender;
        }
        a.age = call.intParam("age", a.age);
        a.weight = call.intParam("weight", a.weight);
        int cityId = call.intParam("cityId", a.cityId);
        if (cityId != a.cityId && call.state.city(cityId) == null) {
            throw new Failure(RET_BAD_PARAM, "No city " + cityId);
        }
        a.cityId = cityId;
    }

    /** An account as the app's User(JSONObject) and the login presenters read it. */
    static JSONObject userJson(State s, State.Account a) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("accountId", a.accountId);
        j.put("userId", a.userId);
        j.put("email", a.email);
        j.put("nickname", a.nickname);
        j.put("portrait", a.portrait);
        j.put("headPicture", a.headPicture);
        j.put("signature", a.signature);
        j.put("gender", a.gender);
        j.put("age", a.age);
        j.put("weight", a.weight);
        State.City city = s.city(a.cityId);
        JSONObject c = new JSONObject();
        c.put("cityId", a.cityId);
        c.put("cityName", city == null ? "" : city.chName);
        j.put("city", c);
        j.put("credit", a.credit);
        j.put("scope", a.scope);
        j.put("mem", a.mem);
        j.put("level", a.level);
        j.put("online", s.isOnline(a.accountId) ? "online" : "offline");
        return j;
    }

    private static JSONObject cityInfoJson(State.City city) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("cityId", city.cityId);
        j.put("chName", city.chName);
        return j;
    }
}
