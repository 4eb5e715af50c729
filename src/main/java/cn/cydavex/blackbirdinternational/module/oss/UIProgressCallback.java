package cn.cydavex.blackbirdinternational.module.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * OSS progress callback that runs its work on the dispatcher's thread: a subclass adds runnables
 * with {@link #addCallback} in onProgress and then calls super, which posts them.
 */
public class UIProgressCallback<T> implements OSSProgressCallback<T>
{
    private final UIDispatcher uiDispatcher;
    private final CallbackGroup callback = new CallbackGroup();

    public UIProgressCallback(UIDispatcher uiDispatcher)
    {
        this.uiDispatcher = uiDispatcher;
    }

    public void addCallback(Runnable runnable)
    {
        if (runnable != null)
        {
            callback.add(runnable);
        }
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize)
    {
        // This posts once per progress report; currentSize and totalSize are not passed on, so a
        // subclass stores them before calling super.
        uiDispatcher.post(callback);
    }
}
