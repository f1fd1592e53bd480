/*
 * Shows titled groups of images: a row of title buttons chooses a group, and a ViewPager pages
 * through that group's image URLs with an "n/total" counter. setTitleAndImages loads the data and
 * builds the buttons, and setCurrentPage switches groups. Switching a group refreshes the pager's
 * adapter, resets it to the first image and highlights the chosen title. The pager's height is
 * always width divided by AppConfig.IMAGE_ASPECT_RATIO and is set after layout, because the width
 * is unknown before then.
 */
package cn.lanvavik.adatafintech.ui.videoplay.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.widget.scrollable.ScrollableRelativeLayout

import com.squareup.picasso.Picasso

import kotlin.properties.Delegates

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick

class PPTView : ScrollableRelativeLayout {
    /**
     * Every constructor ends in onInit, which runs after the property initializers, so
     * mTitleImages already exists when the pager is set up.
     */
    constructor(context: Context) : super(context) {
        onInit(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onInit(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onInit(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        onInit(context)
    }

    /**
     * Each pair is a menu title and the image URLs for that title. mCurrentPage indexes this list,
     * not the pager.
     */
    private val mTitleImages = arrayListOf<Pair<String,List<String>>>()

    /**
     * These notNull delegates throw if they are read before onInit assigns them.
     */
    private var mPager by Delegates.notNull<ViewPager>()

    private var mCurrentPage = 0

    private var mTvPage by Delegates.notNull<TextView>()

    private var mLayoutMenu by Delegates.notNull<ViewGroup>()

    fun onInit(context: Context) {
        inflate(context, R.layout.view_ppt, this)
        mPager = findViewById(R.id.view_ppt_pager) as ViewPager
        mTvPage = findViewById(R.id.view_ppt_tv_page) as TextView
        mLayoutMenu = findViewById(R.id.view_ppt_layout_menu) as ViewGroup
        initView()
    }

    private fun initView() {
        mPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                return obj == view
            }

            // The count follows the selected group and is 0 when no data has been set.
            override fun getCount(): Int = getCurrentTitleImages()?.second?.count() ?: 0

            // POSITION_NONE makes each notifyDataSetChanged destroy and rebuild every page,
            // because switching groups replaces every URL.
            override fun getItemPosition(obj: Any?): Int = PagerAdapter.POSITION_NONE

            override fun instantiateItem(container: ViewGroup, position: Int): Any? {

                val imgurl = getCurrentTitleImages()!!.second[position]
                val iv = ImageView(context)
                iv.scaleType = ImageView.ScaleType.FIT_CENTER
                Picasso.with(context).load(imgurl).into(iv)
                val width = mPager.width
                // With a width of 1080 and a ratio of 2.0, each image gets a height of 540.
                val height = (width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
                container.addView(iv, RelativeLayout.LayoutParams(width, height))
                return iv
            }

            override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
                // Only the views that instantiateItem added are removed.
                if (container != null && obj != null && obj is View) {
                    container.removeView(obj)
                }
            }
        }
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The counter is 1-based: position 2 of 5 images shows "3/5".
                mTvPage.text = "${position + 1}/${getCurrentTitleImages()?.second?.size ?: 0}"
            }


            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // This runs once, after the first layout gives the pager a width, and then removes itself
        // so later layout passes don't reset the height.
        mPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val width = mPager.width
                val height = (width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
                mPager.layoutParams.height = height

                mPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * This returns null when there is no data. Otherwise mCurrentPage must be a valid index, or
     * the lookup throws.
     */
    private fun getCurrentTitleImages() =
            if (mTitleImages.isEmpty()) null else mTitleImages[mCurrentPage]

    /**
     * Steps run in order: replace the data, rebuild the title buttons, wire each button to select
     * its own index, then select the first group.
     */
    fun setTitleAndImages(datas: List<Pair<String,List<String>>>) {
        mTitleImages.clear()
        mTitleImages.addAll(datas)
        mLayoutMenu.removeAllViews()
        mTitleImages.forEachIndexed { i, pair ->
            val itemView = inflate(context, R.layout.view_ppt_menu, null)
            mLayoutMenu.addView(itemView)
            val tvTitle = itemView.findViewById(R.id.view_ppt_menu_tv_title) as TextView
            tvTitle.text=pair.first
            tvTitle.onClick{
                setCurrentPage(i)
            }
        }
        setCurrentPage(0)
    }

    fun setCurrentPage(page: Int) {
        mCurrentPage = page
        // The counter is set here because setCurrentItem(0) may not call onPageSelected when the
        // pager is already on item 0.
        mTvPage.text = "1/${getCurrentTitleImages()?.second?.size ?: 0}"
        mPager.adapter.notifyDataSetChanged()
        mPager.setCurrentItem(0)
        mPager.adapter.notifyDataSetChanged()

        // The range includes childCount, where getChildAt returns null, so the null check skips
        // that index. The cast expects each menu item's root to be a TextView.
        for (i in 0..(mLayoutMenu.childCount)) {
            val view = mLayoutMenu.getChildAt(i)
            if(view != null){
                val tvTitle = view as TextView
                if(i==mCurrentPage){
                    tvTitle.backgroundResource = R.drawable.bg_radius_edge_blue
                }
                else{
                    tvTitle.backgroundResource = R.drawable.bg_radius_edge_grey
                }
            }
        }
    }

    /**
     * Until layout gives a width, this retries every 100 ms.
     */
    fun notifyDataSetChanged(){
        val width = mPager.width
        if(width > 0) {
            val height = (width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
            mPager.layoutParams.height = height
        }
        else{
            // Not laid out yet, so the width is unknown; try again shortly.
            postDelayed({
                notifyDataSetChanged()
            },100)
        }
        // The adapter is notified at once, even if the height is still waiting on a retry.
        mPager.adapter.notifyDataSetChanged()
    }
}
