/*
 * Supplies the person-friend screen's model through getModel; onStart does nothing, and
 * startSearchFragment returns early with no view and does nothing otherwise.
 */
package cn.cydavex.blackbirdinternational.presenter.user;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.contract.user.PersonFriendContract;
import cn.cydavex.blackbirdinternational.model.user.PersonFriendModel;

public class PersonFriendPresenter extends PersonFriendContract.AbstractPersonFriendPresenter {


    @Override
    public PersonFriendContract.IPersonFriendModel getModel() {
        return  PersonFriendModel.newInstance();
    }


    public static PersonFriendPresenter newInstance(){
        return new PersonFriendPresenter();
    }
    @Override
    public void onStart() {

    }

    @Override
    public void startSearchFragment(Bundle bundle) {
        if(mIView == null){
            return;
        }
    }
}
