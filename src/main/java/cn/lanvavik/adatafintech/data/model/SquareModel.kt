/*
 * Wraps the square API calls for investors, funding rounds, connections and friends, unwrapping
 * each response into its payload; the wrapper classes mirror the JSON lists. Contact upload is the
 * only call that does local work: the phone book is read on an io thread and the resulting strings
 * are sent in a chained request.
 */
package cn.lanvavik.adatafintech.data.model

import android.content.Context
import android.provider.ContactsContract

import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Contacts
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.SectionsCompany
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap

import com.google.gson.annotations.SerializedName

import rx.Observable
import rx.schedulers.Schedulers

object SquareModel {

    data class InvestorWrapper(
            @SerializedName("list") var list: List<User>)

    data class ContactsWrapper(
            @SerializedName("list") var list: List<Contacts>,
            @SerializedName("sms_template") var smsTemplate: String)

    data class FriendWrapper(
            @SerializedName("both_list") var bothList: List<User>,
            @SerializedName("one_list") var oneList: List<User>)

    /**
     * 投资人
     */
    fun listInvestor(page: Int): Observable<InvestorWrapper> {
        return NetworkService.squareApi.listInvestor(page).unwrap()
    }

    fun listInvestorFollow(page: Int): Observable<InvestorWrapper> {
        return NetworkService.squareApi.listInvestorFollow(page).unwrap()
    }

    fun searchInvestor(name: String, page: Int): Observable<InvestorWrapper> {
        return NetworkService.squareApi.searchInvestor(name, page).unwrap()
    }

    /**
     * 轮次
     */
    fun listCategoryBySection(lastId: String, direction: Direction): Observable<List<Category>> {
        // Keeps only the data list of the unwrapped response.
        return NetworkService.squareApi.listCategoryBySection(lastId, direction)
                .unwrap()
                .map { it.data }
    }

    /**
     * 轮次下的公司, without a search word
     */
    fun listCompanyBySectionId(sectionId: String, page: Int, pageSize: Int): Observable<List<SectionsCompany>> {
        // Here pageSize comes from the caller, not from AppConfig.PAGE_SIZE.
        return NetworkService.squareApi.listCompanyBySectionId(sectionId, "", page, pageSize)
                .unwrap()
                .map { it.data }
    }

    /**
     * 平面人脉
     */
    fun listConnection(): Observable<List<User>> {
        return NetworkService.squareApi.listConnection().unwrap()
    }

    /**
     * 上传通讯录: each phone-book entry goes as one address[] value, a JSON object {"name","phone"}
     */
    fun uploadContacts(context: Context): Observable<ContactsWrapper> {
        // fromCallable defers the content-provider query until subscription, and subscribeOn(io)
        // keeps that query off the calling thread. The upload request then starts from the list
        // the query returns.
        return Observable.fromCallable { readContacts(context) }
                .subscribeOn(Schedulers.io())
                .flatMap { NetworkService.squareApi.uploadContacts(it).unwrap() }
    }

    /**
     * Returns one string per phone row. A null cursor gives an empty list, and use closes the
     * cursor even if reading throws.
     */
    private fun readContacts(context: Context): List<String> {
        val result = arrayListOf<String>()
        val cursor = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null) ?: return result
        cursor.use {
            while (it.moveToNext()) {
                // Strips whitespace and hyphens, so "12-34 56" becomes "123456"; a row with no
                // number is skipped.
                val phone = it.getString(1)?.replace(Regex("[\\s-]"), "") ?: continue
                // Each address[] entry is "name:phone".
                result.add("${it.getString(0) ?: ""}:$phone")
            }
        }
        // Rows with a null name are kept with an empty name part, e.g. ":123456".
        return result
    }

    fun listWillFriend(): Observable<FriendWrapper> {
        return NetworkService.squareApi.listWillFriend().unwrap()
    }

    /**
     * Only the phone number is sent, and the reply is unwrapped to a string.
     */
    fun inviteFriend(phone: String): Observable<String> {
        return NetworkService.squareApi.inviteFriend(phone).unwrap()
    }
}
