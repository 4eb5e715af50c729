package cn.cydavex.blackbirdinternational.model.auth;

import cn.cydavex.blackbirdinternational.contract.auth.StartContract;
import cn.cydavex.sdk.base.BaseModel;

/**
 * The start screen sends no requests; its checks read the stored user in the presenter.
 */
public class StartModel extends BaseModel implements StartContract.IStartModel {

    /**
     * Each call returns a new instance, which holds no state.
     */
    public static StartModel getInstance() {
        return new StartModel();
    }
}
