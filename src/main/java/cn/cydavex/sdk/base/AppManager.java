package cn.cydavex.sdk.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Keeps the stack of open activities so that one, all or a module's activities can be finished.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * java.util.Stack synchronizes each call, but sequences of calls are not atomic.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    /**
     * Activities to finish together, grouped by module name.
     */
    private final Map<String, List<Activity>> destroyMap = new HashMap<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing or
     * destroyed (activities call this from onDestroy too).
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Calling finish on an activity that is finishing or destroyed is skipped, so calls
            // from onDestroy do nothing more.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // The copy is taken and the stack cleared before finishing, so callbacks that call
        // finishActivity cannot change the list being looped over.
        List<Activity> activities = new ArrayList<>(activityStack);
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Puts an activity into the list of a module, to be finished with it by finishActivity(moduleName).
     */
    public void putActivityToDestroyList(String moduleName, Activity activity) {
        List<Activity> activities = destroyMap.get(moduleName);
        if (activities == null) {
            activities = new ArrayList<>();
            destroyMap.put(moduleName, activities);
        }
        // Duplicates are kept. Finishing one twice is harmless because finishActivity skips
        // finishing activities.
        activities.add(activity);
    }

    /**
     * Finishes every activity put into the module's list, and forgets the list.
     */
    public void finishActivity(String moduleName) {
        // The list is removed first, so a second call for the same module does nothing.
        List<Activity> activities = destroyMap.remove(moduleName);
        if (activities != null) {
            for (Activity activity : activities) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Leaves the app by finishing all of its activities.
     */
    public void appExit(Context context) {
        finishAllActivity();
    }
}
