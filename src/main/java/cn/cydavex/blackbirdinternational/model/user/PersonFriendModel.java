/*
 * Gives an instance for the friend contract, with no state or requests of its own; each
 * newInstance call builds a new object.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonFriendContract;
import cn.cydavex.sdk.base.BaseModel;

public class PersonFriendModel extends BaseModel implements PersonFriendContract.IPersonFriendModel {

    public static PersonFriendModel newInstance(){
        return new PersonFriendModel();
    }

}
