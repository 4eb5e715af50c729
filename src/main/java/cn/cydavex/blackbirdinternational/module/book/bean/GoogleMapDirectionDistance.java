package cn.cydavex.blackbirdinternational.module.book.bean;

/**
 * The distance of a leg or step of a Directions response; "value" is in metres.
 */
public class GoogleMapDirectionDistance {
    /**
     * Whole metres; for example, 12345 is about 12.3 km.
     */
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
