/*
 * Drives the kudos list end to end. Accounts are made on StubServer, the signed-in user records a
 * ride, and two other accounts give it kudos through server calls. The list opened from the
 * moment's page is then checked for its names, their order and one row's figures. The account,
 * ride and openFirstMoment helpers come from HomeJobsTest: account returns a token, and ride takes
 * a token and returns the stream id, which server calls receive as ton and streamId. StubServer is
 * started before and stopped after every test, so no account carries over.
 */
package cn.cydavex.blackbirdinternational.module.record.kudo;

import static cn.cydavex.blackbirdinternational.module.home.HomeJobsTest.account;
import static cn.cydavex.blackbirdinternational.module.home.HomeJobsTest.openFirstMoment;
import static cn.cydavex.blackbirdinternational.module.home.HomeJobsTest.ride;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The kudos list of a stream (KudosActivity), opened from the kudos row of the moment's page. */
@RunWith(RobolectricTestRunner.class)
public class KudosJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void kudosListNamesTheAccountsThatGaveKudos() throws Exception {
        String bob = account("bob@example.com", "Bob");
        String carl = account("carl@example.com", "Carl");
        // A third account is made but never gives kudos, so the list must leave it out.
        account("dora@example.com", "Dora");
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        // The signed-in user's token is read from the User row that LitePal holds after sign-in.
        String ann = LitePal.findFirst(User.class).getToken();
        // The first giver rides too, and its ride's figures are what the totals row checked below
        // shows.
        ride(bob, "bob-1");
        long streamId = ride(ann, "evening-1");
        // The order of these two calls sets the expected order, because the later kudos is listed
        // first.
        AppRobot.call("stream_addStreamKudos", "ton", bob, "streamId", String.valueOf(streamId));
        AppRobot.call("stream_addStreamKudos", "ton", carl, "streamId", String.valueOf(streamId));

        // the kudos row of the moment's page opens the list
        Activity detail = openFirstMoment(main);
        View kudosRow = detail.findViewById(R.id.ll_stream_kudos_person);
        // The row gets its click listener only once the moment's page has loaded, so a click
        // before that would do nothing.
        AppRobot.waitFor(() -> kudosRow.hasOnClickListeners());
        kudosRow.performClick();
        Activity kudos = AppRobot.follow(detail);
        assertTrue(kudos instanceof KudosActivity);
        RecyclerView list = kudos.findViewById(R.id.rv_list);
        // The list fills asynchronously from the server, so the test waits for both entries before
        // it checks their order.
        AppRobot.waitFor(() -> names(list).size() == 2);
        // newest kudos first; an account that gave none is not listed
        assertEquals(Arrays.asList("Carl", "Bob"), names(list));
        assertTrue(AppRobot.screen(kudos).contains("Carl"));
        // each giver's totals: Bob's ride, 3 km at 18 km/h for 30 points
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        // The row's score, its distance in km and its speed in km/h, joined by spaces.
        assertEquals("30 3.0 18.0", text(row.itemView, R.id.tv_score_value) + " " + text(row.itemView, R.id.tv_distance_value)
                + " " + text(row.itemView, R.id.tv_speed_value));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The adapter is cast to a BaseQuickAdapter of Kudos to read its data list; the cast is
     * unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Kudos k : ((BaseQuickAdapter<Kudos, ?>) list.getAdapter()).getData()) {
            names.add(k.getNickname());
        }
        return names;
    }
}
