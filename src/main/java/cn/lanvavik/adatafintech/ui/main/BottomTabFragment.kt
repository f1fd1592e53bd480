/*
 * Builds a bottom tab bar from the children of its inflated layout and reports tab changes and
 * double taps to the host activity. The host must implement TabListener. Each tab is a
 * RelativeLayout holding a two-child LinearLayout (the tab content) at index 0 and a BadgeView at
 * index 1. A custom touch listener selects a tab on release only if the finger stayed within it.
 * The selected index is kept in position and survives recreation through the saved instance state.
 */
package cn.lanvavik.adatafintech.ui.main

import android.app.Activity
import android.app.Fragment
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.widget.BadgeView

import kotlin.properties.Delegates

class BottomTabFragment : Fragment() {
    /**
     * This is the index of the selected tab, and it is also used to index tabs and badges.
     */
    var position: Int = 0
    var badges: ArrayList<BadgeView> by Delegates.notNull()
    private var tabs: ArrayList<ViewGroup> by Delegates.notNull()
    private var tabListener: TabListener? = null

    interface TabListener {
        fun onTabChange(position: Int) {

        }

        fun onTabDoubleClick(position: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            position = it.getInt("tabNowPosition")
        }

        // Both lists are created here before onCreateView fills them. The notNull delegates throw
        // if the lists are read earlier.
        badges = arrayListOf()
        tabs = arrayListOf()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.let {
            it.putInt("tabNowPosition", position)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_tab, container, false) as ViewGroup

        setupTabs(view)

        return view
    }

    private fun setupTabs(parentView: ViewGroup) {
        for (i in 0..parentView.childCount - 1) {
            tabs.add(parentView.getChildAt(i) as ViewGroup)
        }

        // If a tab's content lacks exactly two children, the loop stops, and later tabs get no
        // badge entry and no touch handling.
        for (j in 0..tabs.size - 1) {
            val rl = tabs[j] as RelativeLayout
            val tab = rl.getChildAt(0)
            badges.add(rl.getChildAt(1) as BadgeView)
            badges[j].visibility = View.INVISIBLE
            if (tab is LinearLayout) {
                if (tab.childCount != 2) {
                    break
                }

                rl.isClickable = true
                rl.tag = j
                // The listener returns true for every event, so it consumes the whole gesture in
                // place of a normal click.
                rl.setOnTouchListener(object : View.OnTouchListener {
                    var down = false
                    var oldDownTime = 0L
                    var oldDownPosition = 0
                    var rect = Rect()


                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                val nowP = rl.tag as Int
                                // A press on an unselected tab records its bounds, in parent
                                // coordinates, to check moves against. A press on the selected tab
                                // is used only for double-tap detection.
                                if (nowP != position) {
                                    rect = Rect(v.left, v.top, v.right, v.bottom)
                                    down = true
                                } else if (oldDownPosition.equals(nowP)) {
                                    val nowDownTime = System.currentTimeMillis()
                                    // Two presses on the already selected tab less than 500 ms
                                    // apart fire onTabDoubleClick. oldDownTime is updated only by
                                    // presses on the selected tab.
                                    if (nowDownTime - oldDownTime < 500) {
                                        tabListener?.let {
                                            it.onTabDoubleClick(position)
                                        }
                                    }
                                    oldDownTime = nowDownTime
                                }
                                oldDownPosition = rl.tag as Int
                            }

                            MotionEvent.ACTION_UP -> {
                                if (down) {
                                    val pos = rl.tag as Int
                                    setSelected(pos)
                                }
                            }

                            MotionEvent.ACTION_MOVE -> {
                                if (down) {
                                    // Moving outside the recorded bounds cancels the pending
                                    // selection, so releasing elsewhere does nothing.
                                    if (!rect.contains((v.left + event.x).toInt(), (v.top + event.y).toInt())) {
                                        down = false
                                    }
                                }
                            }

                            MotionEvent.ACTION_CANCEL -> down = false

                            MotionEvent.ACTION_OUTSIDE -> down = false
                        }

                        return true
                    }
                })
            }
        }

        // The restored or default tab is marked selected without notifying the listener.
        val group = tabs[position]
        setTabSelected(group, true)
    }

    fun setSelected(p: Int) {
        // Choosing the tab that is already selected does nothing and sends no callback.
        if (p != position) {
            val group = tabs[p]
            setTabSelected(group, true)
            val oldGroup = tabs[position]
            setTabSelected(oldGroup, false)
            position = p
            tabListener?.let {
                it.onTabChange(position)
            }
        }
    }

    private fun setTabSelected(view: ViewGroup, selected: Boolean) {
        view.isSelected = selected
        val tabContent = view.getChildAt(0) as LinearLayout
        // The container and both of its content children are flagged, so selected-state drawables
        // and colours switch together.
        tabContent.getChildAt(0).isSelected = selected
        tabContent.getChildAt(1).isSelected = selected
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // An activity that does not implement TabListener is rejected with a ClassCastException
        // when the fragment attaches.
        if (activity is TabListener) {
            this.tabListener = activity
        } else {
            throw ClassCastException(activity.toString()
                    + " must implement TabListener")
        }
    }
}
