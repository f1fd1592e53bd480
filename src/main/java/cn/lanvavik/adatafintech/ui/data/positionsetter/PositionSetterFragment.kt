/*
 * Lets the user set one stock's position. Three percentage inputs (take-profit, stop-loss and win
 * probability) are turned into fractions and passed to the presenter, which gives an expected
 * return and a suggested position; these are recomputed on every edit. A seek bar picks the
 * position actually held. Done writes all figures back into the PositionVO and returns it to the
 * caller as result 100 under "rlt".
 */
package cn.lanvavik.adatafintech.ui.data.positionsetter

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionVO
import cn.lanvavik.adatafintech.util.format

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 设置单只股票的仓位: the three inputs are percentages, PositionVO keeps fractions.
 */
class PositionSetterFragment : LiveneeqFragment(), PositionSetterPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_data_positionsetter
    val presenter = PositionSetterPresenter(this)

    /**
     * Read from the "p" argument in onViewCreated; every other method assumes it is already set.
     */
    lateinit var p: PositionVO
    /**
     * The most this stock may hold: its current position plus the unallocated rest.
     */
    var maxPosition = 0f

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        p = arguments!!.getParcelable<PositionVO>("p")!!
        // The cap as a fraction: a selectPosition of 0.1 with a rest of 0.3 gives 0.4, which
        // maxText shows as 40 once formatted.
        maxPosition = p.selectPosition + arguments!!.getFloat("rest", 0f)
        setReturnTitle(arguments!!.getString("from", ""))
        // The return button closes the whole activity.
        requireView().findViewById<IconTextView>(R.id.returnButton).onClick { requireActivity().finish() }

        requireView().findViewById<TextView>(R.id.stockName).text = p.name
        requireView().findViewById<TextView>(R.id.maxText).text = "最多${(maxPosition * 100).format()}%"

        val inputs = arrayOf(zydEditText(), zsdEditText(), ylglEditText())
        // A stock set before shows its earlier figures again.
        if (p.zyd != 0f || p.zsd != 0f || p.ylgl != 0f) {
            zydEditText().setText((p.zyd * 100).format())
            zsdEditText().setText((p.zsd * 100).format())
            ylglEditText().setText((p.ylgl * 100).format())
        }
        // The listeners are attached after the restored text is set, so setText does not trigger
        // calc; the explicit calc below fills the two results once.
        inputs.forEach {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    calc()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        calc()

        val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar)
        // Fraction to progress: 0.25 becomes 2500. The label is drawn by hand because the listener
        // is not attached yet.
        seekBar.progress = (p.selectPosition * 10000).toInt()
        showSelected(seekBar.progress)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is in hundredths of a percent and is capped at maxPosition.
                val limit = (maxPosition * 10000).toInt()
                // Setting progress back to the limit calls this listener again with the limit
                // itself, which then passes the check and updates the label.
                if (progress > limit && seekBar != null) {
                    seekBar.progress = limit
                    return
                }
                showSelected(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        requireView().findViewById<TextView>(R.id.doneBtn).onClick {
            // Nothing is saved while any input is invalid.
            val values = readInputs()
            if (values == null) {
                requireActivity().toast("请输入止盈点、止损点和盈利概率")
                return@onClick
            }
            val (zyd, zsd, ylgl) = values
            val (yqsy, suggest) = calcPosition(zyd, zsd, ylgl)
            p.zyd = zyd
            p.zsd = zsd
            p.ylgl = ylgl
            p.yqsy = yqsy
            p.suggestPosition = suggest
            // Progress back to a fraction: 2500 / 10000 = 0.25.
            p.selectPosition = seekBar.progress / 10000f

            val intent = Intent()
            intent.putExtra("rlt", p)
            requireActivity().setResult(100, intent)
            requireActivity().finish()
        }
    }

    fun zydEditText() = requireView().findViewById<EditText>(R.id.zydEditText)
    fun zsdEditText() = requireView().findViewById<EditText>(R.id.zsdEditText)
    fun ylglEditText() = requireView().findViewById<EditText>(R.id.ylglEditText)

    /**
     * 止盈点, 止损点 and 盈利概率 as fractions; null while any is empty, not a number, not above 0,
     * or the probability is over 100%.
     */
    fun readInputs(): Triple<Float, Float, Float>? {
        // Any blank or non-numeric field ends the read with null.
        val zyd = zydEditText().text.toString().toFloatOrNull() ?: return null
        val zsd = zsdEditText().text.toString().toFloatOrNull() ?: return null
        val ylgl = ylglEditText().text.toString().toFloatOrNull() ?: return null
        if (zyd <= 0f || zsd <= 0f || ylgl <= 0f || ylgl > 100f) {
            return null
        }
        // Percent to fraction: 20 becomes 0.2.
        return Triple(zyd / 100, zsd / 100, ylgl / 100)
    }

    /**
     * 预期收益 and 建议仓位; the suggestion is kept within what this stock may hold.
     */
    fun calcPosition(zyd: Float, zsd: Float, ylgl: Float): Pair<Float, Float> {
        val (yqsy, suggest) = presenter.calcPosition(1f, maxPosition, zyd, zsd, ylgl)
        // The presenter computes both figures, and the suggestion is then clamped. A negative
        // value shows 0 and one above the cap shows the cap, e.g. 0.6 with a maxPosition of 0.4
        // gives 0.4.
        return Pair(yqsy, suggest.coerceIn(0f, maxPosition))
    }

    /**
     * Runs on every text change. Any invalid input shows "--" in both result fields rather than
     * leaving stale numbers.
     */
    fun calc() {
        val values = readInputs()
        if (values == null) {
            requireView().findViewById<TextView>(R.id.yqsyText).text = "--"
            requireView().findViewById<TextView>(R.id.suggestText).text = "--"
            return
        }
        val (yqsy, suggest) = calcPosition(values.first, values.second, values.third)
        requireView().findViewById<TextView>(R.id.yqsyText).text = "${(yqsy * 100).format()}%"
        requireView().findViewById<TextView>(R.id.suggestText).text = "${(suggest * 100).format()}%"
    }

    /**
     * Progress is in hundredths of a percent: 2500 / 100.0 gives 25.0 before formatting.
     */
    fun showSelected(progress: Int) {
        requireView().findViewById<TextView>(R.id.selectText).text = "${(progress / 100.0).format()}%"
    }
}
