/*
 * Holds the target of a rich message link as an action plus id, title and url, parsed from a JSON
 * object whose key names depend on the action. jsonToLinkParam(object) reads the action and
 * delegates to the two-argument form, which fills only the fields that action uses. The object can
 * be passed between Android components as a Parcelable. It can also be turned back into JSON with
 * fastjson.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息富类型附加字段解析类
 */

public class LinkParam implements Parcelable {
    /**
     * Fields have package access, so classes in this package can read them without the getters.
     */
    String action;
    String id;
    String title;
    String url;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LinkParam{" +
                "action='" + action + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * 转为jsonString
     * @return
     */
    public String toJSONString(){
        // fastjson builds this from the bean's getters, so the JSON property names are action, id,
        // title and url.
        return JSON.toJSONString(this);
    }

    /**
     * json字符串转换为参数
     * @param object
     * @return
     * @throws JSONException
     */
    public static LinkParam jsonToLinkParam(JSONObject object) throws JSONException {
        LinkParam param = new LinkParam();
        if(object!=null){
            String action = "";
            if(object.has("action")){
                param.setAction(object.getString("action"));
                action = object.getString("action");
            }
            // Replaces param with the object the overload builds; the overload sets the action
            // itself.
            param = jsonToLinkParam(object, action);
        }

        return param;
    }

    /**
     *json字符串转换为参数
     * @param object
     * @param action
     * @return
     * @throws JSONException
     */
    public static LinkParam jsonToLinkParam(JSONObject object, String action) throws JSONException {
        LinkParam param = new LinkParam();
        param.setAction(action);
        if(object!=null){
            if("webview".equals(param.getAction())){ //打开浏览器
                if(object.has("url")){
                    param.setUrl(object.getString("url"));
                }else{
                    param.setUrl("");
                }
            }else if("webview-inside".equals(param.getAction())){ //打开浏览器
                if(object.has("url")){
                    param.setUrl(object.getString("url"));
                }else{
                    param.setUrl("");
                }
            }else if("activity".equals(param.getAction())){ //活动
                if(object.has("activityId")){
                    param.setId(object.getString("activityId"));
                }else{
                    param.setId("");
                }
                if(object.has("activityTitle")){
                    param.setTitle(object.getString("activityTitle"));
                }else{
                    param.setTitle("");
                }
            }else if("route".equals(param.getAction())){ //路线
                if(object.has("routeId")){
                    param.setId(object.getString("routeId"));
                }else{
                    param.setId("");
                }
                if(object.has("routeName")){
                    param.setTitle(object.getString("routeName"));
                }else{
                    param.setTitle("");
                }
            }else if("commodity".equals(param.getAction())){ //商品
                if(object.has("commodityId")){
                    param.setId(object.getString("commodityId"));
                }else{
                    param.setId("");
                }
                if(object.has("commodityTitle")){
                    param.setTitle(object.getString("commodityTitle"));
                }else{
                    param.setTitle("");
                }
            }else if("team".equals(param.getAction())){ //行程
                if(object.has("teamId")){
                    param.setId(object.getString("teamId"));
                }else{
                    param.setId("");
                }
                if(object.has("teamName")){
                    param.setTitle(object.getString("teamName"));
                }else{
                    param.setTitle("");
                }
            }else if("journal".equals(param.getAction())){ //足迹
                if(object.has("journalId")){
                    param.setId(object.getString("journalId"));
                }else{
                    param.setId("");
                }
            }else if("segment".equals(param.getAction())){//路段
                if (object.has("segmentId")){
                    param.setId(object.getString("segmentId"));
                } else {
                    param.setId("");
                }

                if (object.has("segmentName")){
                    param.setTitle(object.getString("segmentName"));
                } else {
                    param.setTitle("");
                }
            }
            else if("routeBook".equals(param.getAction())||"routebook".equals(param.getAction())){ //路线扉页
                if(object.has("routebookName")){
                    param.setTitle(object.getString("routebookName"));
                }else{
                    param.setTitle("");
                }
                if(object.has("routebookUrl")){
                    param.setUrl(object.getString("routebookUrl"));
                }else{
                    param.setUrl("");
                }
            }else if("stream".equalsIgnoreCase(param.getAction())){
                if (object.has("streamId")){
                    param.setId(object.getString("streamId"));
                }else{
                    param.setId("");
                }
            }else if ("record".equalsIgnoreCase(param.getAction())){
                if (object.has("recordId")){
                    param.setId(object.getString("recordId"));
                }else{
                    param.setId("");
                }
            }

        }

        return param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    public LinkParam() {
    }

    protected LinkParam(Parcel in) {
        this.action = in.readString();
        this.id = in.readString();
        this.title = in.readString();
        this.url = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild LinkParam objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<LinkParam> CREATOR = new Parcelable.Creator<LinkParam>() {
        @Override
        public LinkParam createFromParcel(Parcel source) {
            return new LinkParam(source);
        }

        @Override
        public LinkParam[] newArray(int size) {
            return new LinkParam[size];
        }
    };
}
