package cn.cydavex.sdk.helper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Settings of the bottom navigation bar.
 */
public class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    /**
     * Turns off the shifting mode: every item keeps its label and the items do not move when one
     * is selected.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // Labeled mode keeps every label visible.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // This also stops the items from sliding sideways when one is selected.
        view.setItemHorizontalTranslationEnabled(false);
    }
}
