package cn.cydavex.blackbirdinternational.base;

/**
 * One request parameter: its name and its value.
 */
public class RequestParameter {

    private String name;
    private String value;

    /**
     * Both parts are stored exactly as given, with no check for null or empty text.
     */
    public RequestParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
