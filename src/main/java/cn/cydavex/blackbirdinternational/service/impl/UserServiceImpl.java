/*
 * Builds one BaseEasyHttp request for each UserService call, naming the endpoint through url, and
 * returns as soon as execute is called. The two medal queries send a single "ton" parameter built
 * from the first User row stored with LitePal. The friend and follow list queries send the
 * caller's own parameter list and pass refresh to cachePolicy and loadMore to isNeedCache without
 * change.
 */
package cn.cydavex.blackbirdinternational.service.impl;

import android.content.Context;
import android.os.Handler;

import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.service.UserService;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * Sends the user requests through BaseEasyHttp; the Handler receives the response text as msg.obj,
 * or null on failure.
 */
public class UserServiceImpl implements UserService {

    private final Context mContext;

    public UserServiceImpl(Context context) {
        mContext = context;
    }

    /**
     * All medals there are; the token is the stored user's.
     */
    @Override
    public void checkMedals(Handler handler) {
        // The token is read when the call is made, so the request uses whichever User row is
        // stored at that moment.
        new BaseEasyHttp.Builder()
                .url("achieve_getMedals")
                .parameter(tokenParameter())
                .setHandler(handler)
                .build()
                .execute();
    }

    /**
     * The medals the stored user has.
     */
    @Override
    public void checkMyMedals(Handler handler) {
        new BaseEasyHttp.Builder()
                .url("achieve_getMyMedals")
                .parameter(tokenParameter())
                .setHandler(handler)
                .build()
                .execute();
    }

    /**
     * Everything the endpoint needs must already be in paramMap, because nothing is added to it
     * here.
     */
    @Override
    public void getFriendOfUser(List<RequestParameter> paramMap, boolean refresh, boolean loadMore, Handler handler) {
        new BaseEasyHttp.Builder()
                .url("user_getFriendOfUser")
                .parameter(paramMap)
                .cachePolicy(refresh)
                .isNeedCache(loadMore)
                .setHandler(handler)
                .build()
                .execute();
    }

    /**
     * Same request shape as getFriendOfUser, sent to the follows endpoint instead.
     */
    @Override
    public void getFollowAccounts(List<RequestParameter> paramMap, boolean refresh, boolean loadMore, Handler handler) {
        new BaseEasyHttp.Builder()
                .url("user_getFollowsOfUser")
                .parameter(paramMap)
                .cachePolicy(refresh)
                .isNeedCache(loadMore)
                .setHandler(handler)
                .build()
                .execute();
    }

    /**
     * Needs a stored User row: with none, LitePal.findFirst returns null and getToken throws
     * NullPointerException before any request is sent.
     */
    private List<RequestParameter> tokenParameter() {
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", LitePal.findFirst(User.class).getToken()));
        return params;
    }
}
