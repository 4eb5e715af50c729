/*
 * Gives an instance for the friend list contract; it adds no state or requests beyond BaseModel,
 * and newInstance returns a new object each time.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonFriendListContract;
import cn.cydavex.sdk.base.BaseModel;

public class PersonFriendListModel extends BaseModel implements PersonFriendListContract.IPersonFriendListModel {

    public static PersonFriendListModel newInstance(){
        return new PersonFriendListModel();
    }

}
