/*
 * Inflates one of the app's layouts under a plain Application and reads its strings, one id and a
 * library dimension, checking that the compiled resources and the R classes agree.
 */
package cn.cydavex.blackbirdinternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resources that aapt compiles reach the app through R, with the ids the first commit pins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void inflatesAnAppLayoutAndReadsItsStrings() {
        Application app = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(app).inflate(R.layout.item_ride_rank, null);
        assertTrue(row.findViewById(R.id.rank_no) instanceof TextView);
        assertTrue(row.findViewById(R.id.rank_portrait) instanceof ImageView);
        assertEquals("Blackbird", app.getString(R.string.app_name));
        // The same string name looked up through the bridge library's R must give the app's own
        // value.
        assertEquals(app.getString(R.string.app_name), app.getString(com.elvilio.bridge.R.string.app_name));
        // The id is pinned to a fixed number, so any change in how ids are assigned fails here.
        assertEquals(2131362744, R.id.rl_bottom);
        // A dimension from the RecyclerView library shows that dependencies' resources are
        // packaged as well.
        assertTrue(app.getResources().getDimensionPixelSize(androidx.recyclerview.R.dimen.fastscroll_default_thickness) > 0);
    }
}
