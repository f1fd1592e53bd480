/*
 * Top-level helpers that open every screen of the app. Each extension function builds an explicit
 * intent through Anko and puts its arguments in as named extras, which the target screen reads
 * back by the same keys. Most of these helpers pass a caller tag under "from". The helpers
 * declared on Activity use startActivityForResult, so their results come back to the caller's
 * onActivityResult under the given request code. The video helpers all lead to the single
 * Int-typed overload. No state is kept here, so the functions can be called in any order.
 */
package cn.lanvavik.adatafintech.ui

import android.app.Activity
import android.content.Context

import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.InvestCase
import cn.lanvavik.adatafintech.data.dto.StockList
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.data.dto.video.VideoType
import cn.lanvavik.adatafintech.ui.data.dataviewer.DataViewerActivity
import cn.lanvavik.adatafintech.ui.data.positionresetter.PositionResetterActivity
import cn.lanvavik.adatafintech.ui.data.positionsetter.PositionSetterActivity
import cn.lanvavik.adatafintech.ui.data.quotasetter.QuotaSetterActivity
import cn.lanvavik.adatafintech.ui.data.stockselector.StockSelectorActivity
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionVO
import cn.lanvavik.adatafintech.ui.data.web.WebViewerActivity
import cn.lanvavik.adatafintech.ui.finance.author.AuthorPageActivity
import cn.lanvavik.adatafintech.ui.finance.author.article.PaperActivity
import cn.lanvavik.adatafintech.ui.finance.author.company.NewsComActivity
import cn.lanvavik.adatafintech.ui.finance.detail.NewsDetailActivity
import cn.lanvavik.adatafintech.ui.finance.news.NewsActivity
import cn.lanvavik.adatafintech.ui.main.MainActivity
import cn.lanvavik.adatafintech.ui.main.data.modulecustom.ModuleCustomActivity
import cn.lanvavik.adatafintech.ui.mine.account.AccountActivity
import cn.lanvavik.adatafintech.ui.mine.account.forget.ForgetPwdActivity
import cn.lanvavik.adatafintech.ui.mine.account.protocol.ProActivity
import cn.lanvavik.adatafintech.ui.mine.auth.AuthAddActivity
import cn.lanvavik.adatafintech.ui.mine.auth.AuthManagerActivity
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.adatafintech.ui.mine.auth.input.AuthInputActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.area.InvestorAreaActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.case_.InvestorCaseActivity
import cn.lanvavik.adatafintech.ui.mine.auth.investor.scope.InvestorRangeActivity
import cn.lanvavik.adatafintech.ui.mine.feedback.FeedbackActivity
import cn.lanvavik.adatafintech.ui.mine.message.MessageActionsActivity
import cn.lanvavik.adatafintech.ui.mine.message.MessageListActivity
import cn.lanvavik.adatafintech.ui.mine.message.MessageSetActivity
import cn.lanvavik.adatafintech.ui.mine.message.MessageSingleActivity
import cn.lanvavik.adatafintech.ui.mine.message.MessageSingleFragment
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.UserInfoActivity
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.address.AddressActivity
import cn.lanvavik.adatafintech.ui.mine.profile.homepage.phone.ModifyPhoneActivity
import cn.lanvavik.adatafintech.ui.mine.profile.set.ProfileSetFirstActivity
import cn.lanvavik.adatafintech.ui.mine.relation.RelationActivity
import cn.lanvavik.adatafintech.ui.mine.relation.company.ComFollowActivity
import cn.lanvavik.adatafintech.ui.mine.relation.fans.FansActivity
import cn.lanvavik.adatafintech.ui.mine.relation.follow.FollowActivity
import cn.lanvavik.adatafintech.ui.mine.relation.search.RelationSearchActivity
import cn.lanvavik.adatafintech.ui.mine.set.SetActivity
import cn.lanvavik.adatafintech.ui.square.company.CompanyListActivity
import cn.lanvavik.adatafintech.ui.square.connection.ConnectionActivity
import cn.lanvavik.adatafintech.ui.square.friend.FriendActivity
import cn.lanvavik.adatafintech.ui.square.friend.contacts.ContactsActivity
import cn.lanvavik.adatafintech.ui.square.investor.FindInvestorActivity
import cn.lanvavik.adatafintech.ui.square.investor.search.SearchInvestorActivity
import cn.lanvavik.adatafintech.ui.videoplay.VideoActivity
import cn.lanvavik.adatafintech.ui.videoplay.VideoVO

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 统一跳转入口
 */

