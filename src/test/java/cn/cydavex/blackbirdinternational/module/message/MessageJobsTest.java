/*
 * Tests the message screens end to end: setUp starts StubServer, creates Bob and Carl through
 * HomeJobsTest.account and signs Ann in, so each test can send messages or comments to Ann through
 * AppRobot.call. Each test then opens the message list from Ann's home page, follows into chat,
 * detail or system screens, and checks what the adapters hold and what the server reports
 * afterwards. Pushes are delivered by calling MyFirebaseMessagingService directly. The helpers
 * rows and firstRow read the list's adapter data and its laid-out first row, and lastFromAnn reads
 * the chat back from Bob's side.
 */
package cn.cydavex.blackbirdinternational.module.message;

import static cn.cydavex.blackbirdinternational.module.home.HomeJobsTest.account;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageDetailActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageSystemActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.Emotion;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.message.service.MyFirebaseMessagingService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.messaging.RemoteMessage;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Message jobs: the message list, chat, message detail, system messages and a push, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * Bob's and Carl's fields hold the values passed as "ton" on their calls, which is how the
     * tests act as those users.
     */
    private String bob;
    private String carl;
    /**
     * Ann's main screen, opened by signIn; most tests open the message list from it.
     */
    private Activity main;
    /**
     * Ann's stored user row, which supplies her account id and token.
     */
    private User ann;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        bob = account("bob@example.com", "Bob");
        carl = account("carl@example.com", "Carl");
        main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        ann = LitePal.findFirst(User.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The message list (opened from the home page) has one row a sender with its unread count, and the system's row. */
    @Test
    public void messageListShowsConversationsWithUnreadCounts() throws Exception {
        send(bob, "Ride tomorrow?");
        send(bob, "Seven o'clock at the bridge");
        send(carl, "Nice climb today");
        // Sending a system message adds a third row with a null sender, shown as "null" by rows.
        AppRobot.call("message_sendSystemMessage", "toAccountId", String.valueOf(ann.getAccountid()), "content", "Welcome to the club");

        AppRobot.click(main, R.id.img_btn_home_message);
        Activity messages = AppRobot.follow(main);
        assertTrue(messages instanceof MessageActivity);
        RecyclerView list = messages.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> rows(list).size() == 3);
        List<String> rows = rows(list);
        // Bob's two messages collapse into one row that shows the newer text and an unread count
        // of 2.
        assertTrue(rows.toString(), rows.contains("Bob|Seven o'clock at the bridge|2"));
        assertTrue(rows.toString(), rows.contains("Carl|Nice climb today|1"));
        assertTrue(rows.toString(), rows.contains("null|Welcome to the club|1"));
        AppRobot.waitFor(() -> AppRobot.screen(messages).contains("Seven o'clock at the bridge"));
    }

    /** A chat opened from the message list shows its history and sends text, an emotion and a photo. */
    @Test
    public void chatWithAFriendSendsTextEmotionAndPhoto() throws Exception {
        send(bob, "Ride tomorrow?");
        AppRobot.click(main, R.id.img_btn_home_message);
        Activity messages = AppRobot.follow(main);
        RecyclerView list = messages.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> firstRow(list) != null);
        firstRow(list).performClick();
        Activity chat = AppRobot.follow(messages);
        assertTrue(chat instanceof ChatActivity);
        AppRobot.waitFor(() -> AppRobot.screen(chat).contains("Ride tomorrow?"));

        AppRobot.type(chat, R.id.et_send_message, "Sure, see you");
        AppRobot.click(chat, R.id.btn_send);
        // lastFromAnn returns an empty object until Ann's message is the newest one, so optString
        // yields "" and the wait keeps polling.
        AppRobot.waitFor(() -> lastFromAnn().optString("message").equals("Sure, see you"));

        AppRobot.click(chat, R.id.btn_smile_face);
        GridView emotions = chat.findViewById(R.id.gv_emotion);
        Emotion first = (Emotion) emotions.getAdapter().getItem(0);
        emotions.performItemClick(null, 0, 0);
        // Picking an emotion inserts its name wrapped in square brackets into the input box; that
        // bracketed text is what is sent.
        assertEquals("[" + first.getName() + "]", ((EditText) chat.findViewById(R.id.et_send_message)).getText().toString());
        AppRobot.click(chat, R.id.btn_send);
        AppRobot.waitFor(() -> lastFromAnn().optString("message").equals("[" + first.getName() + "]"));

        // a photo from the album: the picker's answer, then the preview's
        File picture = new File(chat.getCacheDir(), "bridge.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granting both permissions lets the album click go straight to starting the picker for a
        // result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
        AppRobot.click(chat, R.id.tv_chat_album);
        // The first answer is the album picker's, returning the file's URI; the second is the
        // preview's, returning OK with no data.
        answer(chat, new Intent().setData(Uri.fromFile(picture)));
        answer(chat, null);
        AppRobot.waitFor(() -> lastFromAnn().optString("param").startsWith("img="));
        // The param has the form "img=" plus an address, and substring(4) drops that
        // four-character prefix.
        String address = lastFromAnn().getString("param").substring(4);
        // The address is passed through EasyHttp.resolve before fetching; a 200 reply with a
        // non-empty body shows the upload stored the image.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(EasyHttp.resolve(address)).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }

    /** The newest message of the chat between Bob and Ann, as Bob's client reads it. */
    private JSONObject lastFromAnn() {
        try {
            JSONObject last = AppRobot.call("message_getUserPrivateMessageWithOneFriend", "ton", bob,
                    "friendId", String.valueOf(ann.getAccountid()), "page", "0", "lastMessageId", "0").getJSONArray("messages").getJSONObject(0);
            // Returns the newest message only when Ann sent it, otherwise an empty object; page 0
            // and lastMessageId 0 ask for the newest page.
            return last.getJSONObject("sender").getLong("accountId") == ann.getAccountid() ? last : new JSONObject();
        } catch (Exception e) {
            // Wrapped as an AssertionError so the method can be used inside waitFor lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Answers the screen the activity started for a result with RESULT_OK and the data. */
    private static void answer(Activity activity, Intent data) {
        AppRobot.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        // Idling the main looper runs the activity's result handling before the caller continues.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The comments on my streams, opened from their row of the message list, and then seen. */
    @Test
    public void messageDetailShowsCommentsOnMyStreams() throws Exception {
        // A streamId of "0" asks the server to create a new stream, whose id is read from the
        // reply.
        long mine = AppRobot.call("stream_updateStreamContent", "ton", ann.getToken(), "streamId", "0", "body", "Sunday tour", "photos", "")
                .getJSONObject("stream").getLong("streamId");
        AppRobot.call("bk_sendComment", "ton", bob, "streamId", String.valueOf(mine), "comment", "Great pace!", "atlist", "", "imagePath", "");
        assertEquals(1, AppRobot.call("message_getUnreadMessageSimple", "ton", ann.getToken()).getInt("messageNumber"));

        AppRobot.click(main, R.id.img_btn_home_message);
        Activity messages = AppRobot.follow(main);
        RecyclerView list = messages.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> firstRow(list) != null);
        // A comment on Ann's stream appears as a row from the commenter, with the comment text and
        // an unread count of 1.
        assertEquals("Bob|Great pace!|1", rows(list).get(0));
        firstRow(list).performClick();
        Activity detail = AppRobot.follow(messages);
        assertTrue(detail instanceof MessageDetailActivity);
        AppRobot.waitFor(() -> AppRobot.screen(detail).contains("Great pace!"));
        assertTrue(AppRobot.screen(detail).contains("Bob"));
        // Opening the detail screen marks the comment read on the server.
        assertEquals(0, AppRobot.call("message_getUnreadMessageSimple", "ton", ann.getToken()).getInt("messageNumber"));
    }

    /** The system messages, opened from their row of the message list, newest first, then read. */
    @Test
    public void systemMessagesAreListedAndRead() throws Exception {
        AppRobot.call("message_sendSystemMessage", "toAccountId", String.valueOf(ann.getAccountid()), "content", "Welcome to the club");
        // This message has no toAccountId, yet it still counts toward Ann's unread total of 2.
        AppRobot.call("message_sendSystemMessage", "content", "New segments near you");
        assertEquals(2, AppRobot.call("message_getUnreadMessageSimple", "ton", ann.getToken()).getInt("messageNumber"));

        AppRobot.click(main, R.id.img_btn_home_message);
        Activity messages = AppRobot.follow(main);
        RecyclerView list = messages.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> firstRow(list) != null);
        // The system row shows the newest message's text with both messages unread.
        assertEquals("null|New segments near you|2", rows(list).get(0));
        firstRow(list).performClick();
        Activity system = AppRobot.follow(messages);
        assertTrue(system instanceof MessageSystemActivity);
        RecyclerView systemList = system.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> rows(systemList).size() == 2);
        // Inside the system screen the rows are newest first and show 0, since counts here are not
        // per conversation.
        assertEquals("null|New segments near you|0", rows(systemList).get(0));
        assertEquals("null|Welcome to the club|0", rows(systemList).get(1));
        AppRobot.waitFor(() -> AppRobot.screen(system).contains("New segments near you"));
        // Opening the system screen reads them on the server as well.
        assertEquals(0, AppRobot.call("message_getUnreadMessageSimple", "ton", ann.getToken()).getInt("messageNumber"));
    }

    /** A push updates the home page's unread count and shows a notification; one without text does neither. */
    @Test
    public void pushMessageUpdatesUnreadCountAndNotifies() throws Exception {
        TextView badge = main.findViewById(R.id.tv_home_message_count);
        // the home page's own first unread checks are answered before the message is sent
        long settled = System.currentTimeMillis() + 3000;
        // Waits three seconds of wall-clock time so that no early unread check can answer with
        // Bob's message already counted.
        AppRobot.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(View.GONE, badge.getVisibility());
        send(bob, "Ride tomorrow?");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // A notification with an empty body neither posts a notification nor updates the badge.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Bob", "")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Shadows.shadowOf(notifications).size());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Bob", "Ride tomorrow?")));
        // The push with text makes the home page fetch the unread count again, so the badge shows
        // Bob's one message.
        AppRobot.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString().trim());
        assertEquals(1, Shadows.shadowOf(notifications).size());
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ride tomorrow?", Shadows.shadowOf(shown).getContentText());
        assertEquals("Bob", Shadows.shadowOf(shown).getContentTitle());
    }

    /** A message that is empty or longer than 255 characters is not sent; the chat says why. */
    @Test
    public void emptyOrTooLongChatMessagesAreNotSent() throws Exception {
        send(bob, "Ride tomorrow?");
        Intent intent = new Intent(main, ChatActivity.class);
        // The server returns the account id as a string, so it is parsed to the long the chat's
        // friendId extra holds.
        intent.putExtra("friendId", Long.parseLong(AppRobot.call("bk_getUserInfo", "ton", bob).getJSONObject("userInfo").getString("accountId")));
        intent.putExtra("nickname", "Bob");
        Activity chat = AppRobot.start(intent);
        AppRobot.waitFor(() -> AppRobot.screen(chat).contains("Ride tomorrow?"));

        // Two spaces count as empty, so the text is evidently trimmed before the check.
        AppRobot.type(chat, R.id.et_send_message, "  ");
        AppRobot.click(chat, R.id.btn_send);
        assertEquals(chat.getString(R.string.chat_message_empty), ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // 256 characters is one more than the 255 allowed.
        for (int i = 0; i < 256; i++) {
            longText.append('a');
        }
        AppRobot.type(chat, R.id.et_send_message, longText.toString());
        AppRobot.click(chat, R.id.btn_send);
        assertEquals(chat.getString(R.string.chat_message_too_long), ShadowToast.getTextOfLatestToast());
        // Only Bob's first message is in the chat, so neither rejected text reached the server.
        assertEquals(1, AppRobot.call("message_getUserPrivateMessageWithOneFriend", "ton", bob,
                "friendId", String.valueOf(ann.getAccountid()), "page", "0", "lastMessageId", "0").getJSONArray("messages").length());
    }

    /** The home page's unread count is shown as it is up to 99 and as "99+" above. */
    @Test
    public void unreadCountAbove99IsShownAs99Plus() throws Exception {
        // 100 unread messages is one past 99.
        for (int i = 0; i < 100; i++) {
            send(bob, "Ping " + i);
        }
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Only the push makes the home page refresh its count; its body text does not matter here.
        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Bob", "Ping 99")));
        TextView badge = main.findViewById(R.id.tv_home_message_count);
        AppRobot.waitFor(() -> "99+".contentEquals(badge.getText()));
    }

    /* ------------------------------------------------------------------------------------- */

    private void send(String from, String text) throws Exception {
        JSONObject r = AppRobot.call("message_sendMessageV2", "ton", from, "friendId", String.valueOf(ann.getAccountid()),
                "message", text, "messageParam", "");
        // Fails the test at once if the server rejects the send, so later waits don't time out for
        // an unrelated reason.
        assertEquals("ok", r.getString("status"));
    }

    /** The first row of the message list once it is shown, or null. */
    private static View firstRow(RecyclerView list) {
        // findViewByPosition returns null until row 0 is laid out, which makes this helper usable
        // as a waitFor condition.
        View row = list.getLayoutManager().findViewByPosition(0);
        // The click target is the row's inner message item, not the row view itself.
        return row == null ? null : row.findViewById(R.id.ll_message_item);
    }

    /** The message list's rows as "sender|text|unread". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (Message m : ((BaseQuickAdapter<Message, ?>) list.getAdapter()).getData()) {
            // A system message has no sender, so its nickname part becomes the text "null";
            // getMessageSize supplies the unread count.
            rows.add((m.getSender() == null ? null : m.getSender().getNickname()) + "|" + m.getMessage() + "|" + m.getMessageSize());
        }
        return rows;
    }
}
