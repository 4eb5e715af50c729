package cn.cydavex.blackbirdinternational.module.message.bean;

import java.io.Serializable;

/**
 * The sender of a message. Mapped by fastjson from the message's "sender" object, so the property
 * names are the JSON keys; all values are kept as text.
 */
public class Sender implements Serializable {

    /**
     * Fixed so that Java serialization keeps reading older serialized senders while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -6064563218416632377L;

    private String accountId;
    /**
     * Text as received, not a number; a reader that needs a number parses it itself.
     */
    private String age;
    private String gender;
    private String nickname;
    private String portrait;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
