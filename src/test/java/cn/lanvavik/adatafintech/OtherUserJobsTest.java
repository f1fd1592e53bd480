/*
 * Drives the app under Robolectric to check another user's homepage and the message screens
 * reached from the 我 tab. freshUser registers a new phone number and starts the app. homepage then
 * navigates from that main screen and waits until the name and fan count are filled, so each test
 * starts from a loaded profile. The follow tests tap a button twice and wait for each label
 * change, so the relation ends where it began. The message tests rest on each seeded user's
 * private-message setting, and on a saved setting being read back when the settings screen is
 * opened again.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageActionsActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageListActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageSetActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageSingleActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.UserInfoActivity;

/** Another user's homepage (job 37) and the actions list and private-message setting (job 43). */
public class OtherUserJobsTest extends AppTestCase {

    /** Registers a new user (so no seeded relation changes), starts the app and returns the main screen. */
    private static MainActivity freshUser(String phone) {
        newUser(phone);
        return startApp();
    }

    /** Opens a user's homepage the way search does. */
    private static UserInfoActivity homepage(MainActivity main, String id) {
        // The id picks whose profile loads, for example "10003"; the other two arguments are
        // passed just as search passes them.
        NavigatorKt.gotoHomepage(main, "搜索", id, "User");
        UserInfoActivity home = open(UserInfoActivity.class);
        // Both fields must be non-empty because the screen fills them only after the profile
        // arrives; asserting earlier would read blank text.
        waitFor("the user's profile", () -> !text(home, R.id.nameTV).isEmpty() && !text(home, R.id.fansCount).isEmpty());
        return home;
    }

    @Test
    public void otherHomepageShowsProfileFollowsAndUnfollows() {
        UserInfoActivity home = homepage(freshUser("13911110371"), "10003");
        assertEquals("王五", text(home, R.id.nameTV));
        assertEquals("广东深圳科技园路2号", text(home, R.id.addressTV));
        // For someone else's profile the bottom action bar shows, while the phone and address edit
        // buttons stay disabled; on the own homepage in ProfileAuthJobsTest both are tapped.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomLayout).getVisibility());
        assertFalse(home.findViewById(R.id.phoneBtn).isEnabled());
        assertFalse(home.findViewById(R.id.addressBtn).isEnabled());
        assertEquals("关注", text(home, R.id.fBtn));

        // Waiting on the label after each tap makes the second tap act on the followed state, so
        // the pair ends as unfollowed.
        click(home, R.id.fBtn);
        waitFor("followed", () -> "已关注".equals(text(home, R.id.fBtn)));
        click(home, R.id.fBtn);
        waitFor("unfollowed", () -> "关注".equals(text(home, R.id.fBtn)));
    }

    @Test
    public void otherHomepageCompanyCardFollowsAndUnfollows() {
        UserInfoActivity home = homepage(freshUser("13911110374"), "10005");
        // Row 0 of the profile's card list is the company card for user 10005; its follow label is
        // "+ 关注", unlike the plain "关注" on the user button.
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.recyclerView);
        assertEquals("星河科技股份有限公司", rowText(cards, 0, R.id.comTV));
        assertEquals("代码:830001", rowText(cards, 0, R.id.cTV));
        assertEquals("+ 关注", rowText(cards, 0, R.id.followBtn));

        // The holder is looked up again for each tap, so the click always reaches the view that
        // currently shows row 0.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followBtn).performClick();
        waitFor("company followed", () -> "已关注".equals(rowText(cards, 0, R.id.followBtn)));
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.followBtn).performClick();
        waitFor("company unfollowed", () -> "+ 关注".equals(rowText(cards, 0, R.id.followBtn)));
    }

    @Test
    public void messageFromHomepageFollowsTheUsersSetting() {
        MainActivity main = freshUser("13911110372");
        // 王五 receives only from people he follows (2), so a stranger's tap opens nothing.
        UserInfoActivity wang = homepage(main, "10003");
        click(wang, R.id.msgBtn);
        // Waiting for the main looper to go idle lets the tap's handling finish, so the null that
        // follows means nothing was started rather than nothing started yet.
        waitFor("the tap handled", () -> shadowOf(android.os.Looper.getMainLooper()).isIdle());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 李四 receives from anyone (1): the tap opens the chat with him.
        UserInfoActivity li = homepage(main, "10002");
        assertEquals("李四", text(li, R.id.nameTV));
        click(li, R.id.msgBtn);
        // For a user who takes messages from anyone, the tap starts the single-chat screen.
        assertEquals(MessageSingleActivity.class.getName(),
                started(MessageSingleActivity.class).getComponent().getClassName());
    }

    @Test
    public void actionsRowOpensActionsList() {
        // This test uses an existing account instead of freshUser because it needs an action
        // already recorded against that account.
        View mine = mineTab("13800000001");
        mine.findViewById(R.id.messageBtn).performClick();
        MessageListActivity messages = open(MessageListActivity.class);
        RecyclerView contacts = (RecyclerView) messages.findViewById(R.id.rvDatas);
        waitFor("the action row", () -> contacts.findViewHolderForAdapterPosition(0) != null);
        // Row 0 of the contact list is the actions row, and tapping it opens the actions list.
        contacts.findViewHolderForAdapterPosition(0).itemView.performClick();

        MessageActionsActivity actions = open(MessageActionsActivity.class);
        assertEquals("动态", text(actions, R.id.titleText));
        RecyclerView list = list(actions.findViewById(android.R.id.content));
        waitFor("the actions", () -> list.getAdapter().getItemCount() > 0);
        // The notice can be at any position, so every row is compared and found ORs the results;
        // the assertion passes when at least one row carries the follow notice.
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            found |= "王五 关注了你：王五 关注了你".equals(rowText(list, i, R.id.tvMessageLeft));
        }
        assertTrue(found);
    }

    @Test
    public void privateMessageSettingSavesAndReloads() {
        MainActivity main = freshUser("13911110373");
        // Selecting the 我 tab first means the mine fragment has a view in which the message button
        // can be found.
        main.getBottomTabFragment().setSelected(MainActivity.TAB_MINE);
        main.getMineFragment().getView().findViewById(R.id.messageBtn).performClick();
        MessageListActivity messages = open(MessageListActivity.class);
        click(messages, R.id.actionBtn);
        MessageSetActivity set = open(MessageSetActivity.class);
        assertEquals("私信设置", text(set, R.id.titleText));
        // A new user starts with the option that takes messages from anyone.
        assertTrue(set.findViewById(R.id.allText).isSelected());

        // The success toast confirms the save before the selection and icon swap is checked.
        click(set, R.id.onlyFollowersBtn);
        waitForToast("设置成功");
        assertTrue(set.findViewById(R.id.followersText).isSelected());
        assertFalse(set.findViewById(R.id.allText).isSelected());
        assertEquals(View.VISIBLE, set.findViewById(R.id.followersImage).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.allImage).getVisibility());

        // A second settings screen shows the followers option selected only once the saved value
        // has loaded, so the check waits instead of asserting at once.
        click(messages, R.id.actionBtn);
        MessageSetActivity again = open(MessageSetActivity.class);
        waitFor("the saved setting", () -> again.findViewById(R.id.followersText).isSelected());
        assertFalse(again.findViewById(R.id.allText).isSelected());
    }
}
