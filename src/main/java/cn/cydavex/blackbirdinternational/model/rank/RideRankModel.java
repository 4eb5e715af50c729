/*
 * Model for the ride-rank contract with no requests of its own; newInstance builds a fresh object
 * on each call.
 */
package cn.cydavex.blackbirdinternational.model.rank;

import cn.cydavex.blackbirdinternational.contract.rank.RideRankContract;
import cn.cydavex.sdk.base.BaseModel;

public class RideRankModel extends BaseModel implements RideRankContract.IRideRankModel {

    public static RideRankModel newInstance() {
        return new RideRankModel();
    }

}