// 主页
fun Context.gotoMain() {
  startActivity<MainActivity>()
}
/**
 * The extension gotoMain compiles to a static gotoMain(Context), the same JVM signature as this
 * function, so the JvmName rename lets both exist and gives Java callers an explicit entry point
 * with the context as the first argument.
 */
@JvmName("gotoMainWith") fun gotoMain(ctx: Context) = ctx.gotoMain()

// 用户自定义数据视图
fun Context.gotoDataModuleCustom(from: String) {
  // The caller's tag goes in under "from", the key shared by most helpers here, so screens can
  // read where they were opened from in the same way.
  startActivity<ModuleCustomActivity>("from" to from)
}
@JvmName("gotoDataModuleCustomWith") fun gotoDataModuleCustom(ctx: Context, from: String) = ctx.gotoDataModuleCustom(from)

// 股票筛选
fun Context.gotoStockSelector(from: String) {
  startActivity<StockSelectorActivity>("from" to from)
}
@JvmName("gotoStockSelectorWith") fun gotoStockSelector(ctx: Context, from: String) = ctx.gotoStockSelector(from)

// 数据浏览
fun Context.gotoDataViewer(from: String, type: StockList.TYPE = StockList.TYPE.neeq_list) {
  // The type is an enum constant and defaults to StockList.TYPE.neeq_list, so callers that pass
  // only the tag open that list.
  startActivity<DataViewerActivity>("from" to from, "type" to type)
}
/**
 * The Kotlin default value for type gives Java callers no overload without it, because there is no
 * JvmOverloads annotation; Java must pass type explicitly.
 */
@JvmName("gotoDataViewerWith") fun gotoDataViewer(ctx: Context, from: String, type: StockList.TYPE = StockList.TYPE.neeq_list) = ctx.gotoDataViewer(from, type)

// 资产设定
fun Context.gotoQuotaSetter(from: String) {
  startActivity<QuotaSetterActivity>("from" to from)
}
@JvmName("gotoQuotaSetterWith") fun gotoQuotaSetter(ctx: Context, from: String) = ctx.gotoQuotaSetter(from)

// 网页浏览(type in COM or NEWS)
fun Context.gotoWebViewer(from: String, url: String) {
  // The given string is stored under "url" unchanged; the two helpers below reuse the same key for
  // the markers "COM" and "NEWS".
  startActivity<WebViewerActivity>("from" to from, "url" to url)
}
@JvmName("gotoWebViewerWith") fun gotoWebViewer(ctx: Context, from: String, url: String) = ctx.gotoWebViewer(from, url)

// 网页浏览（公司）
fun Context.gotoCompanyWebViewer(from: String, company: Company) {
  // Puts the marker "COM" in the url slot and passes the Company object alongside it, so
  // WebViewerActivity gets a marker string rather than an address.
  startActivity<WebViewerActivity>("from" to from, "url" to "COM", "company" to company)
}
@JvmName("gotoCompanyWebViewerWith") fun gotoCompanyWebViewer(ctx: Context, from: String, company: Company) = ctx.gotoCompanyWebViewer(from, company)

// 网页浏览（新闻）
fun Context.gotoNewsWebViewer(from: String, id: String) {
  // Same pattern with the marker "NEWS": only the news id travels under "id", and no Company extra
  // is added.
  startActivity<WebViewerActivity>("from" to from, "url" to "NEWS", "id" to id)
}
@JvmName("gotoNewsWebViewerWith") fun gotoNewsWebViewer(ctx: Context, from: String, id: String) = ctx.gotoNewsWebViewer(from, id)

// 资产设置
fun Activity.gotoPositionSetter(from: String, p: PositionVO, rest: Float) {
  // Request code 2 tells this result apart from gotoPositionResetter's code 1 in the same
  // onActivityResult; rest travels as a Float extra.
  startActivityForResult<PositionSetterActivity>(2, "from" to from, "p" to p, "rest" to rest) // REQUEST CODE = 2
}
@JvmName("gotoPositionSetterWith") fun gotoPositionSetter(act: Activity, from: String, p: PositionVO, rest: Float) = act.gotoPositionSetter(from, p, rest)

