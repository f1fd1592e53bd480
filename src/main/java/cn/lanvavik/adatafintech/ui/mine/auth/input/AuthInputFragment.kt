/*
 * Collects one line of text for an authentication form and hands it back to the calling activity
 * through setResult before finishing. The "request" argument picks the mode (name, company or job
 * title), and only company mode shows a suggestion list fed by InputSearchPresenter. In that mode
 * each text change asks for a first page from id "0". Scrolling to the end asks for the next page
 * after the last item's id. The presenter answers through onUpdate or onLoadmore, while onFail
 * stops paging.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.input

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.InvestCom
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.UIEvents

import kotlinx.android.synthetic.main.fragment_auth_input.*

import org.jetbrains.anko.onClick

class AuthInputFragment : LiveneeqFragment(), InputSearchPresenter.ViewInterface {

    companion object {
        /**
         * Values expected in the "request" argument; setUpView and the action button branch on
         * them.
         */
        val FLAG_REQUEST_NAME = 0
        val FLAG_REQUEST_COMPANY = 1
        val FLAG_REQUEST_JOBNAME = 2
    }

    val presenter: InputSearchPresenter

    override val layoutId = R.layout.fragment_auth_input

    val list: MutableList<InvestCom> = arrayListOf<InvestCom>()

    var companyAdapter: CompanyListAdapter? = null

    /**
     * Last suggestion tapped; compared with the input text when the action button is pressed.
     */
    var selectCompany: InvestCom? = null

    lateinit var loadingMore: LoadingMore

    var text: String = ""

    var request = FLAG_REQUEST_NAME

    init {
        presenter = InputSearchPresenter(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    override fun showTips(msg: String) {

    }

    private fun setUpView() {
        setReturnTitle("认证")

        // Prefills the field with the "text" argument, or an empty string when absent.
        text = BundleCompat.getString(arguments, "text", "")

        request = arguments.getInt("request")

        inputET.setText(text)
        returnButton.onClick {

            activity.finish()
        }

        if (request == FLAG_REQUEST_NAME) {
            titleText.text = "输入姓名"
            inputET.setHint("请输入姓名")
        } else if (request == FLAG_REQUEST_COMPANY) {
            titleText.text = "输入公司名称"
            inputET.setHint("请输入公司名称或代码")

            companyAdapter = CompanyListAdapter(list)

            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = companyAdapter
            recyclerView.layoutManager = LinearLayoutManager(activity)
            companyAdapter?.setOnItemClick {

                selectCompany = it
                inputET.setText(selectCompany!!.name)
            }

            UIEvents.text(inputET)
                    .subscribe {

                        // Whitespace-only text passes this check but trims to empty, so loadData
                        // drops it and the old list stays shown.
                        if (it.length > 0) {
                            loadData(it.trim().toString(), "0")
                        } else {

                            list.clear()
                            companyAdapter?.notifyDataSetChanged()
                        }

                    }
        } else if (request == FLAG_REQUEST_JOBNAME) {

            titleText.text = "输入公司职位"
            inputET.setHint("请输入公司职位")
        }
    }

    private fun setUpEvent() {
        actionBtn.onClick {

            // Name and job modes return the raw, untrimmed input as a String extra.
            if (request != FLAG_REQUEST_COMPANY) {


                val data = Intent()
                data.putExtra("result", inputET.text.toString())
                activity.setResult(Activity.RESULT_OK, data)
            }

            if (request == FLAG_REQUEST_COMPANY) {

                // Typed text with no picked suggestion, or changed after the pick, becomes a
                // placeholder company with an empty id, so the caller always gets an InvestCom back.
                if (selectCompany == null || selectCompany!!.name != inputET.text.toString()) {
                    selectCompany = InvestCom("",inputET.text.toString(),"暂无","暂无")
                }

                // Company mode returns an InvestCom extra instead of a String, so callers must
                // read it by mode.
                val data = Intent()
                data.putExtra("result", selectCompany)
                activity.setResult(Activity.RESULT_OK, data)
            }

            activity.finish()
        }

        loadingMore = LoadingMore(recyclerView) {

            // The paging cursor is the id of the last loaded company; with an empty list paging
            // restarts from "0".
            if (list.size > 0) {

                loadData(inputET.text.trim().toString(), list[list.size - 1].id)
            } else {

                loadData(inputET.text.trim().toString(), "0")
            }
        }
    }

    private fun loadData(name: String, id: String) {

        // Empty names never reach the presenter, and loading flags are left untouched.
        if (name.length == 0)
            return

        presenter.listCompany(name, id)
    }

    override fun onFail() {
        // Turns paging off until a later onLoadmore or onUpdate sets hasMore again.
        loadingMore.hasMore = false
        loadingMore.isLoading = false
        companyAdapter?.notifyDataSetChanged()
    }

    override fun onLoadmore(result: List<InvestCom>) {
        list.addAll(result)

        // A page of 20 is treated as full: 20 results keep paging on, while 7 means the end was
        // reached.
        if (result.size < 20) {

            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }

        loadingMore.isLoading = false

        companyAdapter?.notifyDataSetChanged()
    }

    override fun onUpdate(result: List<InvestCom>) {
        // Replaces the list rather than appending, as a fresh first-page result must.
        list.clear()

        list.addAll(result)

        if (result.size < 20) {

            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }

        loadingMore.isLoading = false

        companyAdapter?.notifyDataSetChanged()
    }
}
