package cn.cydavex.blackbirdinternational.event.moment;

/**
 * EventBus event that shows (type 1) or hides (type 0) the new-content mark on a home tab.
 */
public class HomeMomentTabSign {

    private int index;
    /**
     * Defaults to 0, so an event whose type is never set hides the mark.
     */
    private int type;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