// 持仓信息修改
fun Activity.gotoPositionResetter(from: String, ps: List<PositionVO>) {
  // Anko's vararg pairs cannot carry a List, so the intent is built with intentFor and the
  // positions are added as a parcelable ArrayList. Copying into ArrayList(ps) is needed because
  // putParcelableArrayListExtra only accepts that type, and the copy also keeps the caller's list
  // separate from the intent.
  startActivityForResult(intentFor<PositionResetterActivity>("from" to from).putParcelableArrayListExtra("ps", ArrayList(ps)), 1) // REQUEST CODE = 1
}
@JvmName("gotoPositionResetterWith") fun gotoPositionResetter(act: Activity, from: String, ps: List<PositionVO>) = act.gotoPositionResetter(from, ps)

// 登录
fun Context.gotoAccount() {
  startActivity<AccountActivity>()
}
@JvmName("gotoAccountWith") fun gotoAccount(ctx: Context) = ctx.gotoAccount()

// 认证服务协议
fun Context.gotoProtocol() {
  startActivity<ProActivity>()
}
@JvmName("gotoProtocolWith") fun gotoProtocol(ctx: Context) = ctx.gotoProtocol()

// 个人信息设置 / 自动登录页面
fun Context.gotoProfileSetFirst() {
  startActivity<ProfileSetFirstActivity>()
}

// 机构认证
fun Context.gotoAuthAdd(from: Int, lastName: String) {
  // Here "from" is an Int, not the String tag used by the data and relation helpers, so the
  // receiving screen must read it as an Int.
  startActivity<AuthAddActivity>("from" to from, "lastName" to lastName)
}
@JvmName("gotoAuthAddWith") fun gotoAuthAdd(ctx: Context, from: Int, lastName: String) = ctx.gotoAuthAdd(from, lastName)

// 认证管理
fun Context.gotoAuthManager() {
  startActivity<AuthManagerActivity>()
}

// 公司认证
fun Context.gotoAuthCompany(from: Int, authCom: AuthCom?) {
  // When authCom is null the "authCom" key is left out completely rather than added with no value,
  // so AuthCompanyActivity finds the extra missing.
  if(authCom != null){
    startActivity<AuthCompanyActivity>("from" to from, "authCom" to authCom)
  }else{
    startActivity<AuthCompanyActivity>("from" to from)
  }
}
/**
 * This wrapper and the one below share the JVM name gotoAuthCompanyWith. They still coexist
 * because their parameter lists differ (AuthCom versus two Strings).
 */
@JvmName("gotoAuthCompanyWith") fun gotoAuthCompany(ctx: Context, from: Int, authCom: AuthCom?) = ctx.gotoAuthCompany(from, authCom)

/**
 * Overload that identifies the company by id and name strings instead of an AuthCom object, under
 * the keys "companyId" and "companyName".
 */
fun Context.gotoAuthCompany(from: Int, companyId: String, companyName: String) {
  startActivity<AuthCompanyActivity>("from" to from, "companyId" to companyId, "companyName" to companyName)
}
@JvmName("gotoAuthCompanyWith") fun gotoAuthCompany(ctx: Context, from: Int, companyId: String, companyName: String) = ctx.gotoAuthCompany(from, companyId, companyName)

// 关系
fun Context.gotoRelation(id: String, userFrom: String) {
  // Unlike most helpers here, this one sends no "from" tag, only the id and the userFrom string.
  startActivity<RelationActivity>("id" to id, "userFrom" to userFrom)
}

// 搜索
fun Context.gotoRelationSearch() {
  startActivity<RelationSearchActivity>()
}

// 关注
fun Context.gotoFollow(from: String, id: String, userFrom: String) {
  // Follow, company-follow, fans and homepage all send the same three keys, so a caller can switch
  // between these screens without changing its arguments.
  startActivity<FollowActivity>("from" to from, "id" to id, "userFrom" to userFrom)
}

// 公司关注
fun Context.gotoCompanyFollow(from: String, id: String, userFrom: String) {
  startActivity<ComFollowActivity>("from" to from, "id" to id, "userFrom" to userFrom)
}

// 粉丝
fun Context.gotoFans(from: String, id: String, userFrom: String) {
  startActivity<FansActivity>("from" to from, "id" to id, "userFrom" to userFrom)
}

// 主页
fun Context.gotoHomepage(from: String, id: String, userFrom: String) {
  startActivity<UserInfoActivity>("from" to from, "id" to id, "userFrom" to userFrom)
}
@JvmName("gotoHomepageWith") fun gotoHomepage(ctx: Context, from: String, id: String, userFrom: String) = ctx.gotoHomepage(from, id, userFrom)

