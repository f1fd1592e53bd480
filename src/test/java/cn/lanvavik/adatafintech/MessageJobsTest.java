/*
 * Exercises messaging against the backend and a push broker on 127.0.0.1. It covers the
 * conversation list and a one-to-one chat: text, image and card sending, paging through older
 * history, and accepting an authentication request. It also covers push-driven updates to the
 * unread badge, notifications, open chats and live rooms. Messages from the other user are
 * injected through the REST helper api with that user's token. Push tests first start the push
 * service, then read the push client by reflection and wait until it is connected and its topics
 * are subscribed before acting. Any chat activity opened is torn down after each test.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageListActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageSetActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageSingleActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageSingleAdapter;
import cn.lanvavik.adatafintech.ui.mine.message.cardselector.NewContactsActivity;
import cn.lanvavik.adatafintech.ui.push.LiveneeqPushService;
import cn.lanvavik.adatafintech.ui.videoplay.VideoActivity;
import cn.lanvavik.adatafintech.ui.push.UnreadMessages;
import cn.lanvavik.library.push.core.PushClient;
import cn.lanvavik.library.push.service.PushService;

public class MessageJobsTest extends AppTestCase {

    /** Leaves each chat as the user would, so it drops its binding on the shared push topic. */
    @org.junit.After
    public void closeChats() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            if (c.get() instanceof MessageSingleActivity) {
                // Pending main-looper work is drained first, so a chat is not destroyed while its
                // callbacks are still queued.
                waitFor("the main looper to settle", () -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
                c.pause().stop().destroy();
            }
        }
    }

    /** Li Si (10002) sends a text to Zhang San (10001) from his own client. */
    private static void liSiSends(String text) throws Exception {
        // Sent through the API rather than the UI, so the logged-in client sees it only by push or
        // by reloading.
        api("POST", "messages", tokenOf("13800000002"), "uid", "10001", "msg_type", "1", "body", text);
    }

    private static RecyclerView rows(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.rvDatas);
    }

    /** Text of view id in the row at position, or null while that row isn't laid out. */
    private static String textIfShown(RecyclerView list, int position, int id) {
        // Returns null for rows that are not bound or not on screen, and callers treat that as not
        // yet shown and keep waiting.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        if (h == null) return null;
        TextView t = (TextView) h.itemView.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    private static MessageListActivity messageList() {
        View mine = mineTab("13800000001");
        mine.findViewById(R.id.messageBtn).performClick();
        return open(MessageListActivity.class);
    }

    /** Opens the chat with 李四 from the conversation list. */
    private static MessageSingleActivity chatWithLiSi(MessageListActivity list) {
        RecyclerView contacts = rows(list);
        // A one-element array lets the lambda record the matched position, since captured locals
        // must be effectively final.
        final int[] row = {-1};
        waitFor("李四 in the contacts", () -> {
            // Starts at 1 because row 0 of the conversation list is the action row, not a contact.
            // If the name appears twice, the last match wins.
            for (int i = 1; i < contacts.getAdapter().getItemCount(); i++) {
                if ("李四".equals(textIfShown(contacts, i, R.id.tvName))) row[0] = i;
            }
            return row[0] > 0;
        });
        contacts.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        return open(MessageSingleActivity.class);
    }

    @Test
    public void conversationListShowsActionRowAndContacts() {
        MessageListActivity list = messageList();
        assertEquals("消息", text(list, R.id.titleText));
        RecyclerView contacts = rows(list);
        // Row 0 is the action row, so its message text is checked before its fixed title.
        waitFor("the action row", () -> textIfShown(contacts, 0, R.id.tvMessage) != null
                && textIfShown(contacts, 0, R.id.tvMessage).contains("关注了你"));
        assertEquals("动态", textIfShown(contacts, 0, R.id.tvName));
        waitFor("李四's conversation", () -> "李四".equals(textIfShown(contacts, 1, R.id.tvName)));

        click(list, R.id.actionBtn);
        open(MessageSetActivity.class);
    }

    @Test
    public void chatRefusesEmptyTextThenSends() {
        MessageSingleActivity chat = chatWithLiSi(messageList());
        assertEquals("李四", text(chat, R.id.titleText));
        RecyclerView messages = rows(chat);
        waitFor("the history", () -> messages.findViewHolderForAdapterPosition(0) != null);

        // With nothing typed, sending is expected to be refused with a toast.
        click(chat, R.id.btnSend);
        waitForToast("消息内容不能为空");

        type(chat, R.id.etInput, "周三见");
        click(chat, R.id.btnSend);
        // The newest message sits at adapter position 0, so the sent text appears at the top and
        // the input box is then expected to be empty.
        waitFor("my message on top", () -> "周三见".equals(textIfShown(messages, 0, R.id.tvMessageRight)));
        assertEquals("", text(chat, R.id.etInput));
    }

    @Test
    public void conversationListAndCardPickerEndTheirRefreshWhenOffline() {
        View mine = mineTab("13800000001");
        mine.findViewById(R.id.messageBtn).performClick();
        MessageListActivity[] list = new MessageListActivity[1];
        // Both screens are opened offline so that their first load fails, and the refresh
        // indicator must still end. The pull made back online must then reload the list so the
        // contact can be found.
        offline(() -> {
            list[0] = open(MessageListActivity.class);
            waitForRefreshEnd(list[0].findViewById(R.id.refreshLayout));
        });
        pullToRefresh(list[0].findViewById(R.id.refreshLayout));
        MessageSingleActivity chat = chatWithLiSi(list[0]);

        click(chat, R.id.btnMore);
        click(chat, R.id.btnMenuCard);
        // The card picker is started for a result, and the same intent is used to open it.
        Intent pickCard = started(NewContactsActivity.class);
        offline(() -> waitForRefreshEnd(open(NewContactsActivity.class, pickCard).findViewById(R.id.refreshLayout)));
    }

    /** The view under root that shows exactly this text. */
    private static View viewWithText(View root, String text) {
        // Depth-first search that returns the first match in child order, or null if none is
        // found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chatSendsAnImageAndACardPickedFromFans() {
        MessageSingleActivity chat = chatWithLiSi(messageList());
        RecyclerView messages = rows(chat);
        waitFor("the history", () -> messages.findViewHolderForAdapterPosition(0) != null);

        click(chat, R.id.btnMore);
        click(chat, R.id.btnMenuPhoto);
        // The photo menu is a popup window, which is reached through the application shadow rather
        // than the activity's view tree.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        viewWithText(popup.getContentView(), "本地相册").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // Answers the content request with a 64x40 bitmap under the data extra. The chat is
        // expected to send it and show it in the right-side image view.
        shadowOf(chat).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 40, android.graphics.Bitmap.Config.ARGB_8888)));
        waitFor("my image on top", () -> messages.findViewHolderForAdapterPosition(0) != null
                && messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMessageRight) != null);

        click(chat, R.id.btnMenuCard);
        Intent pickCard = started(NewContactsActivity.class);
        NewContactsActivity picker = open(NewContactsActivity.class, pickCard);
        assertEquals("选择名片", text(picker, R.id.tvTitle));
        android.view.ViewGroup pages = (android.view.ViewGroup) picker.findViewById(R.id.pagerData);
        // The pager holds the following list at child 0 and the followers list at child 1. The
        // followers list is awaited only after its tab button is clicked.
        RecyclerView following = (RecyclerView) pages.getChildAt(0);
        RecyclerView followers = (RecyclerView) pages.getChildAt(1);
        waitFor("whom I follow", () -> following.getAdapter().getItemCount() == 1);
        assertEquals("李四", rowText(following, 0, R.id.nameTV));
        click(picker, R.id.followerBtn);
        waitFor("my fans", () -> followers.getAdapter().getItemCount() == 2);
        // Fan order is not fixed, so the row is picked by name: 0 if the first row matches,
        // otherwise 1.
        int wang = "王五".equals(rowText(followers, 0, R.id.nameTV)) ? 0 : 1;
        assertEquals("王五", rowText(followers, wang, R.id.nameTV));
        followers.findViewHolderForAdapterPosition(wang).itemView.performClick();
        // The picker's result code and intent are passed back to the chat by hand, because
        // Robolectric does not deliver activity results between activities.
        shadowOf(chat).receiveResult(pickCard, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("the card on top", () -> "王五".equals(textIfShown(messages, 0, R.id.tvCardNameRight)));
    }

    @Test
    public void chatLoadsOlderMessagesPageByPage() throws Exception {
        String liSi = tokenOf("13800000002");
        // Sixty-one messages give one full page of 60 and leave one older message for the next
        // page.
        for (int n = 1; n <= 61; n++) api("POST", "messages", liSi, "uid", "10003", "msg_type", "1", "body", "第" + n + "条");
        mineTab("13800000003").findViewById(R.id.messageBtn).performClick();
        RecyclerView messages = rows(chatWithLiSi(open(MessageListActivity.class)));
        MessageSingleAdapter adapter = (MessageSingleAdapter) messages.getAdapter();
        // With 60 messages loaded, the adapter reports 61 items, one more than its list. After all
        // 61 are loaded the count stays 61, so that extra item is gone.
        waitFor("the newest page", () -> adapter.getList().size() == 60);
        assertEquals(61, adapter.getItemCount());

        waitFor("the oldest message", () -> {
            // Each check scrolls far toward the older end, which pulls in the next page until the
            // 61st message arrives.
            messages.scrollBy(0, -3000);
            return adapter.getList().size() == 61;
        });
        assertEquals(61, adapter.getItemCount());
        // Position 60 is the oldest message, because the newest is at 0.
        messages.scrollToPosition(60);
        waitFor("第1条 at the top", () -> "第1条".equals(textIfShown(messages, 60, R.id.tvMessageLeft)));
    }

    @Test
    public void administratorAcceptsAnAuthenticationRequestInTheChat() throws Exception {
        // A new user files a company authentication request and then logs out, so the
        // administrator account can log in and handle it.
        newUser("13933330001");
        api("POST", "identification/company", UserModel.INSTANCE.getToken(),
                "company_id", "1", "realname", "孙九", "position", "投资总监", "card", "/images/card-10005.png");
        loggedOut();

        mineTab("13800000005").findViewById(R.id.messageBtn).performClick();
        RecyclerView contacts = rows(open(MessageListActivity.class));
        // The request is expected as the newest conversation, at row 1 just below the action row.
        waitFor("the newest conversation", () -> textIfShown(contacts, 1, R.id.tvName) != null);
        contacts.findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView messages = rows(open(MessageSingleActivity.class));
        waitFor("the request", () -> "星河科技 投资总监".equals(textIfShown(messages, 0, R.id.tvInfoLeft)));
        // Accepting is expected to update the tips text and hide the button row in place, without
        // leaving the chat.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnIn).performClick();
        waitFor("accepted", () -> "已通过".equals(textIfShown(messages, 0, R.id.tvTipsLeft)));
        assertEquals(View.GONE, messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutBtns).getVisibility());
    }

    /** The push client the service made, once it has connected. */
    private static PushClient connectedClient() throws Exception {
        // The service keeps its client in a private static field, which is read here by
        // reflection.
        Field f = PushService.class.getDeclaredField("sPushClient");
        f.setAccessible(true);
        waitFor("the push client to connect", () -> {
            try {
                PushClient c = (PushClient) f.get(null);
                // A non-null client is not enough: it must also report connected before its
                // subscriptions are checked.
                return c != null && c.isConnected();
            } catch (IllegalAccessException e) {
                // Rethrown unchecked because the lambda cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
        return (PushClient) f.get(null);
    }

    /** Waits until the client routes the topic to a listener, i.e. the broker confirmed the subscription. */
    private static void waitSubscribed(PushClient client, String topic) throws Exception {
        Field d = PushClient.class.getDeclaredField("messageDispatcher");
        d.setAccessible(true);
        Object dispatcher = d.get(client);
        // The dispatcher's subscribes map is fetched once and then re-checked until the topic key
        // appears.
        Field s = dispatcher.getClass().getDeclaredField("subscribes");
        s.setAccessible(true);
        Map<?, ?> subscribes = (Map<?, ?>) s.get(dispatcher);
        waitFor("subscription to " + topic, () -> subscribes.containsKey(topic));
    }

    /** Starts the push service with the intent App.onCreate asked for, as the system would. */
    private static void startPush() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the start intent the application recorded, because Robolectric does not start
        // services by itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(LiveneeqPushService.class.getName(), intent.getComponent().getClassName());
        // Runs create and then startCommand with flags 0 and startId 1, as on a first start.
        Robolectric.buildService(LiveneeqPushService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void roomTopicsReloadTheLiveRoomsMembersAndChat() throws Exception {
        startPush();
        PushClient client = connectedClient();
        MainActivity main = startLoggedIn("13800000003");
        // Opens live room 1. Both of its topics are awaited before any API call, so no push is
        // sent before the room can receive it.
        cn.lanvavik.adatafintech.ui.NavigatorKt.gotoVideo(main, 1, "1");
        VideoActivity room = open(VideoActivity.class);
        waitSubscribed(client, "liveneeq/videos/1/users");
        waitSubscribed(client, "liveneeq/videos/1/messages");
        waitFor("the members", () -> !room.getMemberAdapter().getList().isEmpty());

        String zhang = tokenOf("13800000001");
        // Joining, chatting and leaving are done as user 10001 through the API, and each change is
        // expected to reach the open room without any action in it.
        api("POST", "videos/1/members", zhang);
        waitFor("张三 joined", () -> room.getMemberAdapter().getList().stream().anyMatch(u -> "10001".equals(u.getId())));
        api("POST", "videos/1/chats", zhang, "video_chat_room[body]", "各位好");
        waitFor("his chat", () -> room.getChatAdapter().getComments().stream().anyMatch(c -> "各位好".equals(c.getMessage())));
        api("DELETE", "videos/1/members", zhang);
        waitFor("张三 left", () -> room.getMemberAdapter().getList().stream().noneMatch(u -> "10001".equals(u.getId())));
    }

    @Test
    public void pushRaisesTheUnreadBadgeAndCountAndPostsNotification() throws Exception {
        startPush();
        PushClient client = connectedClient();
        MainActivity main = startLoggedIn("13800000001");
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        TextView count = main.getMineFragment().getView().findViewById(R.id.unreadTV);
        View badge = main.getBottomTabFragment().getBadges().get(MainActivity.TAB_MINE);
        waitSubscribed(client, "liveneeq/users/10001/notify");
        // The baseline unread count is read from the model by blocking, so the expected label is
        // computed rather than fixed.
        int unread = UserModel.INSTANCE.unreadMessageCount().toBlocking().first().getCount();
        waitFor("my unread count", () -> String.valueOf(unread).equals(count.getText().toString()));
        // The bottom-bar badge for the mine tab starts invisible before any push arrives.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // The sender's local unread entry is cleared first, so the total is expected to rise by
        // exactly one.
        UnreadMessages.INSTANCE.remove("10002");
        int before = UnreadMessages.INSTANCE.getTotalMessage();
        liSiSends("在吗？");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(before + 1, UnreadMessages.INSTANCE.getTotalMessage());
        waitFor("the 我 badge", () -> badge.getVisibility() == View.VISIBLE);
        waitFor("the count raised", () -> String.valueOf(unread + 1).equals(count.getText().toString()));
    }

    /** Zhang San on the 我 tab, his notify topic subscribed, with nothing unread from anyone. */
    private static void nothingUnreadOnMyTab() throws Exception {
        startPush();
        PushClient client = connectedClient();
        mineTab("13800000001");
        waitSubscribed(client, "liveneeq/users/10001/notify");
        // Unread entries are cleared for each id these tests involve, so the next notification is
        // expected to name a single sender.
        UnreadMessages.INSTANCE.remove("");
        for (int id = 10001; id <= 10005; id++) UnreadMessages.INSTANCE.remove(String.valueOf(id));
    }

    @Test
    public void tappingAOneSenderNotificationOpensThatChat() throws Exception {
        nothingUnreadOnMyTab();
        liSiSends("看下这份材料");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("李四", shadowOf(n).getContentTitle().toString());
        assertEquals("看下这份材料", shadowOf(n).getContentText().toString());
        // The notification's pending intent targets the message list. Opening it is expected to
        // forward into the chat with that one sender.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageListActivity.class.getName(), tap.getComponent().getClassName());
        open(MessageListActivity.class, tap);
        MessageSingleActivity chat = open(MessageSingleActivity.class);
        assertEquals("李四", text(chat, R.id.titleText));
    }

    @Test
    public void pushReloadsOpenChat() throws Exception {
        startPush();
        PushClient client = connectedClient();
        MessageSingleActivity chat = chatWithLiSi(messageList());
        waitSubscribed(client, "liveneeq/users/10001/notify");
        RecyclerView messages = rows(chat);
        waitFor("the history", () -> messages.findViewHolderForAdapterPosition(0) != null);

        liSiSends("明天几点？");
        waitFor("his message on top", () -> "明天几点？".equals(textIfShown(messages, 0, R.id.tvMessageLeft)));
    }

    @Test
    public void aOneSenderNoticeWithoutBodyShowsItsSubject() throws Exception {
        nothingUnreadOnMyTab();
        org.fusesource.mqtt.client.MQTT mqtt = new org.fusesource.mqtt.client.MQTT();
        // Publishes straight to the broker on the port given by the fintech.push.port system
        // property, bypassing the REST API.
        mqtt.setHost("127.0.0.1", Integer.getInteger("fintech.push.port"));
        org.fusesource.mqtt.client.BlockingConnection broker = mqtt.blockingConnection();
        broker.connect();
        // The payload has a subject but no body field, so the notification text is expected to
        // fall back to the subject.
        broker.publish("liveneeq/users/10001/notify", ("{\"notifiable_id\":\"1\",\"sender_id\":\"10002\",\"receiver_id\":\"10001\","
                + "\"notification_type\":12,\"subject\":\"李四关注了你\"}").getBytes("UTF-8"), org.fusesource.mqtt.client.QoS.AT_LEAST_ONCE, false);
        broker.disconnect();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("a notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("李四关注了你", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }
}
