package cn.cydavex.sdk.helper;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx thread switching shared by the screens.
 */
public class RxHelper {

    private RxHelper() {
    }

    /**
     * Subscribes on the io scheduler and delivers the results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> rxSchedulerHelper() {
        // Apply it with compose. Each call returns a new transformer, typed to the stream it is
        // applied to.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
