package cn.cydavex.blackbirdinternational.model.more;

import cn.cydavex.blackbirdinternational.contract.more.MoreContract;
import cn.cydavex.sdk.base.BaseModel;

/**
 * Empty model for the "more" screen; it only offers a factory that returns a new instance.
 */
public class MoreModel extends BaseModel implements MoreContract.IMoreModel {

    public static MoreModel getInstance() {
        return new MoreModel();
    }

}
