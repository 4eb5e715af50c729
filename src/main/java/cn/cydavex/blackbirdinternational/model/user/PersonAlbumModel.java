/*
 * Loads one page of another user's photo album. The request sends the stored user's token, the
 * friend id and the id of the last photo already shown, so the server can continue after that
 * photo.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonAlbumContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class PersonAlbumModel extends BaseModel implements PersonAlbumContract.IPersonAlbumModel {
    private User user;

    public static PersonAlbumModel newInstance(){
        return new PersonAlbumModel();
    }

    @Override
    public Disposable getAlbum(long userId, long lastedId, SimpleCallBack<String> callBack) {
        // The stored user is loaded on the first call only and reused after that.
        if(user==null){
            user= LitePal.findFirst(User.class);
        }
        return EasyHttp.get("user_getUserAlbum")
                .params("ton",user.getToken())
                .params("friendId",String.valueOf(userId))
                .params("lastPhotoId",String.valueOf(lastedId))
                .cacheKey("user_getUserAlbum"+user.getToken()+userId+lastedId)
                .cacheMode(CacheMode.FIRSTREMOTE)
                .execute(callBack);
    }
}
