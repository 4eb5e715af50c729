/*
 * Holds no state and makes no requests of its own. It meets the screen contract and inherits only
 * what BaseModel gives.
 */
package cn.cydavex.blackbirdinternational.model.ride;

import cn.cydavex.blackbirdinternational.contract.ride.RideScreenContract;
import cn.cydavex.sdk.base.BaseModel;

public class RideScreenModel extends BaseModel implements RideScreenContract.IRideScreenModel {
    public RideScreenModel(){}
    /**
     * Returns a new object on each call, not a shared one.
     */
    public static RideScreenModel getInstance(){
        return new RideScreenModel();
    }

}
