/*
 * Fetches the medals of one user, identified by the id passed in, using the stored user's token.
 * The request tries the network first and falls back to a cached copy kept under a key per friend
 * and token.
 */
package cn.cydavex.blackbirdinternational.model.medal;

import cn.cydavex.blackbirdinternational.contract.medal.PersonMedalContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class PersonMedalModel extends BaseModel implements PersonMedalContract.IPersonMedalModel {
    private User user;

    public static PersonMedalModel getInstance(){
        return new PersonMedalModel();
    }

    @Override
    public Disposable getUserMedals(long id, SimpleCallBack<String> callBack) {
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        // The cache key joins name, id and token, e.g. id 42 gives "achieve_getUserMedals42"
        // followed by the token, so each friend's medals per login are cached apart.
        return EasyHttp.get("achieve_getUserMedals")
                .params("ton", ton)
                .params("friendId", String.valueOf(id))
                .cacheMode(CacheMode.FIRSTREMOTE)
                .cacheKey("achieve_getUserMedals" + id + user.getToken())
                .execute(callBack);
    }
}
