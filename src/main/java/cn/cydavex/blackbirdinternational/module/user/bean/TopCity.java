/*
 * Serializable city ID and name pair with Lombok-generated accessors. init reads both values from
 * JSON and turns a missing key into an empty string.
 */
package cn.cydavex.blackbirdinternational.module.user.bean;

import java.io.Serializable;

import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TopCity implements Serializable {
    private static final long serialVersionUID = -1848265176741280375L;
    private String cityId;
    private String cityName;

    @Override
    public String toString() {
        // Fields that were never set print as the word null inside the quotes.
        return "TopCity{cityId='" + cityId + "', cityName='" + cityName + "'}";
    }

    public static TopCity init(JSONObject data) {
        TopCity myCity = new TopCity();
        // If reading cityId fails, cityName is never reached, so both fields stay null rather than
        // empty.
        try {
            if (data.has("cityId")) {
                myCity.setCityId(data.getString("cityId"));
            } else {
                myCity.setCityId("");
            }

            if (data.has("cityName")) {
                myCity.setCityName(data.getString("cityName"));
            } else {
                myCity.setCityName("");
            }

        } catch (Exception e) {
            // keep whatever fields were parsed before the failure
        }
        return myCity;
    }
}
