package cn.cydavex.blackbirdinternational.module.message.bean;

/**
 * 消息类型
 * <br/>
 * 0 - PlainText  纯文本 <br/>
 * 1 - Info <br/>
 * 10 - AtStream <br/>
 * 11 - RefStream <br/>
 * 20 - Push <br/>
 * 30 - Feedback <br/>
 * 40 - Report <br/>
 * 50 - RequestPush <br/>
 * 60 - Activity <br/>
 * 70 - Team <br/>
 * 80 - Group <br/>
 * 100 - System <br/>
 *
 */
public enum MessageType {

    NORMAL(0),
    INFO(1),
    AT_STREAM(10),
    REF_STREAM(11),
    PUSH_STREAM(20),
    FEEDBACK(30),
    REPORT(40),
    REQUEST_PUSH(50),
    ACTIVITY(60),
    TEAM(70),
    GROUP(80),
    SYSTEM(100);

    private int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
