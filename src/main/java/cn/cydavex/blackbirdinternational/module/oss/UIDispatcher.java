package cn.cydavex.blackbirdinternational.module.oss;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the thread of the given looper (the main one for the presenters). OSS reports
 * results and progress on its own threads; the UI callbacks post their work through this.
 */
public class UIDispatcher extends Handler
{
    public UIDispatcher(Looper looper)
    {
        // Runnables posted to this handler run on the looper's thread, in the order they were
        // posted.
        super(looper);
    }
}
