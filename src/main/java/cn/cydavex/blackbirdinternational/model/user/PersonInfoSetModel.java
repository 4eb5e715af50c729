/*
 * Posts the editable profile fields of a User to the backend in a single request, signed with the
 * token held in that same User. The callback gets the raw response string.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonInfoSetContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public class PersonInfoSetModel extends BaseModel implements PersonInfoSetContract.IPersonInfoSetModel {
    private static final String TAG = "PersonInfoSetModel";

    public static PersonInfoSetModel getInstance() {
        return new PersonInfoSetModel();
    }

    @Override
    public Disposable updateUserInfo(User user, SimpleCallBack<String> callBack) {
        LogUtil.e(TAG,user.toString());
        // A null memo is sent as an empty string. The other string fields, such as nickname and
        // signature, are passed through as they are.
        String mem=user.getMem();
        if(mem==null){
            mem="";
        }
        // Age, weight and cityId become text through String.valueOf, so a zero value is sent as
        // "0".
        return EasyHttp.post("user_updateUserProfile")
                .params("ton",user.getToken())
                .params("nickname",user.getNickname())
                .params("portrait",user.getPortrait())
                .params("signature",user.getSignature())
                .params("gender",user.getGender())
                .params("age",String.valueOf(user.getAge()))
                .params("weight",String.valueOf(user.getWeight()))
                .params("cityId",String.valueOf(user.getCityId()))
                .params("mem",mem)
                .execute(callBack);
    }
}
