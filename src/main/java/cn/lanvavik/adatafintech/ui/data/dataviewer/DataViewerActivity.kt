/*
 * Hosts a DataViewerFragment, hands it the launching intent's extras, and lets it decide on back
 * presses.
 */
package cn.lanvavik.adatafintech.ui.data.dataviewer

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class DataViewerActivity : LiveneeqSingleFragmentActivity<DataViewerFragment>() {
  override val fragmentClass: Class<DataViewerFragment> = DataViewerFragment::class.java

  override val fragmentArguments: Bundle? by lazy { intent.extras }

  override fun onBackPressed() {
    val f = fragment
    if (f != null) {
      // Default back handling runs only when the fragment returns true, or when no fragment
      // exists.
      if (f.onBackPressed()) super.onBackPressed()
    } else super.onBackPressed()
  }
}
