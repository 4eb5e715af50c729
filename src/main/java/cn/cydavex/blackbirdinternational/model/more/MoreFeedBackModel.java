/*
 * Sends feedback text, the caller's token and an image list string to the server. It returns the
 * request as an Observable of the response body for the caller to run.
 */
package cn.cydavex.blackbirdinternational.model.more;

import cn.cydavex.blackbirdinternational.contract.more.MoreFeedBackContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;

import io.reactivex.Observable;

public class MoreFeedBackModel extends BaseModel implements MoreFeedBackContract.IMoreFeedBackModel {
    public static MoreFeedBackModel newInstance(){
        return new MoreFeedBackModel();
    }

    public MoreFeedBackModel(){

    }

    @Override
    public Observable<String> uploadToServer(String feedBackTxt, String ton, String imageList) {
        // Unlike the other models, which take a callback, this hands back an Observable; the
        // caller subscribes and owns its lifetime.
        return EasyHttp.get("bk_sendFeedback_v2")
                .params("feedback", feedBackTxt)
                .params("ton", ton)
                .params("images", imageList)
                .execute(String.class);
    }
}
