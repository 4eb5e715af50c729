/*
 * Sends edited stream content to the server as a GET request. The body, streamId as text, ton and
 * the photos string all go out as query parameters. The class holds no state, and newInstance
 * builds a new model on every call.
 */
package cn.cydavex.blackbirdinternational.model.home.moment;

import cn.cydavex.blackbirdinternational.contract.home.moment.MomentCircleContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;

import io.reactivex.Observable;

public class MomentCircleModel  extends BaseModel implements MomentCircleContract.IMomentCircleModel {

    public static MomentCircleModel newInstance() {
        return new MomentCircleModel();
    }

    /**
     * photos is sent exactly as given, so any joining of several photos must be done by the
     * caller.
     */
    @Override
    public Observable<String> uploadStreamToServer(String body,  long streamId, String ton,  String photos) {

        return EasyHttp.get("stream_updateStreamContent")
                .params("body", body)
                .params("streamId", String.valueOf(streamId))
                .params("ton", ton)
                .params("photos", photos)
                .execute(String.class);

    }
}
