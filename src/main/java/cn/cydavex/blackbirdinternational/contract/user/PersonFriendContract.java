/*
 * Declares the contracts for a friends fragment whose view shows its tabs and whose presenter
 * starts a search fragment from a Bundle; the model adds nothing to IBaseModel.
 */
package cn.cydavex.blackbirdinternational.contract.user;

import android.os.Bundle;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseFragment;
import cn.cydavex.sdk.base.IBaseModel;

public interface PersonFriendContract {
    interface IPersonFriendView extends IBaseFragment {
        void showTabs();
    }

    interface IPersonFriendModel extends IBaseModel {

    }

    abstract class AbstractPersonFriendPresenter extends BasePresenter<IPersonFriendModel, IPersonFriendView> {
        public abstract void startSearchFragment(Bundle bundle);
    }
}
