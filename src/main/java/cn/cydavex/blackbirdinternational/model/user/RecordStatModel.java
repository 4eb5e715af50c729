/*
 * Fetches the user's riding statistics for a single year. The caller's flag chooses whether the
 * cached copy or the network is tried first.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.RecordStatContract;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

public class RecordStatModel implements RecordStatContract.IRecordStatModel {
    public static RecordStatModel getInstance() {
        return new RecordStatModel();
    }

    @Override
    public Disposable getRecordStatByYear(String ton, String year, SimpleCallBack<CacheResult<String>> callBack, boolean clear) {
        // year is already a String; String.valueOf turns a null year into the text "null".
        GetRequest getRequest =
                EasyHttp.get("user_getUserStatByYear")
                        .params("ton", ton)
                        .params("year", String.valueOf(year));
        // When clear is true, the cache is read first. When it is false, the network is tried
        // first and the cache is the fallback. Both branches use the same key; for example, token
        // "t" and year "N" give "tuser_getUserStatByYearN".
        if (clear) {
            return getRequest
                    .cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(ton + "user_getUserStatByYear" + year)
                    .execute(callBack);
        } else {
            return getRequest
                    .cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(ton + "user_getUserStatByYear" + year)
                    .execute(callBack);
        }
    }
}
