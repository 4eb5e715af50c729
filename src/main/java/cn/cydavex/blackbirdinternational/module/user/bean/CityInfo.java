package cn.cydavex.blackbirdinternational.module.user.bean;

/**
 * The city found for the user's position, mapped by fastjson from the server's "city" object, so
 * the property names are the JSON keys.
 */
public class CityInfo {

    /**
     * fastjson matches keys through the getters and setters, so renaming a pair changes the key it
     * reads.
     */
    private long cityId;
    private String chName;

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }
}
