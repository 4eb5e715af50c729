/*
 * Holds the fields of a rich message (action, title, content, image URL and an optional RichExtra)
 * and builds one from a JSON object. jsonToRichParam reads each text key, puts an empty string in
 * place of any that is absent, then passes the extra object to RichExtra together with the action
 * it has already read.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RichParam implements Serializable {
    /**
     * Fixed version id for Java serialization. An instance with extra set only serializes if
     * RichExtra is Serializable too.
     */
    private static final long serialVersionUID = 3041879308181643019L;
    private String action;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * Stays null unless the JSON carries an "extra" key.
     */
    private RichExtra extra;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public RichExtra getExtra() {
        return extra;
    }

    public void setExtra(RichExtra extra) {
        this.extra = extra;
    }

    /**
     * Missing text keys become "" rather than null, so only extra can be left null. A
     * JSONException from an "extra" value that is not an object reaches the caller.
     */
    public static RichParam jsonToRichParam(JSONObject result)throws JSONException{
        RichParam richParam=new RichParam();
        if (result.has("title")){
            richParam.setTitle(result.getString("title"));
        }else {
            richParam.setTitle("");
        }
        if (result.has("content")){
            richParam.setContent(result.getString("content"));
        }else {
            richParam.setContent("");
        }
        if (result.has("imageUrl")){
            richParam.setImageUrl(result.getString("imageUrl"));
        }else {
            richParam.setImageUrl("");
        }
        if (result.has("action")){
            richParam.setAction(result.getString("action"));
        }else {
            richParam.setAction("");
        }
        // Action must already be set here because jsonToRichExtra receives it as its second
        // argument.
        if (result.has("extra")){
            JSONObject jsonObject = result.getJSONObject("extra");
            if (jsonObject!=null){
                richParam.setExtra(RichExtra.jsonToRichExtra(jsonObject,richParam.getAction()));
            }
        }
        return richParam;
    }
}
