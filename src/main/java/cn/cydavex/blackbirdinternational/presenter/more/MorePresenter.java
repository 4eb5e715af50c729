/*
 * Turns taps on a menu screen into screen changes: each navigation method asks the view held by
 * the base presenter to start one fixed activity, and only the profile route passes data. That
 * route reads the first User row from the LitePal database, caches it in the presenter, and copies
 * its account id, age, nickname, portrait and gender into a Bundle for PersonInfoActivity. The
 * model comes from MoreModel.getInstance() and is not used by the navigation methods shown.
 */
package cn.cydavex.blackbirdinternational.presenter.more;

import android.os.Bundle;

import cn.cydavex.blackbirdinternational.contract.more.MoreContract;
import cn.cydavex.blackbirdinternational.model.more.MoreModel;
import cn.cydavex.blackbirdinternational.module.more.activity.AboutActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.BlackListActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.ExitActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.LanguageActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.MoreFeedBackActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RecordStatActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RetrieveRecordActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RideSetActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.TrackWatchActivity;
import cn.cydavex.blackbirdinternational.module.more.collection.RecordSubActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.litepal.LitePal;

public class MorePresenter extends MoreContract.AbstractMorePresenter {
    /**
     * Filled lazily by goToPersonInfoActivity and never reloaded, so a later change to the stored
     * User is not seen by this instance.
     */
    private User user;
    /**
     * Creates a new presenter on each call, so every instance starts with an empty user cache.
     */
    public static MorePresenter getInstance() {
        return new MorePresenter();
    }
    @Override
    public MoreContract.IMoreModel getModel() {
        return MoreModel.getInstance();
    }

    @Override
    public void goToPersonInfoActivity(){
        // Loads the first stored User once and keeps it for later calls; if the table is empty,
        // user stays null and no screen is opened.
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        if(user == null){
            return;
        }
        Bundle bundle = new Bundle();
        // The stored user's own account id goes under the friendId key, and age is turned into
        // text by string concatenation, e.g. 30 becomes "30".
        bundle.putLong("friendId",user.getAccountid());
        bundle.putString("age",user.getAge()+ "");
        bundle.putString("nickname",user.getNickname());
        bundle.putString("portrait",user.getPortrait());
        bundle.putString("gender",user.getGender());
        mIView.startNewActivity(PersonInfoActivity.class,bundle);
    }

    @Override
    public void goToTrackWatchActivity() {
        mIView.startNewActivity(TrackWatchActivity.class);
    }
    @Override
    public void goToCollectionActivity() {
        mIView.startNewActivity(RecordSubActivity.class);
    }
    @Override
    public void goToRecordStatActivity() {
        mIView.startNewActivity(RecordStatActivity.class);
    }
    @Override
    public void goToRideSetActivity() {
        mIView.startNewActivity(RideSetActivity.class);
    }
    @Override
    public void goToLanguageActivity() {
        mIView.startNewActivity(LanguageActivity.class);
    }
    @Override
    public void goToBlackListActivity() {
        mIView.startNewActivity(BlackListActivity.class);
    }
    @Override
    public void goToRetrieveRecordActivity() {
        mIView.startNewActivity(RetrieveRecordActivity.class);
    }
    @Override
    public void goToFeedBackActivity() {
        mIView.startNewActivity(MoreFeedBackActivity.class);
    }
    @Override
    public void goToExitActivity() {
        mIView.startNewActivity(ExitActivity.class);
    }
    @Override
    public void goToAboutActivity() {
        mIView.startNewActivity(AboutActivity.class);
    }

    /**
     * Nothing to prepare on start; all work happens in response to menu taps.
     */
    @Override
    public void onStart() {
    }
}
