/*
 * UserModel is a singleton facade over the users and message network APIs that returns every
 * operation as an RxJava Observable and keeps the login session in memory and in Hawk storage.
 * Most methods forward their arguments to NetworkService and pass the result through unwrap to get
 * a typed value. register, login and forgetPwd store the returned user through setAccountMsg, and
 * logout clears the session through removeAccountMsg. getToken and getMyProfile read lazily from
 * the in-memory fields first and then from Hawk. getCities is the only method that reads local
 * data, and it parses a bundled JSON asset on the IO scheduler.
 */
package cn.lanvavik.adatafintech.data.model

import android.content.Context

import cn.lanvavik.adatafintech.data.dto.AuthCom
import cn.lanvavik.adatafintech.data.dto.AuthInvestor
import cn.lanvavik.adatafintech.data.dto.City
import cn.lanvavik.adatafintech.data.dto.InvestArea
import cn.lanvavik.adatafintech.data.dto.InvestCom
import cn.lanvavik.adatafintech.data.dto.Member
import cn.lanvavik.adatafintech.data.dto.MessageSetting
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.ResponseWrapper
import cn.lanvavik.adatafintech.data.service.unwrap

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk

import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.Observable
import rx.schedulers.Schedulers

/**
 * Description:Rx形式
 */
object UserModel {
    /**
     * These are the Hawk storage keys. The token, the serialized profile and the login phone
     * number are saved under separate keys, so removeAccountMsg can clear the token and phone
     * while the profile stays.
     */
    private var KEY_TOKEN = "token"
    private var KEY_MYINFO = "myprofile"
    private var KEY_ACCOUNT = "account"

    @JvmField var user: User? = null

    /**
     * This is an in-memory copy of the stored token. An empty value means it has not been loaded
     * yet or the user has logged out, and getToken reloads it from Hawk in that case.
     */
    private var token: String = ""
    /**
     * These are the user-type strings sent to follow and unFollow for companies and authors. They
     * are exposed through getTYPE_COMPANY and getTYPE_AUTHOR.
     */
    private var TYPE_COMPANY = "Company"
    private var TYPE_AUTHOR = "Author"

    /**
     * @返回True或者false
     */
    fun checkToken(): Observable<Boolean> {
        // The dummy just plus flatMap delays getToken until subscription. It emits false only when
        // no token is stored, true when the server call succeeds, and any server error reaches the
        // subscriber.
        return Observable.just("")
                .flatMap {
                    val token = getToken()
                    if (token.isNotEmpty()) {
                        NetworkService.usersApi.checkToken(token)
                                .unwrap()
                                .map { true }
                    } else {
                        Observable.just(false)
                    }
                }
    }

    /**
     * This is the payload type of uploadImage, holding the URL of the uploaded image.
     */
    data class ImageField(val url: String)

    /**
     * 获取区域列表
     */
    fun getCities(context: Context): Observable<Pair<List<City>, List<City>>> {
        /**
         * The asset file name is the only item emitted, so reading and parsing happen on
         * subscription and, through subscribeOn, on the IO scheduler.
         */
        return Observable.just("cities.json")
                .map { file ->
                    val strBuilder = StringBuilder()
                    val inputStreamReader = InputStreamReader(context.assets.open(file))
                    val bufferedReader = BufferedReader(inputStreamReader)
                    // The lines are joined without separators. This only works because JSON does
                    // not depend on line breaks between tokens.
                    for (item in bufferedReader.readLines()) {
                        strBuilder.append(item)
                    }
                    strBuilder.toString()
                }
                .map {
                    val plist = arrayListOf<City>()
                    val clist = arrayListOf<City>()
                    // The TypeToken keeps the generic List<City> type at runtime so Gson can build
                    // City objects instead of untyped maps.
                    val turnsType = object : TypeToken<List<City>>() {}.type
                    val mCityList = Gson().fromJson<List<City>>(it, turnsType)
                    mCityList.forEach {
                        // Level "1" entries go to the first list of the pair and filtered level
                        // "2" entries go to the second. Entries with any other level are dropped.
                        if (it.level == "1") {
                            plist.add(it)
                        }
                        // A level "2" entry named 市辖区 or 县 goes into neither list, so the second
                        // list holds only named cities.
                        if (it.level == "2" && it.name != "市辖区" && it.name != "县") {
                            clist.add(it)
                        }
                    }
                    Pair<List<City>, List<City>>(plist, clist)
                }.subscribeOn(Schedulers.io())
    }

