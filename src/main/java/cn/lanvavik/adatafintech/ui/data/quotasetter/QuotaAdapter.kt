/*
 * A RecyclerView adapter that shows a flat list of section rows, expandable header rows and editor
 * rows, and lets the user filter companies by a quota's value range. The adapter mutates `list`
 * directly, inserting the editor VO that `childs` maps to a header right after that header and
 * removing it on collapse. The editor writes the user's date or option, value range and weight
 * back into its VO. Done then rebuilds the VO's company codes, marks the header above it as
 * selected and fires `onItemsSelectsChanged`. `onAttachedToRecyclerView` must run before any view
 * holder is created, because it fills the lateinit inflater, context and drawables.
 */
package cn.lanvavik.adatafintech.ui.data.quotasetter

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.Item
import cn.lanvavik.adatafintech.util.format
import cn.lanvavik.adatafintech.util.formatDate
import cn.lanvavik.adatafintech.util.parseDate
import cn.lanvavik.adatafintech.util.setActiveColor
import java.util.Calendar
import kotlinx.android.synthetic.main.item_data_quotasetter_quota.view.*
import kotlinx.android.synthetic.main.item_data_quotasetter_quota_expandheader.view.*
import kotlinx.android.synthetic.main.item_data_quotasetter_quota_section.view.*
import org.florescu.android.rangeseekbar.RangeSeekBar
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setImage

/**
 * `list` holds exactly the rows on screen, in order, and positions are looked up in it with
 * `indexOf`. `childs` maps each header VO to the editor VO that is shown under it when the header
 * is expanded.
 */
