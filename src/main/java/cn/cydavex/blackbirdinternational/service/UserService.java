/*
 * Declares user operations on medals, a user's friends and followed accounts, each taking an
 * Android Handler; the two list queries also take request parameters plus refresh and load-more
 * flags.
 */
package cn.cydavex.blackbirdinternational.service;

import android.os.Handler;

import cn.cydavex.blackbirdinternational.base.RequestParameter;

import java.util.List;

public interface UserService {

    void checkMedals(Handler handler);
    void checkMyMedals(Handler handler);
    void getFriendOfUser(List<RequestParameter> paramMap, boolean refresh, boolean loadMore, Handler handler);
    void getFollowAccounts(List<RequestParameter> paramMap, boolean refresh, boolean loadMore, Handler handler);

}
