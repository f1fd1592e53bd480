/*
 * Shows three investment-scope options, marks the one named by the "scope" argument, and returns
 * the tapped option to the caller. setUpView reads the argument and toggles three check images,
 * while setUpEvent wires the back button and the three option rows. Each row puts its scope code
 * in the "range" extra, sets RESULT_OK and finishes, so the caller can read the code from the
 * result intent. Both setup methods dereference view!!, so they must run after the view exists,
 * which onViewCreated ensures.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.investor.scope

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.util.BundleCompat

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick

class InvestorRangeFragment : LiveneeqFragment() {
    /**
     * Codes sent back as "range" and compared with the incoming "scope" argument.
     */
    companion object {
        val SCOPE_LOW = "1"
        val SCOPE_MID = "2"
        val SCOPE_HIGHT = "3"
    }

    override val layoutId: Int = R.layout.fragment_range

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("认证")
        // A value that matches none of the three codes leaves every image as the layout defines
        // it.
        val scope = BundleCompat.getString(this.arguments, "scope", "")
        view!!.findViewById<IconTextView>(R.id.titleText).text = "投资范围"
        if (scope == SCOPE_LOW) {
            view!!.findViewById<ImageView>(R.id.lowImage).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.midImage).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.hightImage).visibility = View.GONE
        } else if (scope == SCOPE_MID) {
            view!!.findViewById<ImageView>(R.id.lowImage).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.midImage).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.hightImage).visibility = View.GONE
        } else if (scope == SCOPE_HIGHT) {
            view!!.findViewById<ImageView>(R.id.lowImage).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.midImage).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.hightImage).visibility = View.VISIBLE
        }
    }

    private fun setUpEvent() {
        view!!.findViewById<IconTextView>(R.id.returnButton).onClick {
            // Finishes without setResult, so the caller gets RESULT_CANCELED and no range.
            activity!!.finish()
        }
        view!!.findViewById<RelativeLayout>(R.id.rangeBtn1).onClick {
            // Example: tapping this row returns range "1" with RESULT_OK.
            val intent = Intent()
            intent.putExtra("range", SCOPE_LOW)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        view!!.findViewById<RelativeLayout>(R.id.rangeBtn2).onClick {
            val intent = Intent()
            intent.putExtra("range", SCOPE_MID)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        view!!.findViewById<RelativeLayout>(R.id.rangeBtn3).onClick {
            val intent = Intent()
            intent.putExtra("range", SCOPE_HIGHT)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

}