    /**
     * 获取短信验证码
     */
    fun getSmsCode(phone: String, type: String): Observable<String> {
        return NetworkService.usersApi.getSmsCode(phone, type)
                .unwrap()
    }

    /**
     * 注册
     */
    fun register(phone: String, pwd: String, smsCode: String): Observable<User> {
        // On success, the token, the profile and the phone number are persisted before the user
        // reaches the subscriber.
        return NetworkService.usersApi.register(phone, pwd, smsCode)
                .unwrap()
                .doOnNext { setAccountMsg(it, phone) }
    }

    /**
     * 登录
     */
    fun login(phone: String, pwd: String): Observable<User> {
        return NetworkService.usersApi.login(phone, pwd)
                .unwrap()
                .doOnNext { setAccountMsg(it, phone) }
    }

    /**
     * 微信登录
     */
    fun wechatLogin(code: String): Observable<String> {
        return NetworkService.usersApi.wechatLogin(code)
                .unwrap()
    }

    /**
     * 退出登陆
     */
    fun logout(): Observable<String> {
        // Clearing in both doOnNext and doOnError removes the local session whether or not the
        // server accepts the logout.
        return NetworkService.usersApi.logout()
                .unwrap()
                .doOnNext { removeAccountMsg() }
                .doOnError { removeAccountMsg() }
    }

    /**
     * 更新个人信息
     */
    fun updateProfile(avatar: String?, realname: String, gender: String, company: String, position: String): Observable<String> {
        return NetworkService.usersApi
                .modifyProfile(avatar, realname, gender, company, position)
                .unwrap()
    }

    /**
     * 更新地区
     */
    fun updateAddress(provinceId: String?, cityId: String?, address: String?): Observable<String> {
        // This uses the three-argument modifyProfile overload with province, city and address. It
        // is separate from the five-argument call in updateProfile.
        return NetworkService.usersApi
                .modifyProfile(provinceId, cityId, address)
                .unwrap()
    }

    /**
     * 上传头像
     */
    fun uploadAvatar(avatarByte: ByteArray): Observable<String> {
        val body = RequestBody.create(MediaType.parse("image/*"), avatarByte)
        return NetworkService.usersApi
                .uploadAvatar(body)
                .unwrap()
    }

    /**
     * 修改密码
     */
    fun resetPwd(oldPwd: String, newPwd: String): Observable<String> {
        return NetworkService.usersApi
                .resetPwd(oldPwd, newPwd)
                .unwrap()

    }

    /**
     * 更换手机
     */
    fun modifyPhone(oldPhone: String, newPhone: String): Observable<String> {
        return NetworkService.usersApi
                .modifyPhone(oldPhone, newPhone)
                .unwrap()
    }

    /**
     * 忘记密码
     */
    fun forgetPwd(phone: String, pwd: String, smsCode: String): Observable<User> {
        return NetworkService.usersApi.forgetPwd(phone, pwd, smsCode)
                .unwrap()
                .doOnNext { setAccountMsg(it, phone) }
    }

    /**
     * 反馈
     */
    fun feedback(content: String): Observable<String> {
        return NetworkService.usersApi
                .feedback(content)
                .unwrap()
    }

    /**
     * 用户个人信息
     */
    fun userInfo(id: String, userType: String): Observable<User> {
        return NetworkService.usersApi
                .userInfo(id, userType)
                .unwrap()
                .doOnNext {
                    // The profile is cached only when the fetched id matches the logged-in user.
                    // If user is null, the comparison is always false, so profiles of other users
                    // never overwrite the cached one.
                    if (id == this.user?.id) {
                        // The current token is copied into the fetched user before it is stored,
                        // so the saved profile carries the session token.
                        it.token = token
                        setMyProfile(it)
                    }
                }

    }

