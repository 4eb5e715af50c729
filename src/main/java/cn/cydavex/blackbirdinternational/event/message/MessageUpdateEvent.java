package cn.cydavex.blackbirdinternational.event.message;

/**
 * EventBus event asking the message screens to reload: 0 after returning from a message screen,
 * 1 when a push message arrived.
 */
public class MessageUpdateEvent {

    /**
     * Defaults to 0, which is the return-from-message-screen case, when never set.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
