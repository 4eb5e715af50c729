package cn.cydavex.blackbirdinternational.event.record;

/**
 * EventBus event of the record detail screen; type 0 is the back key.
 */
public class RecordEvent {

    /**
     * Defaults to 0, so an event whose type is never set reads as the back key.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
