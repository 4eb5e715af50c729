package cn.cydavex.blackbirdinternational.module.book.bean;

/**
 * The duration of a leg or step of a Directions response; "value" is in seconds.
 */
public class GoogleMapDirectionDuration {
    /**
     * Whole seconds; for example, 3600 is one hour.
     */
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
