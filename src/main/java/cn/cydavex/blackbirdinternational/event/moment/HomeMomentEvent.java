package cn.cydavex.blackbirdinternational.event.moment;

import cn.cydavex.blackbirdinternational.module.home.bean.Stream;

/**
 * EventBus event that updates one moment in the list that opened it: the type names that list,
 * the stream carries the new state, and delete tells that the moment was deleted.
 */
public class HomeMomentEvent {

    /**
     * Defaults to 0 when never set.
     */
    private int type;
    private Stream stream;
    /**
     * Defaults to false, so an event counts as an update unless setDelete(true) is called.
     */
    private boolean delete;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