// Feedback
fun Context.gotoFeedback() {
  startActivity<FeedbackActivity>()
}

// 好友
fun Context.gotoFriend() {
  startActivity<FriendActivity>()
}

// 忘记密码
fun Context.gotoResetPWd(phone: String) {
  startActivity<ForgetPwdActivity>("phone" to phone)
}
@JvmName("gotoResetPWdWith") fun gotoResetPWd(ctx: Context, phone: String) = ctx.gotoResetPWd(phone)

// 消息设置
fun Context.gotoMessageSet() {
  startActivity<MessageSetActivity>()
}

// 基金认证
fun Activity.gotoAuthInput(requestCode: Int, text: String) {
  // The request code is used twice: as the result code and as the "request" extra, so the input
  // screen can read which request it is serving.
  startActivityForResult<AuthInputActivity>(requestCode, "request" to requestCode, "text" to text)
}
@JvmName("gotoAuthInputWith") fun gotoAuthInput(act: Activity, requestCode: Int, text: String) = act.gotoAuthInput(requestCode, text)

// 机构认证业务范围
fun Activity.gotoInvestorRange(requestCode: Int, scope: String) {
  // Only the scope string is sent; the request code is not copied into an extra here, unlike
  // gotoAuthInput and gotoInvestorArea.
  startActivityForResult<InvestorRangeActivity>(requestCode, "scope" to scope)
}
@JvmName("gotoInvestorRangeWith") fun gotoInvestorRange(act: Activity, requestCode: Int, scope: String) = act.gotoInvestorRange(requestCode, scope)

// 机构认证投资领域
fun Activity.gotoInvestorArea(requestCode: Int, investAreas:ArrayList<InvestArea>) {
  // The area list is passed whole under "areas", with the request code again under "request".
  startActivityForResult<InvestorAreaActivity>(requestCode, "request" to requestCode, "areas" to investAreas)
}
@JvmName("gotoInvestorAreaWith") fun gotoInvestorArea(act: Activity, requestCode: Int, investAreas:ArrayList<InvestArea>) = act.gotoInvestorArea(requestCode, investAreas)

// 机构认证投资案例
fun Activity.gotoInvestorCase(requestCode: Int, ic: InvestCase) {
  // The InvestCase goes in under the key "case"; the result returns under requestCode.
  startActivityForResult<InvestorCaseActivity>(requestCode, "case" to ic)
}
@JvmName("gotoInvestorCaseWith") fun gotoInvestorCase(act: Activity, requestCode: Int, ic: InvestCase) = act.gotoInvestorCase(requestCode, ic)

// 设置
fun Context.gotoSet() {
  startActivity<SetActivity>()
}

// 修改手机号
fun Context.gotoModifyPhone() {
  startActivity<ModifyPhoneActivity>()
}

// 地址修改
fun Context.gotoAddress(province: String, city: String, address: String) {
  // The three strings are sent as given under their own names, so empty values arrive as empty
  // strings.
  startActivity<AddressActivity>("province" to province, "city" to city, "address" to address)
}

// 消息列表
fun Context.gotoMessageList() {
  startActivity<MessageListActivity>()
}

// 单聊详情
fun Context.gotoMessageSingle(users: IMUser) {
  // IMUser is Serializable, so Anko stores the extra with putExtra(String, Serializable) and the
  // screen reads it back with getSerializable.
  startActivity<MessageSingleActivity>(MessageSingleFragment.EXTRA_USERS to users)
}
@JvmName("gotoMessageSingleWith") fun gotoMessageSingle(ctx: Context, users: IMUser) = ctx.gotoMessageSingle(users)

// 消息通知页
fun Context.gotoMessageActions() {
  startActivity<MessageActionsActivity>()
}

// Video
fun Context.gotoVideo(video: Video) {
  // Maps each VideoType to the matching VideoVO.Type constant. Since the call resolves to the
  // (Int, String) overload, those constants are Ints. A value outside these three branches matches
  // nothing and opens no screen.
  when (video.videoType) {
    VideoType.LIVE -> gotoVideo(VideoVO.Type.LIVE, video.id)
    VideoType.COMPANY -> gotoVideo(VideoVO.Type.COMPANY, video.id)
    VideoType.COLUMN -> gotoVideo(VideoVO.Type.COLUMN, video.id)
  }
}

/**
 * Same mapping as above, for callers that hold the id and type separately instead of a Video
 * object.
 */
