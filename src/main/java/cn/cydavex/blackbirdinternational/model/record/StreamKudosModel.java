/*
 * Loads one page of a people list for a stream or a user, choosing the endpoint by type. The token
 * comes from the first stored User, read once when the object is built.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.StreamKudosContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class StreamKudosModel extends BaseModel implements StreamKudosContract.IStreamKudosModel{


    /**
     * Must be non-null when getHasKudosList runs, because every branch reads its token.
     */
    private User user;

    public static StreamKudosModel getInstance() {
        return new StreamKudosModel();
    }

    private StreamKudosModel() {
        user = LitePal.findFirst(User.class);
    }

    /**
     * @param page
     * @param targetId       streamId for type 0, otherwise accountId
     * @param type           0: kudos of a stream, 1: follows of a user, other: friends of a user
     * @param simpleCallBack
     * @return
     */
    @Override
    public Disposable getHasKudosList(int page, long targetId, int type, SimpleCallBack<String> simpleCallBack) {
        // Type 0 sends targetId as streamId to the kudos list, and type 1 sends it as accountId to
        // the follows list. Any other value, such as 2 or -1, falls through to the friends list
        // with the same parameters.
        if(type==0){
            return EasyHttp.get("stream_getStreamKudos")
                    .params("page", String.valueOf(page))
                    .params("streamId", String.valueOf(targetId))
                    .params("ton", user.getToken())
                    .execute(simpleCallBack);
        }else if (1 == type){
            return EasyHttp.get("user_getFollowsOfUser")
                    .params("page", String.valueOf(page))
                    .params("accountId", String.valueOf(targetId))
                    .params("ton", user.getToken())
                    .execute(simpleCallBack);
        }

        return EasyHttp.get("user_getFriendOfUser")
                .params("page", String.valueOf(page))
                .params("accountId", String.valueOf(targetId))
                .params("ton", user.getToken())
                .execute(simpleCallBack);
    }

}
