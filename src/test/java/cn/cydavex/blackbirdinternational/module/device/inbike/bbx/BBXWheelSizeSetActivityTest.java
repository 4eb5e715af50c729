/*
 * Checks BBXWheelSizeSetActivity, opened with a device name and mac as extras. Its list of wheel
 * sizes preselects the row saved under "position" in the bikeBB10s preferences. A tapped row fills
 * the size field and becomes the only selected row, and typed sizes outside 1 to 2400 are refused
 * with a toast. selectedRow reads the selection from the adapter's WheelSize items, not from the
 * ListView's own checked state.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.bean.WheelSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Wheel size screen of a BB18 bike computer: pick from the list or type 1-2400 mm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class BBXWheelSizeSetActivityTest {

    private BBXWheelSizeSetActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BBXWheelSizeSetActivity.class)
                .putExtra("name", "BB18_3")
                .putExtra("mac", "AA:BB:CC:DD:EE:FF");
        // setup() takes the activity through create, start and resume, so the list and the size
        // field are filled before the test reads them.
        return Robolectric.buildActivity(BBXWheelSizeSetActivity.class, intent).setup().get();
    }

    /**
     * Returns the index of the one item whose getStata() is 1, or -1 when there is none. A second
     * such item fails the test at once through the assert.
     */
    private static int selectedRow(ListView list) {
        int selected = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((WheelSize) list.getAdapter().getItem(i)).getStata() == 1) {
                assertEquals("only one row is selected", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void theStoredWheelIsPreselectedAndATappedWheelFillsItsSize() {
        // commit() writes the preference synchronously, so it is in place before the activity
        // opens and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("bikeBB10s", Context.MODE_PRIVATE)
                .edit().putInt("position", 3).commit();
        BBXWheelSizeSetActivity a = open();
        ListView list = a.findViewById(R.id.wheel_size_set_listView);
        EditText edit = a.findViewById(R.id.wheel_size_edit);
        // Fifty-six sizes, with row 3 selected from the stored position.
        assertEquals(56, list.getAdapter().getCount());
        assertEquals(3, selectedRow(list));

        // A null view, position 47 and id 47 drive the list's item click listener as a tap on that
        // row would.
        list.performItemClick(null, 47, 47);

        // Row 47 is the 700 23C wheel, whose size 2096 is copied into the field.
        assertEquals("2096", edit.getText().toString());
        assertEquals(47, selectedRow(list));
        WheelSize w = (WheelSize) list.getAdapter().getItem(47);
        assertEquals("700", w.getName());
        assertEquals("23C", w.getParam());
    }

    @Test
    public void typedSizesOutside1To2400AreRefused() {
        BBXWheelSizeSetActivity a = open();
        EditText edit = a.findViewById(R.id.wheel_size_edit);
        String range = a.getString(R.string.bb18_set_wheel_range);

        // An empty field is ignored quietly: no toast is shown, unlike an out-of-range number.
        edit.setText("");
        a.findViewById(R.id.set_bb10s_next).performClick();
        assertNull(ShadowToast.getLatestToast());

        edit.setText("2401");
        a.findViewById(R.id.set_bb10s_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(range, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // 0 is refused too, so the lower bound is 1; the toast count goes from 1 to 2.
        edit.setText("0");
        a.findViewById(R.id.set_bb10s_next).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