    /**
     * 财经关注设置
     */
    fun loadMessageSetting(): Observable<MessageSetting> {
        return NetworkService.usersApi
                .getSystemSet()
                .unwrap()
    }

    fun updateMessageSetting(value: Int): Observable<String> {
        return NetworkService.usersApi
                .setMessage(value)
                .unwrap()
    }

    /**
     * This accessor returns the company type string sent to follow, unFollow and related calls.
     */
    fun getTYPE_COMPANY(): String {
        return TYPE_COMPANY
    }

    /**
     * 关注用户============================
     */
    fun followUser(id: String, userType: String): Observable<String> {
        return NetworkService.usersApi
                .follow(id, userType, null)
                .unwrap()
    }

    /**
     * 关注公司============================
     */
    fun followCom(id: String): Observable<String> {
        // Following a company reuses the generic follow call with the company type. Its third
        // argument is null here, as in followUser and subscribeAuthor.
        return NetworkService.usersApi
                .follow(id, getTYPE_COMPANY(), null)
                .unwrap()
    }

    /**
     * 取关用户============================
     */
    fun unfollowUser(id: String, userFrom: String): Observable<String> {
        return NetworkService.usersApi
                .unFollow(id, userFrom)
                .unwrap()
    }

    /**
     * 取关公司============================
     */
    fun unfollowCom(id: String): Observable<String> {
        return NetworkService.usersApi
                .unFollow(id, getTYPE_COMPANY())
                .unwrap()
    }


    fun getTYPE_AUTHOR(): String {
        return TYPE_AUTHOR
    }

    /**
     * 订阅作者============================
     */

    fun subscribeAuthor(id: String): Observable<String> {
        return NetworkService.usersApi
                .follow(id, getTYPE_AUTHOR(), null)
                .unwrap()
    }

    /**
     * 取关作者============================
     */
    fun unSubscribeAuthor(id: String): Observable<String> {
        return NetworkService.usersApi
                .unFollow(id, getTYPE_AUTHOR())
                .unwrap()
    }

    /**
     * 关注用户============================
     */
    fun listfollowUser(userId: String, userFrom: String, page: Int, per: Int = 20, type: String = "User"): Observable<FollowUsersWrapper> {
        // The defaults send page size 20 and type "User". The per and type arguments are passed to
        // listFollowUser in the opposite order from this signature.
        return NetworkService.usersApi
                .listFollowUser(userId, userFrom, page, type, per)
                .unwrap()
    }
    /**
     * 关注公司============================
     */

    fun listfollowCom(userId: String, userFrom: String, page: Int, per: Int = 20, type: String = "Company"): Observable<FollowComsWrapper> {
        // This matches listfollowUser but defaults the type to "Company" and maps the list entries
        // to AuthCom.
        return NetworkService.usersApi
                .listFollowCom(userId, userFrom, page, type, per)
                .unwrap()
    }

    /**
     * 关注我的人============================
     */
    fun listfans(userId: String, userFrom: String, page: Int, per: Int = 20): Observable<FollowUsersWrapper> {
        return NetworkService.usersApi
                .listFans(userId, userFrom, page, per)
                .unwrap()
    }

    /**
     * 关注我的人移除============================
     */
    fun removefan(id: String): Observable<String> {
        return NetworkService.usersApi
                .removeFans(id)
                .unwrap()
    }

    /**
     * 上传图片
     */
    fun uploadImage(avatarByte: ByteArray): Observable<ImageField> {
        val body = RequestBody.create(MediaType.parse("image/*"), avatarByte)
        return NetworkService.usersApi
                .uploadImage(body)
                .unwrap()
    }

    /**
     * 投资领域
     */
    fun listArea(): Observable<List<InvestArea>> {
        return NetworkService.usersApi
                .listArea()
                .unwrap()
    }

    /**
     * 最看重的企业发展阶段
     */
    fun modifySWS(sws: String): Observable<String> {
        return NetworkService.usersApi
                .modifySWS(sws)
                .unwrap()
    }

