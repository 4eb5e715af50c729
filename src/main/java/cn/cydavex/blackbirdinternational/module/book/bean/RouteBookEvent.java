package cn.cydavex.blackbirdinternational.module.book.bean;

/**
 * EventBus event that makes the route book lists reload: 0 a local book was deleted, 1 a book was
 * created, 2 a book got its server id.
 */
public class RouteBookEvent {
    /**
     * Defaults to 0, which is the local-delete case, when never set.
     */
    private int event;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
