package cn.cydavex.blackbirdinternational.presenter.more.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last shared position of a team member. Distance and heading are relative to the viewer and
 * are filled in by the screen, not parsed. Serializable because it is passed in a Bundle.
 */
public class UserLocation implements Serializable {

    /**
     * Fixed so that the serialized form keeps its identity across compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 4301875527793206619L;

    private String nickname;
    private double lat;
    private double lng;
    /**
     * Distance to the viewer in metres.
     */
    private long distance;
    /**
     * Compass direction from the viewer, e.g. "NE" ("Z" when within 10 m).
     */
    private String heading;

    /**
     * Reads "nickname", "lat" and "lng"; a missing lat or lng throws.
     */
    public static UserLocation parseJSON(JSONObject jsonObject) throws JSONException {
        UserLocation location = new UserLocation();
        if (jsonObject.has("nickname")) {
            location.nickname = jsonObject.getString("nickname");
        }
        // A value that cannot be read as a number throws, and no location is returned.
        location.lat = jsonObject.getDouble("lat");
        location.lng = jsonObject.getDouble("lng");
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getDistance() {
        return distance;
    }

    /**
     * Metres; set by the screen after parsing, since the server does not send it.
     */
    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }
}
