/*
 * Fetches the full medal list with a GET to achieve_getMedals. Unlike the record model, it takes
 * the token from the caller instead of reading it from local storage, and the callback gets the
 * plain response string.
 */
package cn.cydavex.blackbirdinternational.model.ride;

import cn.cydavex.blackbirdinternational.contract.ride.RideRootContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public class RideRootModel extends BaseModel implements RideRootContract.IRideModel {
    public static RideRootModel getInstance(){
        return new RideRootModel();
    }

    @Override
    public Disposable getMedals(String ton, SimpleCallBack<String> callBack) {
        return EasyHttp.get("achieve_getMedals")
                .params("ton",ton)
                .execute(callBack);
    }
}
