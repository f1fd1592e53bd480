/*
 * Plays one video and fills the side panels around it, with the layout chosen by the videoType
 * extra. Live sessions get chat, info, member and PPT tabs plus speaker switching. Company videos
 * get comments, one speaker and a related-video strip, and column videos get comments only.
 * setUpView builds the tab pages into views and asks VideoPresenter for data, and the presenter
 * answers through the ViewInterface refresh and callback methods, which copy results into the
 * adapters and header widgets. A reply target arrives over the event bus and is held in comment
 * until a send succeeds or the keyboard closes with the box empty.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.gotoVideo
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.videoplay.adapter.ChatAdapter
import cn.lanvavik.adatafintech.ui.videoplay.adapter.CommentAdapter
import cn.lanvavik.adatafintech.ui.videoplay.adapter.MemberAdapter
import cn.lanvavik.adatafintech.ui.videoplay.adapter.VideoItemAdapter
import cn.lanvavik.adatafintech.ui.videoplay.view.LiveneeqPlayer
import cn.lanvavik.adatafintech.ui.videoplay.view.PPTView
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.util.log
import cn.lanvavik.adatafintech.widget.keyboard.KeyboardState
import cn.lanvavik.adatafintech.widget.keyboard.addKeyboardStateChange
import cn.lanvavik.adatafintech.widget.keyboard.showSoftInput
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableHelper
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableRecyclerView
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableScrollView
import cn.lanvavik.adatafintech.widget.viewpager.PagerSlidingTabStrip

import kotlinx.android.synthetic.main.activity_video.*
import kotlinx.android.synthetic.main.view_video_related.*
import kotlinx.android.synthetic.main.view_video_speaker.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.sp
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.toast

class VideoActivity : LiveneeqActivity(), VideoPresenter.ViewInterface {

    /**
     * Overwritten from the videoType intent extra in setUpView; COLUMN is kept when the extra is
     * absent.
     */
    var type = VideoVO.Type.COLUMN
    /**
     * Tab title and page pairs, in tab order; the pager adapter, the tab strip and the scroll
     * helper all index into this list by position.
     */
    val views: MutableList<Pair<String, ScrollableHelper.ScrollableContainer>> = arrayListOf()
    val presenter: VideoPresenter = VideoPresenter(this)
    /**
     * Holds the same SpeakerVO objects passed to refreshAuthor, so follow callbacks can flip
     * isMefollow on the instances that showSpeaker's click handler reads later.
     */
    var speakerList: MutableList<SpeakerVO> = arrayListOf()

    /**
     * Set by either createCommentView or createChatroomView; each mode builds only one of them, so
     * this always refers to the single comment-style page.
     */
    var rvComment: ScrollableRecyclerView? = null
    var tvVideoInfo: TextView? = null
    var commentAdapter: CommentAdapter? = null
    var chatAdapter: ChatAdapter? = null
    var memberAdapter: MemberAdapter? = null
    var rvMember: ScrollableRecyclerView? = null
    var pagerPPT: PPTView? = null
    /**
     * The speaker currently shown in the header; follow callbacks update the button only when
     * their id matches this one.
     */
    var cSpeaker: SpeakerVO? = null

    /**
     * Reply target: null means a top-level comment, non-null means the next send replies to this
     * comment.
     */
    var comment: VCommentVO? = null  //评论后的留言
    var videoAdapter: VideoItemAdapter? = null
    val videoList: MutableList<VideoVO> = arrayListOf()
    /**
     * Assigned in setUpPlayer, which runs after setUpView has already requested video info, so
     * refreshVideoDetail relies on that result arriving after onCreate returns.
     */
    lateinit var player: LiveneeqPlayer


    var videoId: String = ""

    /**
     * Views and data requests come first, then the player, then events; all of them depend on
     * setContentView having inflated the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        setUpView()
        setUpPlayer()
        setUpEvent()
    }

    private fun setUpView() {
        type = intent.getIntExtra("videoType", VideoVO.Type.COLUMN)
        videoId = BundleCompat.getString(intent.extras, "videoId", "")
        // Returns before any tab page, adapter or tab strip is set up and before any load is
        // requested.
        if (videoId.isEmpty()) {
            toast("参数错误")
            return
        }
        if (type == VideoVO.Type.LIVE) {
            (findViewById(R.id.speakerVS) as ViewStub).inflate()
            tabsSpeakers.visibility = View.VISIBLE
            comDetailBtn.visibility = View.VISIBLE
            // Page order here fixes the tab order: chat first, then info, members and PPT.
            views.add(Pair("评论", createChatroomView(this)))
            views.add(Pair("路演详情", createInfoView(this)))
            views.add(Pair("成员", createMemberView(this)))
            views.add(Pair("PPT", createPPTView(this)))
            allTV.visibility = View.VISIBLE
            numTV.visibility = View.VISIBLE
            presentTV.visibility = View.VISIBLE
            presenter.loadVideoInfo(videoId)
            presenter.loadChat(videoId, "")
            presenter.loadMembers(videoId)
            presenter.subscribe(videoId)
            // Registers this viewer as a member; onStop calls removeMembers for the same videoId
            // in live mode, and onRestart registers again.
            presenter.insertMembers(videoId)
        } else if (type == VideoVO.Type.COMPANY) {
            (findViewById(R.id.speakerVS) as ViewStub).inflate()
            (findViewById(R.id.videoVS) as ViewStub).inflate()
            comSimpleTv.visibility = View.VISIBLE
            views.add(Pair("评论", createCommentView(this)))
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            videoAdapter = VideoItemAdapter(videoList)
            rvRelatedVideo.adapter = videoAdapter
            rvRelatedVideo.layoutManager = layoutManager
            // Tapping a related video opens another VideoActivity with that item's type and id.
            videoAdapter?.setOnItemClick({ item ->
                gotoVideo(this, item.videoType, item.id)
            })
            presenter.loadVideoInfo(videoId)
            presenter.loadRelatedVideos(videoId)
            presenter.loadComments(videoId, "")
        } else if (type == VideoVO.Type.COLUMN) {
            (findViewById(R.id.videoVS) as ViewStub).inflate()
            views.add(Pair("评论", createCommentView(this)))
            presenter.loadVideoInfo(videoId)
            presenter.loadComments(videoId, "")
        }

        // These run for every mode and depend on views holding at least one page, since
        // setUpPageView reads views[0].
        setUpPageView()
        setUpComment()
        setUpTabMenu()
    }


    fun setUpPageView() {
        pagerItem.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                val item = views[position]
                // Detach the page from any previous parent before adding it again
                destroyItem(((item.second as View).parent as ViewGroup?), position, item.second)
                container!!.addView(item.second as View)
                return item.second
            }

            override fun destroyItem(container: ViewGroup?, position: Int, o: Any?) {
                if (container != null && o != null && o is View) {
                    container.removeView(o)
                }
            }

            // The page objects are the views themselves, so a page matches only its own view.
            override fun isViewFromObject(view: View?, obj: Any?): Boolean = obj == view
            override fun getCount(): Int = views.size
            override fun getPageTitle(position: Int): CharSequence? {
                val item = views[position]
                return item.first
            }
        }

        // Points the scroll layout at the first page before any page change has fired.
        scrollLayout.getHelper().setCurrentScrollableContainer(views[0].second)
        pagerItem.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val currentView = views[position].second
                when (currentView) {
                    is RecyclerView -> {
                        currentView.scrollToPosition(0)
                        currentView.scrollTo(0, 0)
                    }
                    is PPTView -> {
                        // The PPT page redraws on selection so it shows the images set by
                        // showSpeaker.
                        currentView.notifyDataSetChanged()
                    }
                }
                scrollLayout.getHelper().setCurrentScrollableContainer(currentView)
            }
        })
    }

    private fun setUpTabMenu() {
        tabsMenu.setTextSize(sp(16))
        tabsMenu.setTextColor(ContextCompat.getColor(this, R.color.gray18))
        tabsMenu.setUnderlineColor(Color.WHITE)
        tabsMenu.setIndicatorHeight(dip(4))
        tabsMenu.setIndicatorColor(Color.TRANSPARENT)
        tabsMenu.setIndicatorType(PagerSlidingTabStrip.Indicator.LINE)

        // Live tabs stretch to fill the width and highlight the selected tab in blue; other modes
        // keep the gray for both states, so the selected tab is not colored differently.
        if (type == VideoVO.Type.LIVE) {
            tabsMenu.setTextColorFocus(ContextCompat.getColor(this, R.color.blue))
            tabsMenu.setShouldExpand(true)
            tabsMenu.setTabPaddingLeftRight(0)
        } else {
            tabsMenu.setTextColorFocus(ContextCompat.getColor(this, R.color.gray18))
            tabsMenu.setShouldExpand(false)
            tabsMenu.setTabPaddingLeftRight(sp(16))
            tabsMenu.setTabBackground(android.R.color.transparent)
        }

        tabsMenu.setViewPager(pagerItem)
    }

    fun setUpComment() {
        // The input box is disabled during a send and re-enabled only by onSendMsgCallback.
        btnComment.onClick {
            val textComment: String = etComment.text.toString()
            if (textComment.isEmpty()) {
                toast("评论内容不能为空")
            } else {
                log(comment.toString())
                // No reply target: live mode sends a chat message, other modes post a top-level
                // comment.
                if (comment == null || !(comment is VCommentVO)) {
                    etComment.isEnabled = false
                    if (type == VideoVO.Type.LIVE) {
                        presenter.insertChatNormal(videoId, textComment)
                    } else {
                        presenter.insertComment(videoId, textComment)
                    }
                } else {
                    etComment.isEnabled = false
                    // In live mode the reply target is not passed; only comments for non-live
                    // videos carry comment!!.id.
                    if (type == VideoVO.Type.LIVE) {
                        presenter.insertChatNormal(videoId, textComment)
                    } else {
                        presenter.insertComment(videoId, comment!!.id, textComment)
                    }
                }
            }
        }

        // Closing the keyboard with an empty box drops any pending reply target and restores the
        // default hint.
        etComment.addKeyboardStateChange({ state ->
            if (state == KeyboardState.HIDE && etComment.text.length == 0) {
                etComment.hint = "说说你的看法"
                comment = null
            }
        })

        // Another view posts a VCommentVO on the bus to start a reply; realname is preferred for
        // the hint, with nickname used when realname is null or empty.
        bus(this) {
            subscribe(VCommentVO::class.java) { message ->
                if (message.user.realname.isNullOrEmpty()) {
                    etComment.hint = "回复 ${message.user.nickname}："
                } else {
                    etComment.hint = "回复 ${message.user.realname}："
                }
                comment = message
                etComment.requestFocus()
                etComment.showSoftInput()
            }
        }
    }

    private fun setUpPlayer() {
        player = LiveneeqPlayer(this, object : LiveneeqPlayer.PlayerListener {
            override fun onError(status: Int, extra: Int) {
            }

            override fun onComplete() {
            }

            // Info status codes are only logged; they do not change any state here.
            override fun onInfo(status: Int, extra: Int) {
                when (status) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> log("开始播放")
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> log("视频缓存开始")
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> log("视频缓存完成")
                    703 -> log("下载速度")
                }
            }
        })
    }

    private fun setUpEvent() {
    }

    fun createCommentView(context: Context): ScrollableRecyclerView {
        rvComment = ScrollableRecyclerView(context)
        rvComment!!.layoutManager = LinearLayoutManager(context)
        commentAdapter = CommentAdapter(object : CommentAdapter.ItemListener {
            override fun likeComment(videoId: String, commentId: String) {
                presenter.likeComment(videoId, commentId)
            }

            override fun unlikeComment(videoId: String, commentId: String) {
                presenter.unlikeComment(videoId, commentId)
            }

            override fun onClickUser(user: IMUser) {
                gotoMessageSingle(this@VideoActivity, user)
            }
        })
        rvComment!!.adapter = commentAdapter

        return rvComment!!
    }

    fun createChatroomView(context: Context): ScrollableRecyclerView {
        // Chat page for live mode; it reuses rvComment, so appendComments scrolls this list when
        // chat is shown.
        rvComment = ScrollableRecyclerView(context)
        rvComment!!.setBackgroundColor(ContextCompat.getColor(this, R.color.global_default_bg_color))
        rvComment!!.layoutManager = LinearLayoutManager(context)
        // The chat and member adapters both receive presenter.loginUsers, the same source the
        // presenter keeps.
        chatAdapter = ChatAdapter(presenter.loginUsers, object : ChatAdapter.ItemListener {
            override fun onClickUser(user: IMUser) {
                gotoMessageSingle(this@VideoActivity, user)
            }
        })
        rvComment!!.adapter = chatAdapter
        return rvComment!!
    }

    /**
     * Info page: a padded TextView inside a scrollable container; its text is filled later by
     * refreshVideoDetail.
     */
    private fun createInfoView(context: Context): ScrollableHelper.ScrollableContainer {
        var sv = ScrollableScrollView(context)
        tvVideoInfo = TextView(context)
        tvVideoInfo!!.setTextColor(ContextCompat.getColor(this, R.color.gray18))
        tvVideoInfo!!.textSizeDimen = R.dimen.text_normal_size
        val padding = dip(10)
        tvVideoInfo!!.setPadding(padding, padding, padding, padding)
        sv.addView(tvVideoInfo!!)
        return sv
    }

    private fun createMemberView(context: Context): ScrollableHelper.ScrollableContainer {
        rvMember = ScrollableRecyclerView(context)
        rvMember!!.layoutManager = LinearLayoutManager(context)
        memberAdapter = MemberAdapter(presenter.loginUsers, object : MemberAdapter.ItemClickListener {
            override fun onClickFollow(user: User) {
                // When userFrom is null, "User" is passed as the source.
                presenter.followPerson(user.id, user.userFrom ?: "User")
            }

            override fun onClickRemove(user: User) {
                presenter.unfollowPerson(user.id, user.userFrom ?: "User")
            }

            override fun onClickUser(user: IMUser) {
                gotoMessageSingle(this@VideoActivity, user)
            }
        })
        rvMember!!.adapter = memberAdapter
        return rvMember as ScrollableHelper.ScrollableContainer
    }

    private fun createPPTView(context: Context): ScrollableHelper.ScrollableContainer {
        // Kept so showSpeaker can push per-speaker PPT images; it exists only in live mode.
        pagerPPT = PPTView(context)
        return pagerPPT as ScrollableHelper.ScrollableContainer
    }

    override fun refreshVideoDetail(videoDetail: VideoDetailVO) {
        presenter.insertViews(videoId)
        tvVideoTitle.text = videoDetail.video.title
        // startTime is multiplied by 1000 before formatting, e.g. 1500000000 becomes
        // 1500000000000.
        tvVideoTime.text = "发布时间：" + TimeUtils.formatDate(videoDetail.video.startTime * 1000, "yyyy年MM月dd日")
        // The count shown is one above the value received: 41 displays as "42次".
        tvVideoViews.text = (videoDetail.video.viewsCount + 1).toString() + "次"
        // tvVideoInfo is null outside live mode, so the description is dropped there.
        tvVideoInfo?.text = videoDetail.video.description//路演详情

        // Playback starts as soon as details arrive; live mode then sets the live flag after play
        // has been called.
        player.play(videoDetail.video.videoUrl)
        player.setTitle(videoDetail.video.title)
        if (type == VideoVO.Type.LIVE) {
            player.setIslive(true)
        }
    }

    override fun refreshRelatedVideos(videos: List<VideoVO>) {
        // videoAdapter wraps this same list, so it is refilled in place and then notified.
        videoList.clear()
        videoList.addAll(videos)
        videoAdapter?.notifyDataSetChanged()
        // The strip is shown once there are results and is not hidden again here.
        if (videoList.isNotEmpty()) {
            videoLayout.visibility = View.VISIBLE
        }
    }

    override fun refreshAuthor(speakers: List<SpeakerVO>) {
        // speakerLayout exists only after the speaker stub is inflated, so column mode never shows
        // speakers.
        if (speakers.isNotEmpty() && findViewById<View>(R.id.speakerLayout) != null) {
            speakerLayout.visibility = View.VISIBLE
            // Appends rather than replaces, so repeated calls add the same speakers again.
            speakerList.addAll(speakers)
            // A single speaker is shown in either mode, and several only in live mode; several in
            // company mode make the layout visible without filling it.
            if (speakers.size == 1) {
                showSpeaker(speakers, 0)
            } else if (speakers.size > 1 && type == VideoVO.Type.LIVE) {
                showSpeaker(speakers, 0)
                for (speaker in speakers) {
                    tabsSpeakers.addTextTab(speaker.company?.name)
                }
                tabsSpeakers.setOnCheckedChangeListener({ tableLayout, currentPosition ->
                    showSpeaker(speakers, currentPosition)
                })
            }
        }
    }


    fun showSpeaker(speakers: List<SpeakerVO>, position: Int) {
        val mSpeaker = speakers[position]
        // Position and company details, plus their click handlers, are set only in the
        // multi-speaker case; position 1 of 3 shows "主讲人(2/3)".
        if (speakers.size > 1) {
            tabTV.text = "主讲人(${position + 1}/${speakers.size})"
            codeTV.text = mSpeaker.company?.name
            // A null or empty company code shows a fixed "not listed" label instead of the code.
            if (mSpeaker.company?.code.isNullOrEmpty()) {
                categoryTV.text = "股票代码:未挂牌"
            } else {
                categoryTV.text = "股票代码:${mSpeaker.company?.code}"
            }

            // Handlers are replaced on each call so they act on the speaker now shown.
            comDetailBtn.onClick {
                if (mSpeaker.company != null) gotoCompanyWebViewer(this, "直播", Company(mSpeaker.company!!.id, mSpeaker.company!!.name ?: "", "", mSpeaker.company!!.code ?: "", Category("", "")))
            }

            avatarIV.onClick {
                if (type == VideoVO.Type.LIVE) {
                    gotoHomepage(this@VideoActivity, "直播", mSpeaker.id, mSpeaker.userFrom ?: "User")
                } else {
                    gotoHomepage(this@VideoActivity, "路演", mSpeaker.id, mSpeaker.userFrom ?: "User")
                }
            }
        }

        cSpeaker = mSpeaker
        ImageUtils.getAvatar(avatarIV, mSpeaker.avatar)
        avatarIV.setIsAuth(mSpeaker.isIdentified)
        tvSpeakerName.text = mSpeaker.crm_user_realname
        tvSpeakerJob.text = mSpeaker.position
        if (mSpeaker.isMefollow) {
            followBtn.isSelected = true
            followBtn.text = "已关注"
        } else {
            followBtn.isSelected = false
            followBtn.text = "关注"
        }
        // isMefollow is read at click time, so after a follow callback updates it the same button
        // toggles the other way.
        followBtn.onClick {
            if (mSpeaker.isMefollow) {
                presenter.unfollowPerson(mSpeaker.id, mSpeaker.userFrom)
            } else {
                presenter.followPerson(mSpeaker.id, mSpeaker.userFrom)
            }
        }

        // Each speaker becomes one PPT entry keyed by company name, empty for a speaker with no
        // company.
        pagerPPT?.let {
            val titleAndImages = speakers.map { Pair(it.company?.name ?: "", it.ppt) }
            it.setTitleAndImages(titleAndImages)
            it.notifyDataSetChanged()
        }

    }


    /**
     * Full replace of the comment list; in live mode commentAdapter is null and this does nothing.
     */
    override fun refreshComments(comments: List<VCommentVO>) {
        commentAdapter?.let {
            it.comments.clear()
            it.comments.addAll(comments)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Full replace of the chat list, used only in live mode where chatAdapter exists.
     */
    override fun refreshChat(comments: List<VCommentVO>) {
        chatAdapter?.let {
            it.comments.clear()
            it.comments.addAll(comments)
            it.notifyDataSetChanged()
        }
    }

    /**
     * Appends new comments and scrolls to the end: with 10 items the list scrolls to position 9.
     */
    override fun appendComments(comments: List<VCommentVO>) {
        commentAdapter?.let {
            it.comments.addAll(comments)
            it.notifyDataSetChanged()
            rvComment?.scrollToPosition(it.itemCount - 1)
        }
    }

    /**
     * Replaces the member list wholesale; a null adapter makes all three calls no-ops.
     */
    override fun refreshMember(users: List<User>) {
        memberAdapter?.list?.clear()
        memberAdapter?.list?.addAll(users)
        memberAdapter?.notifyDataSetChanged()
    }

    /**
     * Re-enables input in both outcomes; success clears the text and drops the reply target.
     */
    override fun onSendMsgCallback(success: Boolean) {
        etComment.isEnabled = true
        if (success) {
            etComment.setText("")
            etComment.hint = "说说你的看法"
            comment = null
        } else {
            etComment.error = "发送失败，请重试"
        }
    }

    /**
     * The adapter is updated by comment id; the success flag is not consulted.
     */
    override fun onLikeCommentCallback(commentId: String, success: Boolean) {
        commentAdapter?.onLikeCommentCallback(commentId)
    }

    override fun onUnlikeCommentCallback(commentId: String, success: Boolean) {
        commentAdapter?.onUnlikeCommentCallback(commentId)
    }

    override fun onError(message: String, throwable: Throwable) {
    }

    /**
     * On success, every speaker with this id is marked followed, the header button changes only if
     * the current speaker matches, and the member list is updated too.
     */
    override fun onFollowCallback(id: String, success: Boolean) {
        if (!success) {
            toast("关注失败,请稍后再试")
        } else {
            for (speaker in speakerList) {
                if (speaker.id == id) {
                    speaker.isMefollow = true
                }
            }
            //更新用户信息
            if (cSpeaker != null && cSpeaker!!.id == id) {
                followBtn.isSelected = true
                followBtn.text = "已关注"
            }
            memberAdapter?.onFollow(id)
        }
    }

    /**
     * Mirror of onFollowCallback: clears isMefollow and resets the button and member entry for
     * this id.
     */
    override fun onUnfollowCallback(id: String, success: Boolean) {
        if (!success) {
            toast("取消关注失败,请稍后再试")
        } else {
            for (speaker in speakerList) {
                if (speaker.id == id) {
                    speaker.isMefollow = false
                }
            }
            //更新用户信息
            if (cSpeaker != null && cSpeaker!!.id == id) {
                followBtn.isSelected = false
                followBtn.text = "关注"
            }
            memberAdapter?.onUnfollow(id)
        }
    }


    override fun onResume() {
        super.onResume()
        player.onResume()
    }


    override fun onPause() {
        super.onPause()
        player.onPause()
    }


    override fun onRestart() {
        super.onRestart()
        if (type == VideoVO.Type.LIVE) {
            presenter.insertMembers(videoId)
        }
    }

    override fun onStop() {
        super.onStop()
        // Undoes the insertMembers registration made in setUpView for live sessions.
        if (type == VideoVO.Type.LIVE) {
            presenter.removeMembers(videoId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player.onDestroy()
        if (type == VideoVO.Type.LIVE && videoId.isNotEmpty()) presenter.unsubscribe(videoId)
    }

    override fun showWaitDialog() {

    }

    override fun hiddenWaitDialog() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // The player handles back first; a true result consumes the press and the activity stays
        // open.
        if (player.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

}
