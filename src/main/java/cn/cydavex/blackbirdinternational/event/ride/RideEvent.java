package cn.cydavex.blackbirdinternational.event.ride;

/**
 * EventBus event of the ride screen: 1 the back key, 2 a watermark photo.
 */
public class RideEvent {

    /**
     * Defaults to 0, which is neither the back key nor the watermark photo.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
