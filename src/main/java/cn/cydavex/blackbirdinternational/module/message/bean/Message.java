/*
 * Represents one chat message with its sender, text, timing and optional link data. It also serves
 * as an item of a multi-type list adapter through getItemType. parseJSON fills it from a server
 * object: Sender is mapped by fastjson, and the linkParam object becomes a RichParam. setMsgType
 * compares a user id with the sender's account id, so it must be called after the sender is set.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息
 *
 */
public class Message  implements Serializable, MultiItemEntity {
    private static final long serialVersionUID = 8398725878572908903L;

    private long messageId;// 消息ID
    private Sender sender;
    private String message;
    private int messageSize;
    private String time;
    private String head;
    private long distance;
    private String direction;
    /**
     * Stays 0 when the JSON has no type key.
     */
    private int type = 0;//消息类型

    private String param;
    private RichParam richParam;
    /**
     * Stays false until setMsgType runs.
     */
    private boolean msgType = false;

    /**
     * parseJSON does not set this. It stays 0 until setItemType is called, and the adapter chooses
     * the layout from it.
     */
    private int itemType;//item type

    /**
     * Requires a non-null sender whose account id parses as a long; otherwise it throws. The flag
     * is true when uid differs from the sender's id: uid 5 with account id "7" gives true, while
     * "5" gives false.
     */
    public void setMsgType(long uid) {
        this.msgType = uid != Long.parseLong(sender.getAccountId());
    }

    public boolean getMsgType() {
        return msgType;
    }

    /**
     * Copies only the keys present. All reads share one try block, so the first failure stops
     * parsing: fields set before it are kept and later ones stay at their defaults. The error is
     * logged and the partly filled message is still returned, so the result is never null.
     */
    public static Message parseJSON(JSONObject msgJson) {
        Message msg = new Message();
        try {
            if (msgJson.has("messageId")) {
                msg.setMessageId(msgJson.getLong("messageId"));
            }
            if (msgJson.has("type")) {
                msg.setType(msgJson.getInt("type"));
            }
            if (msgJson.has("sender")) {
                JSONObject jsonObject = msgJson.getJSONObject("sender");

                // The sender JSON is turned back into a string and mapped onto Sender by fastjson.
                Sender sen = JSON.parseObject(jsonObject.toString(), Sender.class);

                msg.setSender(sen);
            }
            if (msgJson.has("message")) {
                msg.setMessage(msgJson.getString("message"));
            }
            if (msgJson.has("messageSize")) {
                msg.setMessageSize(msgJson.getInt("messageSize"));
            }
            if (msgJson.has("time")) {
                msg.setTime(msgJson.getString("time"));
            }
            if (msgJson.has("param")) {
                msg.setParam(msgJson.getString("param"));
            }

            if (msgJson.has("linkParam")) {
                JSONObject linkParam = msgJson.getJSONObject("linkParam");
                if(linkParam != null){
                    // RichParam does the parsing of the link object; an exception there ends this
                    // try block like a failure on any other field.
                    RichParam rp = RichParam.jsonToRichParam(linkParam);
                    msg.setRichParam(rp);
                }
            }
        } catch (Exception e) {
            LogUtil.e("Message","解析Message出错",e);
        }
        return msg;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(int messageSize) {
        this.messageSize = messageSize;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public RichParam getRichParam() {
        return richParam;
    }

    public void setRichParam(RichParam richParam) {
        this.richParam = richParam;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
