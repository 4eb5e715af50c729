package cn.cydavex.blackbirdinternational.module.oss;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * OSS completion callback that runs its work on the dispatcher's thread. A subclass adds runnables
 * with {@link #addCallback} in onSuccess / onFailure and then calls super, which posts the
 * runnables for that outcome, in the order they were added.
 */
public class UICallback<Request extends OSSRequest, Result extends OSSResult> implements OSSCompletedCallback<Request, Result>
{
    private final UIDispatcher uiDispatcher;
    private final CallbackGroup onSuccessCallback = new CallbackGroup();
    private final CallbackGroup onFailureCallback = new CallbackGroup();

    public UICallback(UIDispatcher uiDispatcher)
    {
        this.uiDispatcher = uiDispatcher;
    }

    /** Work to run on success and on failure; either may be null. */
    public void addCallback(Runnable onSuccess, Runnable onFailure)
    {
        // A null is skipped, so a caller can add work for one outcome only.
        if (onSuccess != null)
        {
            onSuccessCallback.add(onSuccess);
        }
        if (onFailure != null)
        {
            onFailureCallback.add(onFailure);
        }
    }

    @Override
    public void onSuccess(Request request, Result result)
    {
        // Only the group is posted: request and result are not passed on, so a subclass stores
        // what it needs before calling super.
        uiDispatcher.post(onSuccessCallback);
    }

    @Override
    public void onFailure(Request request, ClientException clientException, ServiceException serviceException)
    {
        // A client error comes from the local side or the network, a service error from the OSS
        // reply; both are logged on the calling thread before posting.
        if (clientException != null)
        {
            LogUtil.e("UICallback", "client error: " + clientException.getMessage());
        }
        if (serviceException != null)
        {
            LogUtil.e("UICallback", "service error: " + serviceException.getErrorCode() + " " + serviceException.getRawMessage());
        }
        uiDispatcher.post(onFailureCallback);
    }
}