    /**
     * 自动补全搜索公司名称
     */
    fun autoCompanyName(name: String, lastId: String): Observable<SearchCompanyWrapper> {
        // The fixed arguments "old" and 20 are always sent, and lastId is the continuation value
        // supplied by the caller.
        return NetworkService.usersApi
                .autoCompanyName(name, lastId, "old", 20)
                .unwrap()
    }

    /**
     * Gson maps complete_list and new_count into this wrapper, and newCount stays a string.
     */
    data class SearchCompanyWrapper(
            @SerializedName("complete_list") var list: List<InvestCom>,
            @SerializedName("new_count") var newCount: String)

    /**
     *  投资人认证信息
     */
    @get:JvmName("authInvestorOf") val authInvestor: Observable<AuthInvestor> get() = getAuthInvestor()

    /**
     * The authInvestor property above renames its JVM getter to authInvestorOf because the default
     * name would clash with this method. Every read of that property builds a new Observable
     * through this method.
     */
    fun getAuthInvestor(): Observable<AuthInvestor> {
        return NetworkService.usersApi
                .getAuthInvestor()
                .unwrap()
                .doOnNext {
                    // The case entries are changed in place before delivery, so subscribers see
                    // display values instead of raw server values.
                    if (it.case.isNotEmpty()) {
                        // A time in March formats as "yyyy年3月".
                        val dateFormat = SimpleDateFormat("yyyy年M月")
                        it.case.forEach {
                            // time is read as epoch seconds and multiplied by 1000 for Date. A
                            // non-numeric string makes toLong throw, which ends the stream with an
                            // error.
                            val date = Date(it.time.toLong() * 1000)
                            it.time = dateFormat.format(date)
                            // Every 万 character is stripped from scope, so a value of 500万 becomes
                            // 500.
                            it.scope = it.scope.replace("万", "")
                        }
                    }
                }
    }

    /**
     * 投资人认证申请
     */
    fun authInvestor(card: String, areas: String, scope: String, cases: List<String>): Observable<AuthInvestor> {
        return NetworkService.usersApi.authInvestor(card, areas, scope, cases)
                .unwrap()
    }

    /**
     * 投资人的情况修改
     */
    fun modifyInvestor(card: String, areas: String, scope: String, cases: List<String>): Observable<AuthInvestor> {
        return NetworkService.usersApi.modifyInvestor(card, areas, scope, cases)
                .unwrap()
    }


    /**
     * 公司认证申请
     */
    fun authCompany(card: String, name: String, company: String, id: String, position: String): Observable<AuthCom> {
        return NetworkService.usersApi
                .authCompany(card, name, company, id, position)
                .unwrap()
    }

    /**
     * 修改公司认证申请
     */
    fun modifyAuthCom(id: String, card: String, name: String, company: String, companyId: String, position: String): Observable<AuthCom> {
        return NetworkService.usersApi
                .modifyAuthCom(id, card, name, company, companyId, position)
                .unwrap()
    }

    /**
     * 修改公司管理员
     */
    fun beAdmin(companyId: String): Observable<String> {
        return NetworkService.usersApi
                .beAdmin(companyId)
                .unwrap()
    }

    /**
     * 邀请管理员
     */
    fun inviteAdmin(phone: String?, email: String?): Observable<String> {
        return NetworkService.usersApi
                .inviteAdmin(phone, email)
                .unwrap()
    }

    /**
     * 认证列表
     */
    fun listAuth(): Observable<List<AuthCom>> {
        return NetworkService.usersApi
                .listAuth()
                .unwrap()
    }

    /**
     * Gson maps max_page and list into this wrapper, and count stays a string. This wrapper is
     * shared by listfollowUser and listfans.
     */
    data class FollowUsersWrapper(
            var count: String,
            @SerializedName("max_page") var maxPage: Int,
            @SerializedName("list") var list: List<User>)

    /**
     * Unlike FollowUsersWrapper, count here is an Int.
     */
    data class FollowComsWrapper(
            var list: List<AuthCom>,
            @SerializedName("max_page") var maxPage: Int,
            var count: Int)

