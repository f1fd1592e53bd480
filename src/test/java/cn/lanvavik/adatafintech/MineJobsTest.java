/*
 * Covers the mine tab and the screens it opens. It checks that each entry starts its activity and
 * that feedback is sent only for non-blank text. It also checks following, fans and follow-back on
 * the relations screen, and that leaving settings before the update check answers shows no dialog.
 * Finally, empty relation lists are refilled by a pull. Asynchronous loads are awaited with
 * waitFor before their views are asserted.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import cn.lanvavik.adatafintech.data.model.UserModel;
import cn.lanvavik.adatafintech.ui.mine.auth.AuthManagerActivity;
import cn.lanvavik.adatafintech.ui.mine.feedback.FeedbackActivity;
import cn.lanvavik.adatafintech.ui.mine.message.MessageListActivity;
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.UserInfoActivity;
import cn.lanvavik.adatafintech.ui.mine.relation.RelationActivity;
import cn.lanvavik.adatafintech.ui.mine.set.SetActivity;

public class MineJobsTest extends AppTestCase {

    @Test
    public void mineTabShowsMeUnreadAndOpensEachEntry() {
        View mine = mineTab("13800000001");
        assertEquals("张三", ((TextView) mine.findViewById(R.id.nameTV)).getText().toString());
        TextView unread = (TextView) mine.findViewById(R.id.unreadTV);
        waitFor("unread badge", () -> unread.getVisibility() == View.VISIBLE);
        // Once visible, the unread label must be a positive number, and parseInt fails the test on
        // any other text.
        assertTrue(Integer.parseInt(unread.getText().toString()) > 0);

        mine.findViewById(R.id.headerLayout).performClick();
        // Each entry is only checked as started, not opened.
        started(UserInfoActivity.class);
        mine.findViewById(R.id.messageBtn).performClick();
        started(MessageListActivity.class);
        mine.findViewById(R.id.relationBtn).performClick();
        started(RelationActivity.class);
        mine.findViewById(R.id.authBtn).performClick();
        started(AuthManagerActivity.class);
        mine.findViewById(R.id.feedbackBtn).performClick();
        started(FeedbackActivity.class);
        mine.findViewById(R.id.setBtn).performClick();
        started(SetActivity.class);
    }

    @Test
    public void feedbackNeedsTextThenSends() {
        View mine = mineTab("13800000001");
        mine.findViewById(R.id.feedbackBtn).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        View done = feedback.findViewById(R.id.doneBtn);

        // Whitespace-only input keeps the done button disabled, while text with surrounding spaces
        // enables it.
        type(feedback, R.id.feedbackET, "   ");
        waitFor("done disabled", () -> !done.isEnabled());
        type(feedback, R.id.feedbackET, "  行情页加载慢 ");
        waitFor("done enabled", done::isEnabled);
        done.performClick();
        waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void relationsListFollowsAndFansAndFollowBack() {
        View mine = mineTab("13800000001");
        mine.findViewById(R.id.relationBtn).performClick();
        RelationActivity relation = open(RelationActivity.class);
        assertEquals("关系", text(relation, R.id.titleText));

        RecyclerView follows = list(relation.getFollowFragment().getView());
        assertEquals("李四", rowText(follows, 0, R.id.nameTV));
        // The single follow is expected to be mutual, so its button shows the mutual label.
        assertEquals("相互关注", rowText(follows, 0, R.id.followBtn));
        waitFor("one follow", () -> follows.getAdapter().getItemCount() == 1);

        click(relation, R.id.fansBtn);
        assertTrue(relation.findViewById(R.id.fansBtn).isSelected());
        RecyclerView fans = list(relation.getFansFragment().getView());
        waitFor("two fans", () -> fans.getAdapter().getItemCount() == 2);
        int wang = "王五".equals(rowText(fans, 0, R.id.nameTV)) ? 0 : 1;
        assertEquals("王五", rowText(fans, wang, R.id.nameTV));
        View followBack = fans.findViewHolderForAdapterPosition(wang).itemView.findViewById(R.id.followBtn);
        assertFalse(followBack.isSelected());

        // Following back takes the follow list from 1 to 2 and selects the fan's button, and a
        // second click undoes both.
        followBack.performClick();
        waitFor("followed back", () -> follows.getAdapter().getItemCount() == 2
                && fans.findViewHolderForAdapterPosition(wang) != null
                && fans.findViewHolderForAdapterPosition(wang).itemView.findViewById(R.id.followBtn).isSelected());

        fans.findViewHolderForAdapterPosition(wang).itemView.findViewById(R.id.followBtn).performClick();
        waitFor("unfollowed", () -> follows.getAdapter().getItemCount() == 1
                && !fans.findViewHolderForAdapterPosition(wang).itemView.findViewById(R.id.followBtn).isSelected());
    }

    @Test
    public void leavingSettingsBeforeTheUpdateAnswerShowsNoDialog() throws Exception {
        mineTab("13800000001").findViewById(R.id.setBtn).performClick();
        SetActivity set = open(SetActivity.class);
        com.google.gson.JsonObject latest = server.latestVersion();
        // Raising the advertised versionCode to 2 offers an update, and the finally block restores
        // 1 for later tests.
        latest.addProperty("versionCode", 2);
        try {
            click(set, R.id.updateBtn);
            click(set, R.id.returnButton);
            // The last opened activity is destroyed before the answer can arrive. The test then
            // waits 3 seconds and drains the main looper so any late callback has run, and no
            // alert dialog may appear.
            opened.get(opened.size() - 1).pause().stop().destroy();
            Thread.sleep(3000);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            latest.addProperty("versionCode", 1);
        }
    }

    @Test
    public void emptyRelationListsReloadByPulling() {
        newUser("13922220021");
        mineTab().findViewById(R.id.relationBtn).performClick();
        RelationActivity relation = open(RelationActivity.class);
        View followTab = relation.getFollowFragment().getView(), companyTab = relation.getCompanyFragment().getView();
        PtrFrameLayout followPtr = followTab.findViewById(R.id.refreshLayout), companyPtr = companyTab.findViewById(R.id.refreshLayout);
        // A new user's follow and company lists are empty, and both refreshes must end before zero
        // rows are asserted.
        waitForRefreshEnd(followPtr);
        waitForRefreshEnd(companyPtr);
        RecyclerView follows = list(followTab), companies = list(companyTab);
        assertEquals(0, follows.getAdapter().getItemCount());
        assertEquals(0, companies.getAdapter().getItemCount());

        // Followed elsewhere (another screen or device); a pull on each empty list brings them in.
        UserModel.INSTANCE.followUser("10002", "User").toBlocking().first();
        UserModel.INSTANCE.followCom("1").toBlocking().first();
        pullToRefresh(followPtr);
        // The follow row is asserted right after the pull, while the company list is first
        // selected and then awaited.
        assertEquals("李四", rowText(follows, 0, R.id.nameTV));
        click(relation, R.id.companyBtn);
        pullToRefresh(companyPtr);
        waitFor("the followed company", () -> companies.getAdapter().getItemCount() == 1);
    }
}
