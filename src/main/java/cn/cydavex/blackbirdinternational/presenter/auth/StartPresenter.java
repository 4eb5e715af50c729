/*
 * Tells whether a stored User has a positive account id. hasLogin loads the first User and keeps
 * it in mUser; hasRegister checks only that cached value, so it returns false until hasLogin has
 * run.
 */
package cn.cydavex.blackbirdinternational.presenter.auth;

import cn.cydavex.blackbirdinternational.contract.auth.StartContract;
import cn.cydavex.blackbirdinternational.model.auth.StartModel;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.litepal.LitePal;

public class StartPresenter extends StartContract.AbstractStartPresenter {

    private User mUser;

    public static StartPresenter getInstance() {
        return new StartPresenter();
    }

    @Override
    public StartContract.IStartModel getModel() {
        return StartModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean hasLogin() {
        mUser = LitePal.findFirst(User.class);
        return !(mUser == null || mUser.getAccountid() <= 0);
    }

    @Override
    public boolean hasRegister() {
        return mUser != null && mUser.getAccountid() > 0;
    }

}
