package cn.cydavex.blackbirdinternational.module.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.activity.BookCreateActivity;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDialogActivity;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.segment.SegmentJobsTest;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.custom.SideBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Route book jobs through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The route book tab searches the server's books and the letter bar jumps to a letter. */
    @Test
    public void bookListSearchesAndSideBarJumpsToLetter() throws Exception {
        MainActivity main = AppRobot.signIn("ann@example.com", "secret1", "Ann");
        String boToken = SegmentJobsTest.token("bo@example.com", "secret2", "Bo");
        String[] names = {"Alpine loop", "Bay loop", "Canal loop", "Dune loop", "Elm loop", "Fjord loop",
                "Glen loop", "Hill loop", "Inlet loop", "Jetty loop", "Zigzag loop", "Harbour ride"};
        for (String name : names) {
            upload(boToken, name);
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_road_book);
        idle();

        AppRobot.type(main, R.id.et_road_book_search, "LOOP");
        ListView list = main.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        SimpleRouteBook first = (SimpleRouteBook) list.getAdapter().getItem(0);
        assertEquals("Alpine loop", first.getSimpleRouteBookName());
        assertEquals("yes", first.getSimpleRouteBookDownload());
        assertEquals("Zigzag loop", ((SimpleRouteBook) list.getAdapter().getItem(10)).getSimpleRouteBookName());

        SideBar bar = main.findViewById(R.id.side_bar);
        touch(bar, 25);
        idle();
        assertEquals("Z", ((TextView) main.findViewById(R.id.tv_index_tip)).getText().toString());
        assertEquals(10, list.getFirstVisiblePosition());

        // Download on a found book, under the name offered: the phone's copy carries the server's id, the book
        // joins my list, and the tab lists the books on the phone again
        String id = ((SimpleRouteBook) list.getAdapter().getItem(10)).getSimpleRouteBookId();
        list.getAdapter().getView(10, null, list).findViewById(R.id.ll_route_book_down).performClick();
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.app_confirm));
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(id, mine(LitePal.findFirst(User.class).getToken()).getJSONObject(0).getString("routebookId"));
        assertEquals(id, RouteBookHelper.getRbxRouteBookFromDisk(RouteBookHelper.getRouteBookPathFromFilename("Zigzag loop")).getRoutebookId());

        // a search nothing matches shows the empty list
        AppRobot.type(main, R.id.et_road_book_search, "canyon");
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(AppRobot.screen(main).contains(main.getString(R.string.book_search_empty)));
    }

    /** The sync in the tab's menu lists my books on the server that the phone lacks, to download. */
    @Test
    public void syncListsMyServerBooksToDownload() throws Exception {
        MainActivity main = AppRobot.signIn("jan@example.com", "secret10", "Jan");
        String kaiToken = SegmentJobsTest.token("kai@example.com", "secret11", "Kai");
        String jan = LitePal.findFirst(User.class).getToken();
        for (String[] b : new String[][]{{"Alpine loop", "Alps"}, {"Bay loop", "Bay"}}) {
            AppRobot.call("route_addMyRoutebookByRoutebook", "ton", jan, "routebookId",
                    upload(kaiToken, b[0]).getString("routebookId"), "localAlias", b[1]);
        }
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_road_book);
        ListView list = main.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter() != null);

        ((View) list.getParent()).findViewById(R.id.top_bar_right_btn).performClick();
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.book_synchronous));
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(main.getString(R.string.book_synchronous_download_front) + 2 + main.getString(R.string.book_synchronous_download_end),
                ShadowToast.getTextOfLatestToast());
        SimpleRouteBook first = (SimpleRouteBook) list.getAdapter().getItem(0);
        assertEquals("Alps", first.getSimpleRouteBookLocalAlias());
        assertEquals("yes", first.getSimpleRouteBookDownload());
        // its row downloads the book's file to the phone
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_route_book_down).performClick();
        AppRobot.waitFor(() -> Arrays.asList(RouteBookHelper.findRouteBooks()).contains("Alps.rbx"));
    }

    /**
     * Start and end picked on the map, the route between them from the directions service,
     * saved under a name: the book file is kept and uploaded, and the book is in my list on the server
     * and, back from the maker opened by the tab's menu, in the tab's list.
     */
    @Test
    public void createRouteBookFromPointsOnTheMap() throws Exception {
        MainActivity main = AppRobot.signIn("cy@example.com", "secret3", "Cy");
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_road_book);
        ListView list = main.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter() != null);
        ((View) list.getParent()).findViewById(R.id.top_bar_right_btn).performClick();
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.book_create));
        BookCreateActivity create = AppRobot.follow(main);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) create.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRobot.waitFor(() -> map[0] != null);

        // saving before a start is set only asks for the start
        AppRobot.click(create, R.id.img_btn_save);
        assertEquals(create.getString(R.string.route_book_create_start_set), ShadowToast.getTextOfLatestToast());
        assertNull(AppRobot.nextScreen(create));

        pick(create, map[0], R.id.img_btn_route_book_start, 51.50, -0.12);
        pick(create, map[0], R.id.img_btn_route_book_end, 51.52, -0.10);
        AppRobot.waitFor(() -> map[0].getPolylines().size() == 1);
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        assertEquals(51.50, line.get(0).latitude, 1e-5);
        assertEquals(-0.10, line.get(line.size() - 1).longitude, 1e-5);

        AppRobot.click(create, R.id.img_btn_save);
        AppRobot.waitFor(() -> AppRobot.nextScreen(create) != null);
        Intent started = Shadows.shadowOf(create).peekNextStartedActivity();
        BookDialogActivity dialog = AppRobot.follow(create);
        AppRobot.type(dialog, R.id.tv_route_book, "River & rocks");
        AppRobot.click(dialog, R.id.btn_confirm);
        assertTrue(dialog.isFinishing());
        Shadows.shadowOf(create).receiveResult(started,
                Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());

        String ton = LitePal.findFirst(User.class).getToken();
        AppRobot.waitFor(() -> mine(ton).length() == 1);
        JSONObject book = mine(ton).getJSONObject(0);
        assertEquals("River & rocks", book.getString("routebookName"));
        // 2224 m north, then 1384 m east at 51.52 degrees
        assertEquals(3608, book.getLong("distance"), 10);
        assertTrue(Arrays.asList(RouteBookHelper.findRouteBooks()).contains("River & rocks.rbx"));
        assertTrue(AppRobot.screen(create).contains("3.61km"));
        AppRobot.click(create, R.id.img_btn_back);
        assertTrue(create.isFinishing());
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1
                && "River & rocks".equals(((SimpleRouteBook) list.getAdapter().getItem(0)).getSimpleRouteBookLocalAlias()));
    }

    /**
     * A book kept only on the phone is uploaded from its row and added to my list; a book found
     * on the server opens in the detail screen, downloaded and drawn on the map.
     */
    @Test
    public void uploadLocalBookAndOpenServerBookDetail() throws Exception {
        MainActivity main = AppRobot.signIn("dee@example.com", "secret4", "Dee");
        upload(SegmentJobsTest.token("eve@example.com", "secret5", "Eve"), "Harbour ride");
        RouteBook local = book("Lake ride");
        local.setRoutebookId("");
        assertTrue(RouteBookHelper.saveRbxRouteBook(local, main.getApplicationContext()));
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_road_book);
        ListView list = main.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // the row of a book the server lacks offers the upload
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.app_upload), ((TextView) row.findViewById(R.id.route_book_down)).getText().toString());
        row.findViewById(R.id.ll_route_book_down).performClick();
        String ton = LitePal.findFirst(User.class).getToken();
        AppRobot.waitFor(() -> mine(ton).length() == 1);
        assertEquals("Lake ride", mine(ton).getJSONObject(0).getString("localAlias"));
        assertEquals(2224, mine(ton).getJSONObject(0).getLong("distance"));

        AppRobot.type(main, R.id.et_road_book_search, "harbour");
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1
                && "Harbour ride".equals(((SimpleRouteBook) list.getAdapter().getItem(0)).getSimpleRouteBookName()));
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        list.performItemClick(null, 0, 0);
        BookDetailActivity detail = AppRobot.follow(main);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRobot.waitFor(() -> map[0] != null && map[0].getPolylines().size() == 1);
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(51.52, map[0].getMarkers().get(map[0].getMarkers().size() - 1).getPosition().latitude, 1e-6);
    }

    /** A saved ride is added to my route books under the name typed in the naming dialog. */
    @Test
    public void addRouteBookFromRecord() throws Exception {
        MainActivity main = AppRobot.signIn("fay@example.com", "secret6", "Fay");
        User user = LitePal.findFirst(User.class);
        long recordId = SegmentJobsTest.post(user.getToken(), "bk_uploadRecord?localRecordId=f1&", "RecordFile", "f1.xml",
                "<record><start><time>1700000000000</time></start><end><time>1700000600000</time></end><duration>600</duration>"
                        + "<distance>2224</distance><track>51.5,-0.12,30,1,,,,0,1700000000;51.52,-0.12,30,1,,,,2224,1700000600;</track></record>")
                .getLong("recordId");
        // the record screen opens the naming dialog with the record's id
        Intent intent = new Intent(main, BookDialogActivity.class).putExtra("recordId", recordId)
                .putExtra("accountId", String.valueOf(user.getAccountid())).putExtra("nickname", "Fay");
        BookDialogActivity dialog = AppRobot.start(intent);
        // a name that can't be a file name is refused
        AppRobot.type(dialog, R.id.tv_route_book, "Home/work");
        AppRobot.click(dialog, R.id.btn_confirm);
        assertEquals(dialog.getString(R.string.route_book_create_islegal), ShadowToast.getTextOfLatestToast());

        AppRobot.type(dialog, R.id.tv_route_book, "Commute");
        AppRobot.click(dialog, R.id.btn_confirm);
        AppRobot.waitFor(dialog::isFinishing);
        Intent result = Shadows.shadowOf(dialog).getResultIntent();
        assertEquals("Commute", result.getStringExtra("alias"));
        assertEquals(String.valueOf(recordId), result.getStringExtra("refRecordId"));
        assertEquals("2224", result.getStringExtra("distance"));
        assertEquals("Commute", mine(user.getToken()).getJSONObject(0).getString("localAlias"));
    }

    /**
     * The ride map's route book picker lists the books on the phone and the server's
     * found ones; a book not downloaded can't be picked, a book on the phone goes back by its file name.
     */
    @Test
    public void bookListPicksBookOnThePhoneForTheRide() throws Exception {
        MainActivity main = AppRobot.signIn("lou@example.com", "secret12", "Lou");
        upload(SegmentJobsTest.token("mo@example.com", "secret13", "Mo"), "Lake night ride");
        RouteBook local = book("Lake ride");
        local.setRoutebookId("");
        assertTrue(RouteBookHelper.saveRbxRouteBook(local, main.getApplicationContext()));
        BookListActivity picker = AppRobot.start(new Intent(main, BookListActivity.class));
        ListView list = picker.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1);

        AppRobot.type(picker, R.id.et_road_book_search, "night");
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1
                && "Lake night ride".equals(((SimpleRouteBook) list.getAdapter().getItem(0)).getSimpleRouteBookName()));
        list.performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.route_book_please_download), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        AppRobot.type(picker, R.id.et_road_book_search, "");
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 1
                && "Lake ride".equals(((SimpleRouteBook) list.getAdapter().getItem(0)).getSimpleRouteBookLocalAlias()));
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("Lake ride.rbx", Shadows.shadowOf(picker).getResultIntent().getStringExtra("routeBookName"));
    }

    /** A found book that is already on the phone is marked as held, under its name on the phone. */
    @Test
    public void searchMarksBooksHeldOnThePhone() throws Exception {
        MainActivity main = AppRobot.signIn("gil@example.com", "secret7", "Gil");
        JSONObject server = upload(SegmentJobsTest.token("hal@example.com", "secret8", "Hal"), "Harbour ride");
        upload(SegmentJobsTest.token("ivy@example.com", "secret9", "Ivy"), "Harbour night ride");
        RouteBook held = book("My harbour");
        held.setRoutebookId(server.getString("routebookId"));
        assertTrue(RouteBookHelper.saveRbxRouteBook(held, main.getApplicationContext()));
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_road_book);
        ListView list = main.findViewById(R.id.lv_route_book);
        AppRobot.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        AppRobot.type(main, R.id.et_road_book_search, "harbour");
        AppRobot.waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            SimpleRouteBook b = (SimpleRouteBook) list.getAdapter().getItem(i);
            boolean mine = b.getSimpleRouteBookId().equals(server.getString("routebookId"));
            assertEquals(mine ? "no" : "yes", b.getSimpleRouteBookDownload());
            assertEquals(mine ? "My harbour" : "", b.getSimpleRouteBookLocalAlias());
        }
    }

    // ---- helpers ----

    /** Clicks the view of the dialog that shows the text. */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Chooses the point mode, moves the map's centre to the point and confirms it. */
    static void pick(Activity activity, GoogleMap map, int mode, double lat, double lng) {
        AppRobot.click(activity, mode);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        AppRobot.click(activity, R.id.btn_route_book_make_confirm);
    }

    /** The account's route books on the server. */
    static JSONArray mine(String ton) {
        try {
            return AppRobot.call("route_getMyRoutebooks", "ton", ton).getJSONArray("routebooks");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the letter bar on the letter of the given index (A = 0). */
    static void touch(SideBar bar, int letter) {
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom())
                * (letter + 0.5f) / SideBar.LETTERS.length;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(down);
        down.recycle();
    }

    /** Uploads a route book file of a short track as the app's maker does; returns the server's book. */
    static JSONObject upload(String ton, String name) throws Exception {
        return SegmentJobsTest.post(ton, "upload_uploadRoutebook", "RoutebookFile", name + ".rbx", book(name).toRbxString())
                .getJSONObject("routebook");
    }

    /** A route book of a track 2.2 km north from London. */
    static RouteBook book(String name) {
        RouteBook book = new RouteBook();
        book.setName(name);
        book.setAlias(name);
        book.setVersion(3);
        book.setSmallVersion(1);
        book.setDistance(2224);
        book.setDuration("600");
        book.setCodingType("WGS-84");
        book.setTracks("51.5,-0.12;51.51,-0.12;51.52,-0.12");
        book.setTimeFrame(60);
        book.setRoutebookNodeList(new ArrayList<>());
        book.setNickname("");
        book.setRefRecordId("");
        return book;
    }
}