    /**
     * The token is read from Hawk only while the cached value is empty, so after a logout every
     * call goes to storage again until a new login sets it.
     */
    fun getToken(): String {
        if (token.isEmpty()) {
            token = Hawk.get<String>(KEY_TOKEN) ?: ""
        }
        return token
    }

    fun getUser(): User? {
        return this.user
    }

    fun setUser(user: User?) {
        this.user = user
    }

    /**
     * The getter is renamed to myProfile to avoid a JVM clash with getMyProfile(). Each read
     * builds a fresh Observable.
     */
    @get:JvmName("myProfile") val myProfile: Observable<User> get() = getMyProfile()

    fun getMyProfile(): Observable<User> {
        // The lookup order is the in-memory user, then the Hawk-stored profile, then a network
        // fetch. This happens at subscription, so a later call sees whatever setMyProfile has
        // stored.
        return Observable.just(KEY_MYINFO)
                .flatMap { file ->
                    setUser(getUser() ?: Hawk.get<User>(file))
                    // If neither memory nor storage holds a profile, userInfo is called with an
                    // empty id. The result is saved directly, because the id check in userInfo
                    // would not match.
                    if (this.user == null) {
                        NetworkService.usersApi
                                .userInfo("", "User")
                                .unwrap()
                                .map {
                                    setMyProfile(it)
                                    it
                                }
                    } else {
                        Observable.just(this.user!!)
                    }
                }
    }

    /**
     * Each call updates the in-memory user and the persisted copy together, so both lookups in
     * getMyProfile return the same profile.
     */
    fun setMyProfile(_user: User) {
        this.user = _user
        Hawk.put(KEY_MYINFO, _user)
    }

    fun getAccount(): String {
        return Hawk.get<String>(KEY_ACCOUNT) ?: ""
    }

    /**
     * The token is taken from the returned user first, so setMyProfile and the Hawk token entry
     * receive the same value.
     */
    fun setAccountMsg(_user: User, phone: String) {
        this.token = _user.token
        setMyProfile(_user)
        Hawk.put(KEY_TOKEN, this.token)
        Hawk.put(KEY_ACCOUNT, phone)
    }

    /**
     * Only the token and account are cleared. The user field and the stored profile stay, so
     * getMyProfile still returns the previous user.
     */
    fun removeAccountMsg() {
        token = ""
        Hawk.delete(KEY_TOKEN)
        Hawk.delete(KEY_ACCOUNT)
    }


    /**
     * This is the only call here that is not passed through unwrap, so the caller gets the raw
     * ResponseWrapper and must inspect it.
     */
    fun authOtherApply(userId: String, messageId: String, authId: String, isPassed: Boolean): Observable<ResponseWrapper<Any>> {
        // The approval flag is sent as the string "yes" or "no".
        val result = if (isPassed) "yes" else "no"
        return NetworkService.usersApi.authOtherApply(userId, messageId, authId, result)
    }

    /**
     * 查询未读消息数
     */
    fun unreadMessageCount(): Observable<UnReadMessageField> {
        // The message methods that follow use messageApi instead of usersApi but return results
        // the same way through unwrap.
        return NetworkService
                .messageApi
                .unreadMessageCount()
                .unwrap()
    }

    data class UnReadMessageField(var count: Int)

    /**
     * 查询群成员
     */
    fun listMember(videoId: String): Observable<List<Member>> {
        return NetworkService
                .messageApi
                .listMember(videoId)
                .unwrap()
    }

    /**
     * 添加群成员
     */
    fun insertMembers(videoId: String): Observable<Member> {
        // This sends only the video id, while removeMembers also names the user to remove.
        return NetworkService
                .messageApi
                .insertMembers(videoId)
                .unwrap()
    }


    /**
     * 移除群成员
     */
    fun removeMembers(videoId: String, userId: String): Observable<Member> {
        return NetworkService
                .messageApi
                .removeMembers(videoId, userId)
                .unwrap()
    }
}
