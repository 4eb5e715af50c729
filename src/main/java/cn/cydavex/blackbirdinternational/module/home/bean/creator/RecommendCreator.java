/*
 * Turns one JSON object into a Recommend, copying each known key only when it is present and
 * filling defaults for a few of them. Album entries are handed to Album.parseAlbum and the link
 * parameter to LinkParam.jsonToLinkParam. An exception from those calls or from a JSON getter
 * propagates out, so the method returns no partly built object.
 */
package cn.cydavex.blackbirdinternational.module.home.bean.creator;

import cn.cydavex.blackbirdinternational.module.home.bean.Recommend;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCreator {
    // 解析Json字串成Recommend对象
    public static Recommend parseFramJSON(JSONObject jsonObject) throws Exception {
        Recommend recommend = new Recommend();
        // A missing streamId becomes 0 instead of leaving the field untouched.
        if (jsonObject.has("streamId")) {
            recommend.setStreamId(jsonObject.getLong("streamId"));
        } else {
            recommend.setStreamId(0L);
        }
        if (jsonObject.has("content")) {
            recommend.setContent(jsonObject.getString("content"));
        }
        if (jsonObject.has("time")) {
            recommend.setTime(jsonObject.getString("time"));
        }
        if (jsonObject.has("category")) {
            recommend.setCategory(jsonObject.getString("category"));
        }
        if (jsonObject.has("albums")) {
            JSONArray array = jsonObject.getJSONArray("albums");
            List<Album> list = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                // Albums keep the order of the JSON array, and an empty array gives an empty list.
                list.add(Album.parseAlbum(array.getJSONObject(i)));
            }
            recommend.setAlbums(list);
        }
        if (jsonObject.has("linkParam")) {
            recommend.setLinkParams(LinkParam.jsonToLinkParam(jsonObject.getJSONObject("linkParam")));
        } else {
            // An absent linkParam is set to null explicitly rather than left as constructed.
            recommend.setLinkParams(null);
        }
        if (jsonObject.has("showPattern")) {
            recommend.setShowPattern(jsonObject.getString("showPattern"));
        } else {
            // Without showPattern a fixed placeholder string is stored, so callers still get a
            // non-empty value.
            recommend.setShowPattern("我是默认值");
        }
        return recommend;
    }
}