class QuotaAdapter(val list: ArrayList<QuotaVO>, val childs: Map<QuotaVO, QuotaVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every lateinit field here is assigned in `onAttachedToRecyclerView`. Reading one before that
     * throws `UninitializedPropertyAccessException`.
     */
    lateinit var layoutInflater: LayoutInflater
    lateinit var context: Context
    lateinit var rowUp: Drawable
    lateinit var rowDown: Drawable

    /**
     * This drawable is drawn over the trailing space of a selected header's title.
     * `unSelectedDrawable` is loaded but never placed by this adapter.
     */
    lateinit var selectedDrawable: Drawable
    lateinit var unSelectedDrawable: Drawable


    lateinit var recyclerView: RecyclerView
    /**
     * Invoked after Done, and after a selected header is deselected by a tap on its title.
     */
    var onItemsSelectsChanged: (() -> Unit)? = null
    @JvmName("onItemsSelectsChangedTo") fun setOnItemsSelectsChanged(l: (() -> Unit)?) { onItemsSelectsChanged = l }
    /**
     * Called with the child VO just before that child is inserted into `list`.
     */
    var onSectionExpandedListener: ((QuotaVO) -> Unit)? = null
    /**
     * Used instead of a local rebind when a date changes on a type-2 quota.
     */
    var reGetDataListener: ((quotaVO: QuotaVO) -> Unit)? = null
    @JvmName("reGetDataListenerTo") fun setReGetDataListener(l: ((quotaVO: QuotaVO) -> Unit)?) { reGetDataListener = l }

    /**
     * The platform parameter is nullable here, so `!!` throws if the adapter is attached without a
     * view.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView!!
        this.context = recyclerView.context
        this.layoutInflater = context.layoutInflater

        // `ImageSpan` draws a drawable within its bounds, so each drawable gets its intrinsic size
        // here; otherwise it would draw at size zero.
        val initDrawable = { id: Int ->
            val drawable = ContextCompat.getDrawable(context, id)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable
        }

        rowUp = initDrawable(R.drawable.ic_row_up)
        rowDown = initDrawable(R.drawable.ic_row_down)

        selectedDrawable = initDrawable(R.drawable.ic_xgq_selected)
        unSelectedDrawable = initDrawable(R.drawable.ic_xgq_selected_gray)
    }


    /**
     * Shows only the VO's `data` as a title and has no click behaviour.
     */
    private class SectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(vo: QuotaVO) {
            itemView.sectionTitle.text = vo.data.toString()
        }
    }

    /**
     * Binds a header row: the arrow shows expanded or collapsed, the title carries a mark when
     * selected, clicks toggle the child editor, and a summary of the child's chosen filters is
     * shown.
     */
    inner class ExpandHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(vo: QuotaVO) {
            // A header counts as expanded only when the next row is an ITEM. The last row is
            // therefore always collapsed.
            val isExpand = {
                val position = list.indexOf(vo)
                if (position == list.size - 1) {
                    false
                } else {
                    list[position + 1].type == QuotaVO.ITEM
                }
            }

            if (isExpand()) {
                itemView.imageRow.setImage(rowUp)
            } else {
                itemView.imageRow.setImage(rowDown)
            }
            // init titles

            val spanStr = SpannableString("${vo.data}  ")
            // The text ends in two spaces, and the span replaces the last one. For example, "ABC"
            // becomes "ABC  " with length 5, so the image covers index 4 up to 5, leaving one
            // space as a gap.
            if (vo.isSelected) {
                val length = spanStr.length
                spanStr.setSpan(ImageSpan(selectedDrawable, ImageSpan.ALIGN_BASELINE), length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            itemView.titleTextView.text = spanStr

            // The position is looked up again on each click, because rows inserted or removed
            // after binding shift indices.
            fun onClickListener(view: View?) {
                val position = list.indexOf(vo)
                // A last row has no following row, so a click can only expand it.
                if (position == list.size - 1) {
                    val child = childs[vo]
                    if (child != null) {
                        onSectionExpandedListener?.invoke(child)
                        // The header is refreshed so its arrow flips, then the child is announced
                        // as inserted directly below it.
                        list.add(position + 1, child)
                        notifyItemChanged(position)
                        notifyItemRangeInserted(position + 1, 1)
                        // Removes the first ITEM row other than the one just inserted, so opening
                        // one editor closes another, and stops there because removal shifts later
                        // indices. For example, with a header at 2, a new child at 3 and an old
                        // child at 6, row 6 is removed and row 5 is refreshed.
                        for (i in 0..list.size - 1) {
                            val toDeleteChild = list[i]
                            if (toDeleteChild.type == QuotaVO.ITEM && i != position + 1) {
                                list.removeAt(i)
                                // `i - 1` is the header of the removed editor, refreshed so its
                                // arrow points down again.
                                notifyItemChanged(i - 1)
                                notifyItemRangeRemoved(i, 1)
                                break
                            }
                        }
                    }
                } else {
                    // The next row decides the action: a non-ITEM row means expand, and an ITEM
                    // row means collapse.
                    if (list[position + 1].type != QuotaVO.ITEM) {
                        // expand
                        val child = childs[vo]
                        if (child != null) {
                            onSectionExpandedListener?.invoke(child)
                            list.add(position + 1, child)
                            notifyItemChanged(position)
                            notifyItemRangeInserted(position + 1, 1)
                            for (i in 0..list.size - 1) {
                                val toDeleteChild = list[i]
                                if (toDeleteChild.type == QuotaVO.ITEM && i != position + 1) {
                                    list.removeAt(i)
                                    notifyItemChanged(i - 1)
                                    notifyItemRangeRemoved(i, 1)
                                    break
                                }
                            }
                        }

                    } else {
                        // collapse
                        list.removeAt(position + 1)
                        // Collapsing removes the single editor row below the header and refreshes
                        // the header's arrow.
                        notifyItemChanged(position)
                        notifyItemRangeRemoved(position + 1, 1)
                    }
                }
            }

            // A tap on the title of a selected header only deselects it. A tap on an unselected
            // one expands or collapses it.
            itemView.titleTextView.onClick {
                if (vo.isSelected) {
                    vo.isSelected = false
                    val position = list.indexOf(vo)
                    notifyItemChanged(position)
                    // An open editor is rebound because its Done label depends on this header's
                    // selection.
                    if (position != list.size - 1 && list[position + 1].type == QuotaVO.ITEM) {
                        notifyItemChanged(position + 1)
                    }
                    onItemsSelectsChanged?.invoke()

                } else {
                    onClickListener(it)
                }
            }

            // A tap elsewhere on the row always toggles, whatever the selection state.
            itemView.onClick(::onClickListener)


            // The summary reads the child VO, so every selected header must have an entry in
            // `childs`, or `!!` throws.
            if (vo.isSelected) {
                val childVO = childs[vo]!!
                // A date range takes precedence over a chosen option. With neither, the date tag
                // is hidden.
                if (childVO.selectedStartTime != null) {
                    itemView.date.text = "${childVO.selectedStartTime} ~ ${childVO.selectedEndTime}"
                    itemView.date.visibility = View.VISIBLE
                } else if (childVO.selectedType != null) {
                    itemView.date.text = "${childVO.selectedType}"
                    itemView.date.visibility = View.VISIBLE
                } else {
                    itemView.date.visibility = View.GONE
                }

                if (childVO.selectedMin != null) {
                    // A non-null `selectedMin` is taken to imply a non-null `selectedMax`.
                    itemView.tag1.text = format(childVO.selectedMin!!) + " ~ " + format(childVO.selectedMax!!)
                    itemView.tag1.visibility = View.VISIBLE
                } else {
                    itemView.tag1.visibility = View.GONE
                }

                // Shows how many company codes Done collected, followed by a counting suffix.
                itemView.tag2.text = "${childVO.selectedCompanyCode.size}家"
                itemView.tag2.visibility = View.VISIBLE

                if (childVO.selectedWeight == null) {
                    itemView.weight.text = "--"
                } else {
                    // The weight is shown as a whole number; `toInt` drops any fraction.
                    itemView.weight.text = "${childVO.selectedWeight!!.toInt()}"
                }
                itemView.weight.visibility = View.VISIBLE

            } else {
                itemView.date.visibility = View.GONE
                itemView.tag1.visibility = View.GONE
                itemView.tag2.visibility = View.GONE
                itemView.weight.visibility = View.GONE
            }


        }
    }

    /**
     * Binds the editor row: a date-range or option picker, a value-range seek bar, a weight field
     * and a Done button that computes the selected companies.
     */
    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Kept so the next bind can detach it. Otherwise a recycled view would keep writing edits
         * into the VO it showed before.
         */
        var oldWatcher: TextWatcher? = null
        fun bind(vo: QuotaVO) {
            // Captured once at bind time; the dialogs and Done use this value later.
            val position = list.indexOf(vo)
            val quota = vo.quota
            // A missing quota counts as type 0. Types 3 and 4 use an option list, type 2 reloads
            // data on a date change, and any other type edits the date range locally.
            val type = quota?.d_type ?: 0

            // Seeds the picker from the stored date, so the matching `selectedStartTime` or
            // `selectedEndTime` must be non-null when it is opened.
            val showDatePicker = { isStartTime: Boolean ->
                val calendar = Calendar.getInstance()
                if (isStartTime) {
                    calendar.time = parseDate(vo.selectedStartTime!!)
                } else {
                    calendar.time = parseDate(vo.selectedEndTime!!)
                }

                val dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // The picker's zero-based month matches `Calendar`, so it is passed through
                    // unchanged.
                    calendar.set(year, month, dayOfMonth)
                    val timeStr = formatDate(calendar.time)
                    if (isStartTime) {
                        vo.selectedStartTime = timeStr
                    } else {
                        vo.selectedEndTime = timeStr
                    }

                    if (type == 2) {
                        reGetDataListener?.invoke(vo)
                    } else {
                        notifyItemChanged(position)
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }

            val seekBar: RangeSeekBar<Float> = itemView.findViewById(R.id.seekBar) as RangeSeekBar<Float>
            // Detached before any `setText` below, so text set by the code cannot trigger the
            // previous VO's watcher.
            itemView.weightEditText.removeTextChangedListener(oldWatcher)
            var startTimeStr = "-"
            var endTimeStr = "-"

            // 初始化Quota Setter数据

            if (quota?.data == null) {
                // Without quota data every control is disabled, and the seek bar collapses to the
                // range 0 to 0 in grey.
                itemView.startTime.isEnabled = false
                itemView.endTime.isEnabled = false

                seekBar.isEnabled = false
                seekBar.setRangeValues(0.0f, 0.0f)
                seekBar.resetSelectedValues()
                seekBar.setTextAboveThumbsColor(0xffc2c2c2.toInt())
                seekBar.setActiveColor(0xffc2c2c2.toInt())

                itemView.weightEditText.isEnabled = false
                itemView.weightEditText.setText("--")

                itemView.btnDone.isEnabled = false
            } else {
                // The option types reuse the start cell as the option picker and hide the end cell
                // and its divider.
                if (type == 3 || type == 4) {
                    itemView.title.text = "选项"
                    itemView.timeDivider.visibility = View.GONE
                    itemView.endTime.visibility = View.GONE
                    var data: String? = "-"
                    if (type == 3) {
                        data = vo.selectedType ?: "-"
                    } else {
                        data = vo.selectedType ?: "-"
                    }
                    startTimeStr = data!!
                    endTimeStr = "-"

                    // The option picker is enabled only when the VO has a `types` list to show.
                    if (vo.types == null) {
                        itemView.startTime.isEnabled = false
                    } else {
                        itemView.startTime.isEnabled = true
                    }

                } else {
                    itemView.title.text = "时间选择"
                    itemView.timeDivider.visibility = View.VISIBLE
                    itemView.endTime.visibility = View.VISIBLE
                    startTimeStr = vo.selectedStartTime ?: "-"
                    endTimeStr = vo.selectedEndTime ?: "-"

                    // Date cells are enabled only when the VO has a `startTime`.
                    if (vo.startTime == null) {
                        itemView.startTime.isEnabled = false
                        itemView.endTime.isEnabled = false
                    } else {
                        itemView.startTime.isEnabled = true
                        itemView.endTime.isEnabled = true
                    }
                }

                // The bar is enabled only for a non-empty range; for example, min 5 and max 5
                // leave it disabled. `resetSelectedValues` runs before the stored thumbs are
                // applied, so thumbs from a recycled row do not carry over.
                if (vo.min != null && vo.min != vo.max) {
                    seekBar.isEnabled = true
                    seekBar.setRangeValues(vo.min, vo.max)
                    seekBar.resetSelectedValues()
                    seekBar.setTextAboveThumbsColor(0xff888888.toInt())
                    seekBar.setActiveColor(0xff65acd2.toInt())
                    seekBar.setSelectedMinValue(vo.selectedMin)
                    seekBar.setSelectedMaxValue(vo.selectedMax)
                } else {
                    seekBar.isEnabled = false
                    seekBar.setRangeValues(vo.min?:0f, vo.max?:0f)
                    seekBar.resetSelectedValues()
                    seekBar.setTextAboveThumbsColor(0xffc2c2c2.toInt())
                    seekBar.setActiveColor(0xffc2c2c2.toInt())
                }

                // Dragging writes straight into the VO without a rebind. Done reads these values.
                seekBar.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener<Float> {
                    override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar<*>, minValue: Float?, maxValue: Float?) {
                        vo.selectedMin = minValue
                        vo.selectedMax = maxValue
                    }
                })

                // A null weight leaves the field disabled and showing "--".
                if (vo.selectedWeight == null) {
                    itemView.weightEditText.isEnabled = false
                    itemView.weightEditText.setText("--")
                } else {
                    itemView.weightEditText.isEnabled = true
                    itemView.weightEditText.setText("${vo.selectedWeight}")
                }

                // Updates the weight only while it is already non-null. Text that does not parse
                // as an integer, such as "" or "2.5", stores 1.
                oldWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (vo.selectedWeight != null) {
                            try {
                                vo.selectedWeight = s.toString().toInt()
                            } catch (e: Exception) {
                                vo.selectedWeight = 1
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                }

                itemView.weightEditText.addTextChangedListener(oldWatcher)
                itemView.btnDone.isEnabled = true
            }

            // init titles

            val startTimeStrBuilder = StringBuilder()
            // The label always has four characters, which the fixed span offsets below depend on.
            when (type) {
                3 -> startTimeStrBuilder.append("选择时间")
                4 -> startTimeStrBuilder.append("当前选择")
                else -> {
                    startTimeStrBuilder.append("开始时间")
                }
            }
            // The text is laid out as the label, two newlines, then the value.
            val startTimeText = startTimeStrBuilder
                    .append("\n").append("\n").append(startTimeStr).toString()

            val startStr = SpannableString(startTimeText)
            // Indices 4 and 5 are the two newlines, shrunk to 4dp to act as spacing. From index 6
            // the value is drawn at 15dp in dark grey. For example, the value "-" gives length 7,
            // so both value spans cover 6 to 7.
            startStr.setSpan(AbsoluteSizeSpan(itemView.context.dip(4)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            startStr.setSpan(AbsoluteSizeSpan(itemView.context.dip(15)), 6, startStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            startStr.setSpan(ForegroundColorSpan(0xff444444.toInt()), 6, startStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.startTime.text = startStr


            // For option types this opens a list dialog built from `types`, which must then be
            // non-null. For any other type it opens the start date picker.
            itemView.startTime.onClick {
                if (type == 3 || type == 4) {
                    val builder = itemView.context.alert {
                        items(vo.types!!.toList()) { which ->
                            vo.selectedType = vo.types?.get(which)

                            // For type 3 the range is recomputed from the first item whose title
                            // equals the chosen option. `[0]` throws if no item matches.
                            if (type == 3) { // 根据所选项重新计算最大值、最小值
                                val data = quota!!.data!!
                                val items = data.items

                                // The sentinels let the first x replace both bounds. For example,
                                // x values 3, 7 and 5 give min 3 and max 7.
                                vo.min = Float.MAX_VALUE
                                vo.max = -Float.MAX_VALUE

                                val t = { time: String ->
                                    items.filter { item ->
                                        item.title == vo.selectedType
                                    }
                                }

                                val targetItems = run {
                                    t(vo.selectedType!!)
                                }

                                targetItems[0].companies_data.forEach {
                                    // Once an entry with a null x clears the bounds, the `min !=
                                    // null` check skips every later entry, so the range stays
                                    // null.
                                    if (vo.min != null) {
                                        if (it.x == null) {
                                            vo.min = null
                                            vo.max = null
                                        } else {
                                            if (it.x!! < vo.min!!) {
                                                vo.min = it.x
                                            }

                                            if (it.x!! > vo.max!!) {
                                                vo.max = it.x
                                            }
                                        }
                                    }
                                }

                                // The selection resets to the full new range, and the rebind shows
                                // it.
                                vo.selectedMin = vo.min
                                vo.selectedMax = vo.max
                            }
                            notifyItemChanged(position)
                        }
                    }
                    builder.show()
                } else {
                    showDatePicker(true)
                }
            }

            // init titles
            val endTimeText = "结束时间\n\n" + endTimeStr
            // The end label also has four characters, so it uses the same offsets of 4 and 6.
            val endStr = SpannableString(endTimeText)
            endStr.setSpan(AbsoluteSizeSpan(itemView.context.dip(4)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            endStr.setSpan(AbsoluteSizeSpan(itemView.context.dip(15)), 6, endStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            endStr.setSpan(ForegroundColorSpan(0xff444444.toInt()), 6, endStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            itemView.endTime.text = endStr
            itemView.endTime.onClick {
                showDatePicker(false)
            }

            // An editor row always sits directly below its header. The button reads as an update
            // when that header is already selected.
            if (list[position - 1].isSelected) {
                itemView.btnDone.text = "更新"
            } else {
                itemView.btnDone.text = "选择"
            }

            // Done rebuilds selectedCompanyCode from scratch. A company is included when its x
            // lies within the selected range, ends included, and entries with a null x are always
            // included, as are all entries when a missing x cleared the range.
            itemView.btnDone.onClick {
                // Done is reachable only when quota data exists, because the button is disabled
                // otherwise.
                val data = vo.quota!!.data!!
                val items = data.items
                vo.selectedCompanyCode.clear()

                // With no option and no date, or for type 2, only the first item is scanned. With
                // a date range, every item dated within it is scanned. With an option, the first
                // item titled with that option is scanned.
                if (vo.selectedType == null) {
                    if (vo.selectedStartTime == null || type == 2) {
                        // 没有选择日期，取第一项
                        items[0].companies_data.forEach {
                            if (it.x == null || vo.selectedMin == null) { // x为null,全拿
                                vo.selectedCompanyCode.addAll(it.company_codes)
                            } else {
                                if (vo.selectedMin!!.toFloat() <= it.x!!.toFloat() && vo.selectedMax!!.toFloat() >= it.x!!.toFloat()) {
                                    vo.selectedCompanyCode.addAll(it.company_codes)
                                }
                            }
                        }
                    } else { // 选择了具体日期
                        // Both bounds are compared in epoch milliseconds, and the range includes
                        // its ends.
                        val startTime = { parseDate(vo.selectedStartTime!!)!!.time }.invoke()
                        val endTime = { parseDate(vo.selectedEndTime!!)!!.time }.invoke()

                        fun getCurrDateItems(startTime: Long, endTime: Long, items: ArrayList<Item>): List<Item> {
                            return items
                                    .filter {
                                        // Every item title must parse as a date here, or `!!`
                                        // throws.
                                        val currTime = parseDate(it.title)!!.time
                                        currTime in startTime..endTime
                                    }
                        }

                        val currDateItems = run { getCurrDateItems(startTime, endTime, items) }

                        currDateItems.forEach {
                            it.companies_data.forEach {
                                if (it.x == null || vo.selectedMin == null) {
                                    vo.selectedCompanyCode.addAll(it.company_codes)
                                } else {
                                    if (vo.selectedMin!!.toFloat() <= it.x!!.toFloat() && vo.selectedMax!!.toFloat() >= it.x!!.toFloat()) {
                                        vo.selectedCompanyCode.addAll(it.company_codes)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same filter as the option recompute in the start-cell dialog. `[0]` throws
                    // if no item has the chosen title.
                    val t = { time: String ->
                        items.filter { item ->
                            item.title == vo.selectedType
                        }
                    }

                    val targetItems = run {
                        t(vo.selectedType!!)
                    }

                    targetItems[0].companies_data.forEach {
                        if (it.x == null || vo.selectedMin == null) {
                            vo.selectedCompanyCode.addAll(it.company_codes)
                        } else {
                            if (vo.selectedMin!!.toFloat() <= it.x!!.toFloat() && vo.selectedMax!!.toFloat() >= it.x!!.toFloat()) {
                                vo.selectedCompanyCode.addAll(it.company_codes)
                            }
                        }
                    }
                }

                // The header is marked selected and both rows are rebound, so the header shows its
                // summary and the button switches to its update label.
                list[position - 1].isSelected = true
                notifyItemChanged(position)
                notifyItemChanged(position - 1)
                onItemsSelectsChanged?.invoke()
                // Clearing focus ends editing of the weight field once the selection is applied.
                itemView.weightEditText.clearFocus()
            }
        }
    }

    /**
     * Any view type other than a header or an item gets a section row.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val inflater = layoutInflater
        val holder: RecyclerView.ViewHolder
        if (viewType == QuotaVO.ITEM_EXPAND_HEADER) {
            val view = inflater.inflate(R.layout.item_data_quotasetter_quota_expandheader, parent, false)
            holder = ExpandHeaderViewHolder(view)
        } else if (viewType == QuotaVO.ITEM) {
            val view = inflater.inflate(R.layout.item_data_quotasetter_quota, parent, false)
            holder = ItemViewHolder(view)
        } else { // section
            val view = inflater.inflate(R.layout.item_data_quotasetter_quota_section, parent, false)
            holder = SectionViewHolder(view)
        }

        return holder

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each VO's `type` doubles as its view type, which `onCreateViewHolder` switches on.
     */
    override fun getItemViewType(position: Int): Int {

        return list[position].type
    }

    /**
     * Dispatches on the holder's class. Each `bind` re-derives its own position from `list`.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuotaAdapter.ExpandHeaderViewHolder) {
            holder.bind(list[position])
        } else if (holder is QuotaAdapter.ItemViewHolder) {
            holder.bind(list[position])
        } else if (holder is QuotaAdapter.SectionViewHolder) {
            holder.bind(list[position])
        }
    }
}
