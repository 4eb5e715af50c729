package cn.cydavex.sdk.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * View side of an activity screen: it can open other activities for its presenter.
 */
public interface IBaseActivity extends IBaseView {

    /**
     * Opens clz with no extras.
     */
    void startNewActivity(Class<?> clz);

    /**
     * bundle may be null; otherwise its extras are copied into a new intent for clz.
     */
    void startNewActivity(Class<?> clz, Bundle bundle);

    /**
     * The caller's intent is retargeted to clz, and its extras and flags are kept.
     */
    void startNewActivity(Class<?> clz, Intent intent);

    /**
     * Opens the activity, with the opening animation when isTransAnim is true.
     */
    void startNewActivity(Class<?> clz, Intent intent, boolean isTransAnim);

    void startNewActivity(Intent intent);

    void startNewActivityForResult(Class<?> clz, int requestCode);

    void startNewActivityForResult(Class<?> clz, Bundle bundle, int requestCode);

    void startNewActivityForResult(Class<?> clz, Intent intent, int requestCode);
}
