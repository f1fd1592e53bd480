/*
 * Drives VideoActivity through three kinds of content, picked by the type passed to
 * NavigatorKt.gotoVideo. Type 1 is checked as a live room with chat, members, a speaker and
 * slides. Type 2 is checked as a company video with comments and related videos, and type 3 as a
 * column video with title, date and view count. Each test logs in by phone number and opens the
 * screen through video(), then polls with waitFor until the expected state appears before
 * asserting. Some tests read RoadshowModel or UserModel directly to confirm what the screen did to
 * the data layer.
 */
package cn.lanvavik.adatafintech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import cn.lanvavik.adatafintech.data.model.RoadshowModel;
import cn.lanvavik.adatafintech.ui.NavigatorKt;
import cn.lanvavik.adatafintech.ui.main.MainActivity;
import cn.lanvavik.adatafintech.ui.videoplay.VCommentVO;
import cn.lanvavik.adatafintech.ui.videoplay.VideoActivity;

public class VideoJobsTest extends AppTestCase {

    /**
     * Order matters: gotoVideo needs the logged-in MainActivity as the screen it starts from, and
     * open is then given the class of the screen gotoVideo should have started.
     */
    private static VideoActivity video(String phone, int type, String id) {
        MainActivity main = startLoggedIn(phone);
        NavigatorKt.gotoVideo(main, type, id);
        return open(VideoActivity.class);
    }

    /** The send button beside the input box (comment rows have their own btnComment). */
    private static void send(VideoActivity video) {
        ((View) video.findViewById(R.id.etComment).getParent()).findViewById(R.id.btnComment).performClick();
    }

    @Test
    public void columnVideoShowsTitleDateAndViews() {
        // Column video id 4 is opened as type 3.
        VideoActivity video = video("13800000001", 3, "4");
        waitFor("video info", () -> "大文创资本论：内容公司的估值".equals(text(video, R.id.tvVideoTitle)));
        // Date and views are matched by pattern, not exact value: four-digit year, two-digit month
        // and day, and a run of digits followed by 次.
        assertTrue(text(video, R.id.tvVideoTime).matches("发布时间：\\d{4}年\\d{2}月\\d{2}日"));
        assertTrue(text(video, R.id.tvVideoViews).matches("\\d+次"));
    }

    @Test
    public void companyVideoCommentsPostLikeAndUnlike() {
        VideoActivity video = video("13800000002", 2, "2");
        // Waiting for at least two loaded comments first means before counts the loaded list, not
        // one still empty.
        waitFor("comments", () -> video.getCommentAdapter().getComments().size() >= 2);
        int before = video.getCommentAdapter().getComments().size();

        // With an empty input the send must show the toast; the later size == before + 1 check
        // also shows it added nothing.
        send(video);
        waitForToast("评论内容不能为空");

        type(video, R.id.etComment, "毛利率数据很有说服力");
        send(video);
        waitFor("posted comment", () -> video.getCommentAdapter().getComments().size() == before + 1);
        // A successful post clears the input box.
        assertEquals("", text(video, R.id.etComment));
        VCommentVO posted = null;
        for (VCommentVO c : video.getCommentAdapter().getComments())
            if ("毛利率数据很有说服力".equals(c.getMessage())) posted = c;
        // A freshly posted comment starts unliked.
        assertTrue(posted != null && !posted.getIsliked());

        int row = video.getCommentAdapter().getComments().indexOf(posted);
        // posted is reassigned in the loop, so the lambdas below need this effectively final copy.
        VCommentVO target = posted;
        // Each click on the row's like button toggles the state, so two clicks must end unliked
        // again.
        rowView(video, row, R.id.btnLike).performClick();
        waitFor("liked", target::getIsliked);
        rowView(video, row, R.id.btnLike).performClick();
        waitFor("unliked", () -> !target.getIsliked());

        // Reply: the row's reply button sets the target, and the post carries it as parent.
        rowView(video, row, R.id.btnComment).performClick();
        // The hint names 李四, the author of the comment just posted, so the reply's parent is the
        // test's own user, checked below as id 10002.
        waitFor("reply target", () -> "回复 李四：".equals(((android.widget.EditText) video.findViewById(R.id.etComment)).getHint().toString()));
        type(video, R.id.etComment, "补充一下渠道数据");
        send(video);
        // before + 2 counts the first post plus the reply.
        waitFor("posted reply", () -> video.getCommentAdapter().getComments().size() == before + 2);
        VCommentVO reply = null;
        for (VCommentVO c : video.getCommentAdapter().getComments())
            if ("补充一下渠道数据".equals(c.getMessage())) reply = c;
        assertEquals("10002", reply.getParentUser().getId());
        // After the reply is sent the hint returns to the default, so the reply target has been
        // cleared.
        assertEquals("说说你的看法", ((android.widget.EditText) video.findViewById(R.id.etComment)).getHint().toString());
    }

