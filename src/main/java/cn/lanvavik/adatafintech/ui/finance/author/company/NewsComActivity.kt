/*
 * Hosts a single NewsComFragment and passes the launching intent's extras to it as arguments, read
 * lazily on first access.
 */
package cn.lanvavik.adatafintech.ui.finance.author.company

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class NewsComActivity:LiveneeqSingleFragmentActivity<NewsComFragment>(){
    override val fragmentClass: Class<NewsComFragment>
        get() = NewsComFragment::class.java
    override val fragmentArguments: Bundle? by lazy {
       intent.extras
    }
}
