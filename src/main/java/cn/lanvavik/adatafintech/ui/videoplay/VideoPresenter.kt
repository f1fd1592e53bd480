/*
 * Drives a video playback screen: it loads video details, related videos, comments, live chat and
 * online members, turns them into view objects and hands each result to the screen through
 * ViewInterface. Every request is passed through the inherited bind and then subscribed. Most
 * error handlers split failures the same way: an ApiException logs its code and msg and reports
 * "服务器错误", and anything else reports "未知错误". Posting a chat message or a comment reloads that list
 * from the start, and the IM push subscriptions reload members or chat on every push. The
 * presenter keeps no data of its own beyond the view reference, so each refresh replaces what the
 * screen shows.
 */
package cn.lanvavik.adatafintech.ui.videoplay

import android.widget.ImageView
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.RoadshowModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.log
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import timber.log.Timber

class VideoPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    /**
     * Returns the same instance given to the constructor, typed as ViewInterface so callers get
     * the screen-specific callbacks without a cast.
     */
    override fun getView(): ViewInterface {
        return view
    }

    /**
     * Callbacks the screen must implement. The refresh methods receive whole lists, and the
     * follow, like and send callbacks report success or failure with the id of the item concerned.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onError(message: String, throwable: Throwable)
        fun refreshVideoDetail(videoDetail: VideoDetailVO)
        fun refreshComments(comments: List<VCommentVO>)
        fun refreshChat(comments: List<VCommentVO>)
        fun appendComments(comments: List<VCommentVO>)
        fun refreshAuthor(speakers: List<SpeakerVO>)
        fun refreshRelatedVideos(videos: List<VideoVO>)
        fun refreshMember(users: List<User>)
        fun onFollowCallback(id: String, success: Boolean)
        fun onUnfollowCallback(id: String, success: Boolean)
        fun onSendMsgCallback(success: Boolean)
        fun onLikeCommentCallback(commentId: String, success: Boolean)
        fun onUnlikeCommentCallback(commentId: String, success: Boolean)
        fun showWaitDialog()
        fun hiddenWaitDialog()
    }


    /**
     * 获取视频信息
     */
    fun loadVideoInfo(videoId: String) {
        // One video-detail result feeds two views: the full detail goes to refreshVideoDetail, and
        // its speakers list goes to refreshAuthor.
        bind(RoadshowModel.findVideoByColumn(videoId).map { VideoDetailVO.convert(it) })
                .subscribe({
                    view.refreshVideoDetail(it)
                    view.refreshAuthor(it.speakers)
                    log(it)
                }, {
                    // ApiException carries the server's code and msg, so those are logged. Any
                    // other throwable is logged with its stack trace, and the user sees the
                    // generic label.
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 获取视频相关视频
     */
    fun loadRelatedVideos(videoId: String) {
        bind(RoadshowModel.listRelatedVideoByCompany(videoId).map { VideoVO.convertList(it) })
                .subscribe({
                    view.refreshRelatedVideos(it)
                    log(it)
                }, {
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误", it)
                    }
                })
    }


    /**
     * 获取评论
     */
    fun loadComments(videoId: String, lastCommentId: String = "") {
        log("$videoId $lastCommentId")
        // Unlike the other loaders, this one calls the API directly and passes the result through
        // unwrap. lastCommentId is the paging cursor, and each call asks for AppConfig.PAGE_SIZE
        // items in Direction.new_ order. Only the comments field of the response is converted.
        bind(unwrap(NetworkService.roadshowApi.listCommentByVideo(videoId, lastCommentId, Direction.new_, AppConfig.PAGE_SIZE)).map { VCommentVO.convertList(it.comments) })
                .subscribe({
                    view.refreshComments(it)
                    log(it)
                }, {
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 获取弹幕
     */
    fun loadChat(videoId: String, lastCommentId: String = "") {
        // Chat pages use the same cursor, direction and page-size scheme as comments, but through
        // RoadshowModel.listCommentByLive.
        bind(RoadshowModel.listCommentByLive(videoId, lastCommentId, Direction.new_, AppConfig.PAGE_SIZE).map { VCommentVO.convertList(it.comments) })
                .subscribe({
                    log(it)
                    view.refreshChat(it)
                }, {
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 获取在线用户
     */
    fun loadMembers(videoId: String) {
        bind(UserModel.listMember(videoId))
                .subscribe({
                    // Each member entry is reduced to its user field before it reaches the view,
                    // so refreshMember gets plain User objects.
                    val users = it.map {
                        it.user
                    }
                    view.refreshMember(users)
                    log(it)
                }, {
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        // Here a non-API failure goes through log instead of Timber.
                        log(it)
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 普通弹幕
     */
    fun insertChatNormal(videoId: String, message: String) {
        insertChat(videoId, message, 1)
    }

    /**
     * 正式弹幕
     */
    fun insertChatFormal(videoId: String, message: String) {
        insertChat(videoId, message, 2)
    }

    /**
     * The chat type code comes only from the two public wrappers above. The view is told the
     * outcome before any error message is shown.
     */
    private fun insertChat(videoId: String, message: String, messageType: Int) {
        bind(RoadshowModel.insertCommentByLive(videoId, message, messageType))
                .subscribe({
                    view.onSendMsgCallback(true)
                    // After a successful send, the chat is reloaded with the default cursor, so
                    // the view receives a fresh first page rather than an appended item.
                    loadChat(videoId)
                }, {
                    view.onSendMsgCallback(false)
                    if (it is ApiException) {
                        log(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        log(it)
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 评论
     */
    fun insertComment(videoId: String, message: String) {
        insertComment(videoId, "", message)
    }

    fun insertComment(videoId: String, parentId: String, message: String) {
        log("$videoId  $parentId  $message")
        // An empty parentId selects the two-argument API call (a top-level comment). Any other
        // value is sent as the parent of a reply.
        val observable = if (parentId.isEmpty()) {
            NetworkService.roadshowApi.insertCommentByVideo(videoId, message)
        } else {
            NetworkService.roadshowApi.insertCommentByVideo(videoId, parentId,message)
        }

        bind(unwrap(observable))
                .subscribe({
                    view.onSendMsgCallback(true)
                    // A successful post reloads comments from the first page through
                    // refreshComments.
                    loadComments(videoId)
                }, {
                    view.onSendMsgCallback(false)
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "未知错误")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 订阅房间成员与消息推送
     */
    fun subscribe(videoId: String) {
        // Any room-users push triggers a full member reload. Returning true is the value the
        // callback hands back to IMMessageEvent.
        IMMessageEvent.subscribeRoomUsers(videoId) {
            loadMembers(videoId)

            true
        }

        // A room message push reloads the chat from the first page; the lambda returns true for
        // every message.
        IMMessageEvent.subscribeRoomMessage(videoId) {
            loadChat(videoId)
            true
        }
    }

    /**
     * Removes both registrations made by subscribe. It must be given the same videoId used there,
     * or the room callbacks stay attached to this presenter.
     */
    fun unsubscribe(videoId: String) {
        IMMessageEvent.unSubscribeRoomUsers(videoId)
        IMMessageEvent.unSubscribeRoomMessage(videoId)
    }


    /**
     * 增加视频观看数量
     */
    fun insertViews(videoId: String) {
        // This runs with no view feedback: success and failure are only logged, so a failed view
        // count never interrupts playback.
        bind(unwrap(NetworkService.roadshowApi.insertViewsByVideo(videoId)))
                .subscribe({
                    log("insertViews $it")
                }, {
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                    } else {
                        Timber.e(it, "未知错误")
                    }
                })
    }

    /**
     * 关注
     */
    fun followPerson(id: String, userFrom: String) {
        // The view learns the outcome through onFollowCallback keyed by id. On failure it also
        // gets an error message, and both branches below show the same text.
        bind(UserModel.followUser(id, userFrom))
                .subscribe({
                    view.onFollowCallback(id, true)
                }, {
                    log(it)
                    view.onFollowCallback(id, false)
                    if (it is LiveneeqPresenter) {
                        view.onError("发生未知错误,请稍后再试!", it)
                    } else {
                        view.onError("发生未知错误,请稍后再试!", it)
                    }
                })
    }

    /**
     * 取关
     */
    fun unfollowPerson(id: String, userFrom: String) {
        // This mirrors followPerson, reporting through onUnfollowCallback with the same id.
        bind(UserModel.unfollowUser(id, userFrom))
                .subscribe({
                    view.onUnfollowCallback(id, true)
                }, {
                    log(it)
                    view.onUnfollowCallback(id, false)
                    if (it is LiveneeqPresenter) {
                        view.onError("发生未知错误,请稍后再试!", it)
                    } else {
                        view.onError("发生未知错误,请稍后再试!", it)
                    }
                })
    }

    /**
     * 添加组员
     */
    fun insertMembers(videoId: String) {
        // Results are only logged, and the view is not called on either path.
        bind(UserModel.insertMembers(videoId))
                .subscribe({
                    log("insertMembers success")
                }, {
                    log(it)
                })
    }

    /**
     * 移除组员
     */
    fun removeMembers(videoId: String) {
        // This removes the currently logged-in user taken from UserModel.user. When no user is
        // logged in, the elvis fallback is sent instead.
        bind(UserModel.removeMembers(videoId, UserModel.user?.id ?: ""))
                .subscribe({
                    log("removeMembers success")
                }, {

                    log(it)
                })
    }

    /**
     * 点赞
     */
    fun likeComment(videoId: String, commentId: String) {
        // The wait dialog is shown before the request starts, and both the success and error
        // handlers hide it.
        view.showWaitDialog()
        // The 200 ms delay shifts the success emission, so the dialog and the like callback come
        // at least 200 ms after the server responds.
        bind(RoadshowModel.likeCommentByVideo(videoId, commentId).delay(200, TimeUnit.MILLISECONDS))
                .subscribe({
                    view.hiddenWaitDialog()
                    view.onLikeCommentCallback(commentId, true)
                }, {
                    view.hiddenWaitDialog()
                    view.onLikeCommentCallback(commentId, false)
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "未知错误")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 取消点赞
     */
    fun unlikeComment(videoId: String, commentId: String) {
        // This follows the same dialog, delay and callback pattern as likeComment, reporting
        // through onUnlikeCommentCallback.
        view.showWaitDialog()
        bind(RoadshowModel.unlikeCommentByVideo(videoId, commentId).delay(200, TimeUnit.MILLISECONDS))
                .subscribe({
                    view.hiddenWaitDialog()
                    view.onUnlikeCommentCallback(commentId, true)
                }, {
                    view.hiddenWaitDialog()
                    view.onUnlikeCommentCallback(commentId, false)
                    if (it is ApiException) {
                        Timber.e(" -服务器返回--  ${it.code}   ${it.msg}")
                        view.onError("服务器错误", it)
                    } else {
                        Timber.e(it, "未知错误")
                        view.onError("未知错误", it)
                    }
                })
    }

    /**
     * 加载图片
     */
    fun loadImage(view: ImageView, url: String) {
        // Anko dip converts 160 dp to pixels for this screen's density. At density 2.0 the result
        // is 320, so the image is resized to 320×320 px.
        val size = view.context.dip(160)

        // The default background drawable serves as both the placeholder during loading and the
        // fallback when loading fails.
        Picasso.with(view.context)
                .load(url)
                .resize(size, size)
                .placeholder(R.drawable.ic_bg_default)
                .error(R.drawable.ic_bg_default)
                .into(view)
    }

    /**
     * A plain property getter would compile to getLoginUsers(), which would clash with the
     * function below. JvmName renames it to loginUsers() so both can exist.
     */
    val loginUsers: IMUser? @JvmName("loginUsers") get() = getLoginUsers()

    fun getLoginUsers(): IMUser? {
        val user = UserModel.user
        return if (user != null) {
            // The display name falls back from nickname to realname to an empty string. For
            // example, a user with a null nickname and a realname set gets the realname, and a
            // missing avatar becomes an empty string.
            IMUser(user.id, user.nickname ?: user.realname ?: "", user.avatar ?: "")
        } else {
            null
        }
    }

}
