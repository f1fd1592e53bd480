/*
 * Lets the user redistribute a list of position weights with one slider per item while keeping
 * their sum at or below 100%. Weights arrive as fractions under "ps" and become slider progress in
 * hundredths of a percent. After any change, setRest adds the unused remainder to each slider's
 * current value to form its cap. The listener that setMaxLimit installs triggers that
 * recalculation again on the next change. The done button returns the slider values as fractions.
 */
package cn.lanvavik.adatafintech.ui.data.positionresetter

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.ui.data.stockselector.position.PositionVO
import cn.lanvavik.adatafintech.util.format

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch

class PositionResetterFragment : LiveneeqFragment(), PositionResetterPresenter.ViewInterface {

    override val layoutId = R.layout.fragment_data_positionresetter
    val presenter = PositionResetterPresenter(this)
    // View references
    val seekbars = ArrayList<SeekBar>()
    /**
     * Parallel lists: index i here and in the returned array matches the i-th entry of ps.
     */
    val numbers = ArrayList<TextView>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ps = arguments!!["ps"] as ArrayList<PositionVO>
        val from = arguments!!.getString("from", "")
        setReturnTitle(from)
        requireView().findViewById<IconTextView>(R.id.returnButton).onClick { requireActivity().finish() }

        // Progress is kept in hundredths of a percent: 10000 means 100%
        val setupSeekbar = { seekbar: SeekBar, number: TextView ->
            number.text = "${(seekbar.progress / 100.0).format()}%"
            seekbar.onTouch { _, motionEvent ->
                when (motionEvent.action) {
                    // Posted so the label reads progress after the seekbar has handled this event;
                    // returning false leaves that handling to the seekbar.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> seekbar.post { number.text = "${(seekbar.progress / 100.0).format()}%" }
                }
                false
            }
        }

        // Progress is set before setMaxLimit installs a listener, so nothing recomputes yet; the
        // 10000 cap lasts only until setRest runs.
        val addToLayout = { title: String, seekPos: Int ->
            val itemView = requireActivity().layoutInflater.inflate(R.layout.item_data_position_seekbar, null, false) as ViewGroup
            itemView.findViewById<TextView>(R.id.textView1).text = title
            val seekbar = itemView.findViewById<SeekBar>(R.id.seekBar1)
            val number = itemView.findViewById<TextView>(R.id.number1)
            seekbar.isHapticFeedbackEnabled = false
            seekbar.progress = seekPos
            seekbar.setMaxLimit(10000)
            setupSeekbar(seekbar, number)
            requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(itemView)

            seekbars.add(seekbar)
            numbers.add(number)

        }
        var total = 0
        ps.forEach {
            // Example: a selectPosition of 0.35 gives progress 3500; anything below 0.0001
            // truncates to 0.
            addToLayout(it.name, (it.selectPosition * 10000).toInt())
            total += (it.selectPosition * 10000).toInt()
        }
        requireView().findViewById<TextView>(R.id.totalProgress).text = "${(total / 100.0).format()}%"
        val rest = 10000 - total
        // Example: weights 0.3 and 0.5 give total 8000 and rest 2000, capping the sliders at 5000
        // and 7000.
        setRest(rest)

        requireView().findViewById<TextView>(R.id.doneBtn).onClick {
            val rlt = ArrayList<Float>()
            for (seekbar in seekbars) {
                rlt.add(seekbar.progress / 10000f)
            }
            val intent = Intent()
            intent.putExtra("rlt", rlt.toFloatArray())
            // Sends result code 100 with the fractions under "rlt", for example 3500 back as 0.35.
            requireActivity().setResult(100 ,intent)
            requireActivity().finish()
        }


    }

    /**
     * Caps one slider at max and shows the cap as secondary progress. The new listener replaces
     * any earlier one, pulls moves past the cap back, and then recomputes every cap.
     */
    fun SeekBar.setMaxLimit(max: Int) {
        this.secondaryProgress = max
        if (this.progress > max) {
            this.progress = max
        }
        this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (progress > max && seekBar != null) {
                    seekBar.progress = max
                }
                // Example: moving the first slider from 3000 to 4000 with the other at 5000 gives
                // rest 1000 and caps 5000 and 6000.
                var total = 0
                seekbars.forEach { total += it.progress }
                val rest = 10000 - total
                setRest(rest)
                requireView().findViewById<TextView>(R.id.totalProgress).text = "${(total / 100.0).format()}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    /**
     * Because each cap is the slider's own value plus the shared remainder, no single slider can
     * push the sum past 10000.
     */
    fun setRest(rest: Int) {
        for (seekbar in seekbars) {
            seekbar.setMaxLimit(seekbar.progress + rest)
        }
    }

}
