/*
 * Declares the contracts for a ride screen whose view shows record information taken from an
 * Intent, whose model adds nothing to IBaseModel, and whose presenter receives the activity's
 * start, stop and destroy events.
 */
package cn.cydavex.blackbirdinternational.contract.ride;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.module.ride.activity.RideScreenActivity;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseActivity;
import cn.cydavex.sdk.base.IBaseModel;

public interface RideScreenContract {
    interface IRideScreenView extends IBaseActivity {
        void showRecordInfo(Intent intent);
    }

    interface IRideScreenModel extends IBaseModel {

    }

    abstract class AbstractRideScreenPresenter extends BasePresenter<IRideScreenModel, IRideScreenView> {
        public abstract void onActivityStart(RideScreenActivity activity);
        public abstract void onActivityStop(RideScreenActivity activity);
        public abstract void onActivityDestroy(RideScreenActivity activity);
    }
}
