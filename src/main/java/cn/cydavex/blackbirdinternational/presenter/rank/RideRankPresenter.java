/*
 * Presenter for the ride rank screen. It loads the first stored User row when constructed, and
 * getModel hands out a new RideRankModel on every call. onStart does nothing.
 */
package cn.cydavex.blackbirdinternational.presenter.rank;

import cn.cydavex.blackbirdinternational.contract.rank.RideRankContract;
import cn.cydavex.blackbirdinternational.model.rank.RideRankModel;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.litepal.LitePal;

/**
 * Description: 滑行等级榜Presenter
 */
public class RideRankPresenter extends RideRankContract.AbstractRideRankPresenter {

    private User user;

    public static RideRankPresenter getInstance(){
        return new RideRankPresenter();
    }

    /**
     * The null check always passes here, because the field is unset when the constructor runs.
     */
    public RideRankPresenter(){
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
    }

    @Override
    public RideRankContract.IRideRankModel getModel() {
        return RideRankModel.newInstance();
    }

    @Override
    public void onStart() {

    }

}
