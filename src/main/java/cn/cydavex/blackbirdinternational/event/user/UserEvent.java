package cn.cydavex.blackbirdinternational.event.user;

/**
 * EventBus event about the signed-in user; type 1 means the profile changed.
 */
public class UserEvent {

    /**
     * Defaults to 0, which does not signal a profile change.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
