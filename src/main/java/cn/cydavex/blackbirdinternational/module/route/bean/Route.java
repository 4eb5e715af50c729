package cn.cydavex.blackbirdinternational.module.route.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The route a moment was ridden on. Serializable because it travels inside a Stream.
 */
public class Route implements Serializable {

    /**
     * Fixed, so serialized Streams still read back after compatible changes to this class.
     */
    private static final long serialVersionUID = 2783560240312468114L;

    private int routeId;
    private String routeName;

    /**
     * Keys that are absent leave the field at its default.
     */
    public static Route parseFramJSON(JSONObject jsonObject) throws Exception {
        // A routeId that is not a number makes getInt throw; an absent one stays 0.
        Route route = new Route();
        if (jsonObject.has("routeId")) {
            route.routeId = jsonObject.getInt("routeId");
        }
        if (jsonObject.has("routeName")) {
            route.routeName = jsonObject.getString("routeName");
        }
        return route;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }
}
