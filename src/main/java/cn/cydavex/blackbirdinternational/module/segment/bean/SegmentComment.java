/*
 * Comment bean that adds a segmentId, read from the same JSON object after it is passed to
 * CommentBase.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import cn.cydavex.blackbirdinternational.bean.CommentBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentComment extends CommentBase {
    Integer segmentId;

    public SegmentComment(){
        super();
    }

    public SegmentComment(JSONObject attrs){
        super(attrs);

        // A missing key yields 0; a value getInt cannot convert raises JSONException, which is
        // ignored, leaving segmentId null.
        try {
            if (attrs.has("segmentId")) {
                segmentId = attrs.getInt("segmentId");
            }else{
                segmentId = 0;
            }
        } catch (JSONException e) {

        }
    }
}
