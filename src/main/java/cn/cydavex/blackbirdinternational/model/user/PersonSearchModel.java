/*
 * Searches users by a text query, one page at a time. The stored user's token is read from LitePal
 * on the first call and reused afterwards.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonSearchContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class PersonSearchModel extends BaseModel implements PersonSearchContract.IPersonSearchModel {
    private User user;
    public static PersonSearchModel getInstance(){
        return new PersonSearchModel();

    }


    @Override
    public Disposable searchPersons(int page, String searchField, SimpleCallBack<String> callBack) {
       if(user==null){
           user= LitePal.findFirst(User.class);
       }
        // The page number is sent as text. searchField goes through unchanged, so an empty string
        // is sent as an empty query.
        return EasyHttp.get("user_searchUsers")
                .params("ton",user.getToken())
                .params("page",String.valueOf(page))
                .params("searchString",searchField)
                .execute(callBack);
    }
}