    /**
     * findViewHolderForAdapterPosition gives null until the row is laid out, so this waits first.
     * It then looks the id up inside that row, so btnComment here is the row's reply button, not
     * the send button.
     */
    private static View rowView(VideoActivity video, int position, int id) {
        RecyclerView rv = video.getRvComment();
        waitFor("comment row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void viewIsCountedOnce() {
        // The stored count is read before opening. For example, 41 here must show as 41次 plus one,
        // that is 42次, on screen.
        long before = RoadshowModel.INSTANCE.findVideoByColumn("5").toBlocking().first().getVideo().getViewsCount();
        VideoActivity video = video("13800000001", 3, "5");
        waitFor("video info", () -> "大智造资本论：激光设备赛道".equals(text(video, R.id.tvVideoTitle)));
        assertEquals((before + 1) + "次", text(video, R.id.tvVideoViews));
        // The data layer must then reach the same before + 1 that the screen already shows.
        waitFor("view posted", () -> RoadshowModel.INSTANCE.findVideoByColumn("5").toBlocking().first().getVideo().getViewsCount() == before + 1);
    }

    @Test
    public void liveRoomChatListsAndSends() {
        VideoActivity video = video("13800000003", 1, "1");
        // Chat, members and live info are each awaited separately, since they fill in
        // independently.
        waitFor("chat", () -> video.getChatAdapter().getComments().size() >= 2);
        int before = video.getChatAdapter().getComments().size();
        waitFor("members", () -> video.getMemberAdapter().getList().size() >= 1);
        waitFor("live info", () -> "董事长介绍公司发展战略".equals(video.getTvVideoInfo().getText().toString()));

        type(video, R.id.etComment, "请问今年的营收目标？");
        send(video);
        waitFor("sent chat", () -> video.getChatAdapter().getComments().size() == before + 1);
        boolean found = false;
        // found is OR-ed over every message, so the sent text may sit anywhere in the list.
        for (VCommentVO c : video.getChatAdapter().getComments()) found |= "请问今年的营收目标？".equals(c.getMessage());
        assertTrue(found);
    }

    /**
     * Blocks on the first member list that UserModel emits for the video and looks for the user
     * id.
     */
    private static boolean member(String videoId, String userId) {
        for (cn.lanvavik.adatafintech.data.dto.Member m : cn.lanvavik.adatafintech.data.model.UserModel.INSTANCE.listMember(videoId).toBlocking().first())
            if (userId.equals(m.getUser().getId())) return true;
        return false;
    }

    @Test
    public void liveRoomViewerRejoinsAfterLeavingBriefly() {
        // Logging in as 13800000004 is expected to join room 1 as member 10004.
        video("13800000004", 1, "1");
        waitFor("joined", () -> member("1", "10004"));
        // The last controller in opened is the room that video() just opened; pausing and stopping
        // it is treated as leaving.
        org.robolectric.android.controller.ActivityController<?> room = opened.get(opened.size() - 1);
        room.pause().stop();
        waitFor("left", () -> !member("1", "10004"));
        // Restarting and resuming the same activity must add the member back.
        room.restart().resume();
        waitFor("joined again", () -> member("1", "10004"));
    }

    @Test
    public void liveRoomShowsItsOneSpeakerWithSlidesAndFollows() {
        VideoActivity video = video("13800000001", 1, "1");
        View speaker = video.findViewById(R.id.speakerLayout);
        TextView name = (TextView) speaker.findViewById(R.id.tvSpeakerName);
        waitFor("the speaker", () -> "钱七".equals(name.getText().toString()));
        android.support.v4.view.ViewPager slides = (android.support.v4.view.ViewPager) video.getPagerPPT().findViewById(R.id.view_ppt_pager);
        // Room 1 is expected to carry exactly three slides.
        waitFor("the slides", () -> slides.getAdapter().getCount() == 3);

        TextView follow = (TextView) speaker.findViewById(R.id.followBtn);
        // Follow starts off, and each click toggles the label between 关注 and 已关注.
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        waitFor("followed", () -> "已关注".equals(follow.getText().toString()));
        follow.performClick();
        waitFor("unfollowed", () -> "关注".equals(follow.getText().toString()));
    }

    @Test
    public void companyVideoOpensARelatedVideo() {
        VideoActivity video = video("13800000002", 2, "2");
        RecyclerView related = (RecyclerView) video.findViewById(R.id.rvRelatedVideo);
        // Company video 2 is expected to list exactly two related videos.
        waitFor("related videos", () -> related.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoLayout).getVisibility());
        waitFor("the first one", () -> related.findViewHolderForAdapterPosition(0) != null);
        // Clicking the first related row starts another VideoActivity; its extras must name video
        // 7 with type 2.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent other = started(VideoActivity.class);
        assertEquals("7", other.getStringExtra("videoId"));
        assertEquals(2, other.getIntExtra("videoType", 0));
        // The new intent is opened as its own screen, and its speaker name shows it loaded video
        // 7.
        VideoActivity roadshow = open(VideoActivity.class, other);
        TextView speaker = (TextView) roadshow.findViewById(R.id.tvSpeakerName);
        waitFor("its speaker", () -> "赵六".equals(speaker.getText().toString()));
    }
}
