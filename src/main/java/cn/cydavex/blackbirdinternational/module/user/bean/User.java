/*
 * Holds one account's data. It can be built from a server object by the JSONObject constructor or
 * filled field by field through setters. As a LitePal model it can be saved as a database row, and
 * as a Serializable it can be written whole. The constructor reads each key only when present, so
 * a partial object, such as a message sender's, keeps 0, false or null in the fields its JSON
 * lacks. Medals and albums exist only as lists parsed from JSON.
 */
package cn.cydavex.blackbirdinternational.module.user.bean;

import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

/**
 * The signed-in account, stored as the single User row with LitePal (client token after setClient,
 * profile after login), and also the plain holder for other people's accounts built from server
 * JSON (senders, forwarders, segment hosts, profile pages).
 * Serializable because SegmentTop writes its user with writeSerializable.
 */
public class User extends LitePalSupport implements Serializable {

    /**
     * Fixes the serialized form's class version; serialized users written with a different value
     * cannot be read back.
     */
    private static final long serialVersionUID = 5246376893504710351L;

    /**
     * Filled from the "accountId" key; the field name differs in case from that key.
     */
    private long accountid;
    /**
     * Set only through its setter. Like refreshToken, expireTime and loginTime, it has no getter
     * here and no JSON key fills it.
     */
    private long clientid;
    private String token;
    private String refreshToken;
    private String expireTime;
    private String online;
    private String loginTime;
    /**
     * The account's user id (the "userId" key of the server), used as the login name.
     */
    private String username;
    private String password;
    private String email;
    private String nickname;
    private String portrait;
    private String headPicture;
    private String signature;
    private String gender;
    /**
     * Numeric fields stay 0 when their key is absent, so 0 cannot be told apart from a missing
     * value.
     */
    private int age;
    private int weight;
    /**
     * Read from the nested "city" object only; a top-level "cityId" key is ignored.
     */
    private int cityId;
    private String cityName;
    private int credit;
    private int scope;
    private String mem;
    private int level;
    /**
     * Read with getString from the plural "tags" key.
     */
    private String tag;
    private int followCount;
    private int friendCount;
    private boolean followed;
    /**
     * Medals and album of a profile page; only filled from JSON, never stored or serialized
     * (Honor is not Serializable).
     */
    private transient List<Honor> honors;
    private transient List<Album> albums;

    /**
     * Leaves every field at its default for the setters to fill.
     */
    public User() {
    }

    /**
     * Builds an account from one server object. Keys that are absent leave the field at its
     * default; the city comes from the nested "city" object and the tag from "tags".
     */
    public User(JSONObject json) throws JSONException {
        // getLong, getInt and getBoolean throw JSONException when a present key holds a value they
        // cannot coerce. One bad field therefore aborts the whole object.
        if (json.has("accountId")) {
            accountid = json.getLong("accountId");
        }
        // The login name comes from "userId"; no "username" key is read.
        if (json.has("userId")) {
            username = json.getString("userId");
        }
        if (json.has("password")) {
            password = json.getString("password");
        }
        if (json.has("email")) {
            email = json.getString("email");
        }
        if (json.has("nickname")) {
            nickname = json.getString("nickname");
        }
        if (json.has("portrait")) {
            portrait = json.getString("portrait");
        }
        if (json.has("headPicture")) {
            headPicture = json.getString("headPicture");
        }
        if (json.has("signature")) {
            signature = json.getString("signature");
        }
        if (json.has("gender")) {
            gender = json.getString("gender");
        }
        if (json.has("age")) {
            age = json.getInt("age");
        }
        if (json.has("weight")) {
            weight = json.getInt("weight");
        }
        // If "city" is present but not an object, for example JSON null, getJSONObject throws and
        // construction fails.
        if (json.has("city")) {
            JSONObject city = json.getJSONObject("city");
            if (city.has("cityId")) {
                cityId = city.getInt("cityId");
            }
            if (city.has("cityName")) {
                cityName = city.getString("cityName");
            }
        }
        if (json.has("credit")) {
            credit = json.getInt("credit");
        }
        if (json.has("scope")) {
            scope = json.getInt("scope");
        }
        if (json.has("mem")) {
            mem = json.getString("mem");
        }
        if (json.has("online")) {
            online = json.getString("online");
        }
        if (json.has("level")) {
            level = json.getInt("level");
        }
        if (json.has("tags")) {
            tag = json.getString("tags");
        }
        if (json.has("followCount")) {
            followCount = json.getInt("followCount");
        }
        if (json.has("friendCount")) {
            friendCount = json.getInt("friendCount");
        }
        if (json.has("followed")) {
            followed = json.getBoolean("followed");
        }
        // A present "medals" key always yields a list, empty for an empty array. Without the key,
        // honors stays null.
        if (json.has("medals")) {
            JSONArray array = json.getJSONArray("medals");
            honors = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                honors.add(Honor.jsonToHonor(array.getJSONObject(i)));
            }
        }
        if (json.has("albums")) {
            JSONArray array = json.getJSONArray("albums");
            albums = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Album.parseAlbum may throw any exception. A JSONException passes through
                // unchanged, and anything else is wrapped in one, so the constructor only ever
                // throws JSONException. For example, a failing third album ends the loop and no
                // User is returned.
                try {
                    albums.add(Album.parseAlbum(array.getJSONObject(i)));
                } catch (JSONException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JSONException(e.toString());
                }
            }
        }
    }

    public long getAccountid() {
        return accountid;
    }

    public void setAccountid(long accountid) {
        this.accountid = accountid;
    }

    /**
     * Write-only here: this class has no getter for clientid.
     */
    public void setClientid(long clientid) {
        this.clientid = clientid;
    }

    /**
     * Null for users built from JSON, since the constructor reads no token key.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * 0 when the JSON had no "city" object or that object had no "cityId".
     */
    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * Read from JSON and settable, but this class has no getter for it.
     */
    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getMem() {
        return mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only the JSON constructor fills followCount and friendCount; neither has a setter.
     */
    public int getFollowCount() {
        return followCount;
    }

    public int getFriendCount() {
        return friendCount;
    }

    /**
     * false when the JSON had no "followed" key.
     */
    public boolean isFollowed() {
        return followed;
    }

    /**
     * Null unless the JSON held "medals".
     */
    public List<Honor> getHonors() {
        return honors;
    }

    /**
     * Null unless the JSON held "albums". The field itself is returned, so a caller's changes to
     * the list change this user.
     */
    public List<Album> getAlbums() {
        return albums;
    }
}