fun Context.gotoVideo(videoId: String, videoType: VideoType) {
  when (videoType) {
    VideoType.LIVE -> gotoVideo(VideoVO.Type.LIVE, videoId)
    VideoType.COMPANY -> gotoVideo(VideoVO.Type.COMPANY, videoId)
    VideoType.COLUMN -> gotoVideo(VideoVO.Type.COLUMN, videoId)
  }
}
/**
 * Shares the JVM name gotoVideoWith with the wrapper below; their JVM signatures (String,
 * VideoType) and (int, String) differ, so both compile.
 */
@JvmName("gotoVideoWith") fun gotoVideo(ctx: Context, videoId: String, videoType: VideoType) = ctx.gotoVideo(videoId, videoType)

fun Context.gotoVideo(videoType: Int, videoId: String) {
  // Every video path ends here, putting the numeric type under "videoType" and the id under
  // "videoId".
  startActivity<VideoActivity>("videoType" to videoType, "videoId" to videoId)
}
@JvmName("gotoVideoWith") fun gotoVideo(ctx: Context, videoType: Int, videoId: String) = ctx.gotoVideo(videoType, videoId)

/**
 * The square screens below take no extras; only search and contacts also get Java-facing wrappers.
 */
fun Context.gotoSquareCompanyList() {
  startActivity<CompanyListActivity>()
}

fun Context.gotoFindInvestor() {
  startActivity<FindInvestorActivity>()
}

fun Context.gotoSearchInvestor() {
  startActivity<SearchInvestorActivity>()
}
@JvmName("gotoSearchInvestorWith") fun gotoSearchInvestor(ctx: Context) = ctx.gotoSearchInvestor()

fun Context.gotoContacts(){
  startActivity<ContactsActivity>()
}
@JvmName("gotoContactsWith") fun gotoContacts(ctx: Context) = ctx.gotoContacts()

fun Context.gotoConnection(){
  startActivity<ConnectionActivity>()
}

// 财经视频列表
fun Context.gotoFinanceVideoList(category: Category) {
  // The category object is the only extra, so NewsActivity's content depends on it alone.
  startActivity<NewsActivity>("category" to category)
}
@JvmName("gotoFinanceVideoListWith") fun gotoFinanceVideoList(ctx: Context, category: Category) = ctx.gotoFinanceVideoList(category)

// 新闻快讯列表
fun Context.gotoFinanceNewsList(category: Category) {
  // This matches gotoFinanceVideoList exactly, down to the same screen and the same "category"
  // key; only the Category passed in sets the two calls apart.
  startActivity<NewsActivity>("category" to category)
}
@JvmName("gotoFinanceNewsListWith") fun gotoFinanceNewsList(ctx: Context, category: Category) = ctx.gotoFinanceNewsList(category)

// 新闻快讯详情
fun Context.gotoNewsDetail(from: String, newsId: String, authorId: String?) {
  // A null authorId is replaced with an empty string, so "authorId" is always present as a String;
  // for example, a call with authorId = null sends "authorId" = "".
  startActivity<NewsDetailActivity>("from" to from, "newsId" to newsId, "authorId" to (authorId ?: ""))
}
@JvmName("gotoNewsDetailWith") fun gotoNewsDetail(ctx: Context, from: String, newsId: String, authorId: String?) = ctx.gotoNewsDetail(from, newsId, authorId)

// 投研报告
fun Context.gotoPaper(from: String, id: String) {
  // Paper, company news and author pages all take the same "from" and "id" pair, each sent to its
  // own screen.
  startActivity<PaperActivity>("from" to from, "id" to id)
}
@JvmName("gotoPaperWith") fun gotoPaper(ctx: Context, from: String, id: String) = ctx.gotoPaper(from, id)

// 机构动态
fun Context.gotoNewsCom(from: String, id: String) {
  startActivity<NewsComActivity>("from" to from, "id" to id)
}
@JvmName("gotoNewsComWith") fun gotoNewsCom(ctx: Context, from: String, id: String) = ctx.gotoNewsCom(from, id)

// 作者页
fun Context.gotoAuthor(from: String, id: String) {
  // As with the other wrappers, the JvmName form forwards unchanged to the extension, so Java and
  // Kotlin callers build identical intents.
  startActivity<AuthorPageActivity>("from" to from, "id" to id)
}
@JvmName("gotoAuthorWith") fun gotoAuthor(ctx: Context, from: String, id: String) = ctx.gotoAuthor(from, id)
