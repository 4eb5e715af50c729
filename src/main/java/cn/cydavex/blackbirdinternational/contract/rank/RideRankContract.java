/*
 * Declares an empty MVP contract for the ride ranking screen; the view extends plain IBaseView,
 * and all behaviour comes from the base types.
 */
package cn.cydavex.blackbirdinternational.contract.rank;

import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.IBaseModel;
import cn.cydavex.sdk.base.IBaseView;

/**
 * Function :骑行排行
 */
public interface RideRankContract {
    interface IRideRankModel extends IBaseModel {

    }

    interface IRideRankView extends IBaseView {

    }

    abstract class AbstractRideRankPresenter extends BasePresenter<IRideRankModel, IRideRankView> {

    }

}
