/*
 * Reloads one record by id for the track-detail screen. It signs the request with the token of the
 * first stored User and reports the result through a callback.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordTrackDetailContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class RecordTrackDetailModel extends BaseModel implements RecordTrackDetailContract.IRecordTrackDetailModel {
    /**
     * Read once in the private constructor. Instances come only from newInstance, and a User row
     * must already be stored for getOneRecord to get a token.
     */
    private User user;

    public static RecordTrackDetailModel newInstance() {
        return new RecordTrackDetailModel();
    }

    private RecordTrackDetailModel() {
        user = LitePal.findFirst(User.class);
    }

    /**
     * 更新record数据
     * @param recordId
     * @param callBack
     * @return
     */
    @Override
    public Disposable getOneRecord(long recordId, SimpleCallBack<String> callBack) {
        // Uses the same cache key as RecordTrackModel.getRecord, so a response stored by either
        // class can serve reads from the other.
        return EasyHttp.get("bk_getOneRecord")
                .params("ton", user.getToken())
                .params("recordId", String.valueOf(recordId))
                .cacheMode(CacheMode.FIRSTCACHE)
                .cacheKey(user.getToken() + "bk_getOneRecord" + recordId)
                .execute(callBack);
    }


}
