/*
 * Wraps two medal queries to the backend, one for all medals and one for the user's own. Each is a
 * GET that sends the stored user's token as "ton" and hands the response, with its cache details,
 * to the caller's callback. The user is read from the local LitePal database once, when the model
 * is built, so both calls use the token stored at that moment.
 */
package cn.cydavex.blackbirdinternational.model.ride;

import cn.cydavex.blackbirdinternational.contract.ride.RideRecordContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class RideRecordModel extends BaseModel implements RideRecordContract.IRideRecordModel {

    public static RideRecordModel getInstance(){
        return new RideRecordModel();
    }

    private User user;
    /**
     * Each getInstance call runs this constructor, so every instance takes its own snapshot of the
     * first stored User. A stored User must exist, since both requests call getToken on this
     * field.
     */
    private RideRecordModel(){
        this.user= LitePal.findFirst(User.class);
    }

    @Override
    public Disposable checkAllMedals(SimpleCallBack<CacheResult<String>> callBack) {
        return EasyHttp.get("achieve_getMedals")
                .params("ton",user.getToken())
                .execute(callBack);
    }

    /**
     * Returns the Disposable so the caller can cancel the request, for example when its screen
     * closes.
     */
    @Override
    public Disposable checkMyMedals(SimpleCallBack<CacheResult<String>> callBack) {
        return EasyHttp.get("achieve_getMyMedals")
                .params("ton",user.getToken())
                .execute(callBack);
    }
}
