package cn.cydavex.blackbirdinternational.module.home.bean;

/**
 * EventBus event between the home pages and the screens that change what they show. The type says
 * what happened: 0, 1 and 6 refresh the moments, mine and recommended pages, 2 ends a
 * pull-to-refresh, 3 marks the moments as outdated after a ride, 4 reloads the user data, 5 reloads
 * after uploads, 17 and 18 start the bike computer scan tip and the record upload.
 */
public class HomeEvent {

    /**
     * One of the codes in the class comment. Nothing checks the number, so senders and subscribers
     * must agree on it.
     */
    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
