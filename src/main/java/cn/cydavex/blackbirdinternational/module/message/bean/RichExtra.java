/*
 * Holds the id, title and url of a rich message's extra data and builds them from a JSON object
 * according to a type string. jsonToRichExtra picks one branch by an exact, case-sensitive match
 * on type. Unmatched types and "image" return an object with all fields null. It is Serializable
 * with a fixed serialVersionUID.
 */
package cn.cydavex.blackbirdinternational.module.message.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RichExtra implements Serializable {

    private static final long serialVersionUID = -1695800939657769918L;
    private String id;
    private String title;
    private String url;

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

    /**
     * object must be non-null for every recognized type except "image", since those branches call
     * object.has. For id-and-title types a missing key becomes "". For example, type "team" with
     * {"teamId":"3"} gives id "3", title "" and url null.
     */
    public static RichExtra jsonToRichExtra(JSONObject object, String type) throws JSONException {
        RichExtra rextra = new RichExtra();
        // image carries no extra fields, so nothing is read and object is not touched.
        if ("image".equals(type)) {
        } else if ("webview".equals(type)) { //打开浏览器
            // Unlike the id and title branches, a missing url here leaves url null instead of "".
            if (object.has("url")) {
                rextra.setUrl(object.getString("url"));
            }
        }else if("webview-inside".equals(type)){ //打开浏览器
            if(object.has("url")){
                rextra.setUrl(object.getString("url"));
            }
        } else if ("activity".equals(type)) { //活动
            if (object.has("activityId")) {
                rextra.setId(object.getString("activityId"));
            } else {
                rextra.setId("");
            }

            if (object.has("activityTitle")) {
                rextra.setTitle(object.getString("activityTitle"));
            } else {
                rextra.setTitle("");
            }
        } else if ("route".equals(type)) { //路线
            if (object.has("routeId")) {
                rextra.setId(object.getString("routeId"));
            } else {
                rextra.setId("");
            }

            if (object.has("routeName")) {
                rextra.setTitle(object.getString("routeName"));
            } else {
                rextra.setTitle("");
            }
        } else if ("routeBook".equals(type)) { //路线扉页
            // Reads the keys routeBookName and routeBookUrl with a capital B.
            if (object.has("routeBookName")) {
                rextra.setTitle(object.getString("routeBookName"));
            } else {
                rextra.setTitle("");
            }

            if (object.has("routeBookUrl")) {
                rextra.setUrl(object.getString("routeBookUrl"));
            } else {
                rextra.setUrl("");
            }
        } else if ("commodity".equals(type)) { //商品
            if (object.has("commodityId")) {
                rextra.setId(object.getString("commodityId"));
            } else {
                rextra.setId("");
            }

            if (object.has("commodityTitle")) {
                rextra.setTitle(object.getString("commodityTitle"));
            } else {
                rextra.setTitle("");
            }
        } else if ("team".equals(type)) { //行程
            if (object.has("teamId")) {
                rextra.setId(object.getString("teamId"));
            } else {
                rextra.setId("");
            }

            if (object.has("teamName")) {
                rextra.setTitle(object.getString("teamName"));
            } else {
                rextra.setTitle("");
            }
        } else if ("journal".equals(type)) { //足迹
            if (object.has("journalId")) {
                rextra.setId(object.getString("journalId"));
            } else {
                rextra.setId("");
            }
        } else if ("stream".equals(type)) { //动态
            if (object.has("streamId")) {
                rextra.setId(object.getString("streamId"));
            } else {
                rextra.setId("");
            }
        }

        return rextra;
    }

}
