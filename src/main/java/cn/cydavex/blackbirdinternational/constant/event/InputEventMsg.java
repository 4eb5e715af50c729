package cn.cydavex.blackbirdinternational.constant.event;

/**
 * EventBus event about text input; status 0 asks the screen to hide the soft keyboard.
 */
public class InputEventMsg {

    /**
     * Defaults to 0, so an event whose status is never set already asks to hide the keyboard.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
