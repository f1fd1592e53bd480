/*
 * Hosts a ModuleCustomFragment as its only content.
 */
package cn.lanvavik.adatafintech.ui.main.data.modulecustom

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 * 模块定制 Activity
 */
class ModuleCustomActivity: LiveneeqSingleFragmentActivity<ModuleCustomFragment>() {

    override val fragmentClass: Class<ModuleCustomFragment> = ModuleCustomFragment::class.java

    /**
     * The launching intent's extras are read on first access and may be null.
     */
    override val fragmentArguments: Bundle? by lazy { intent.extras }
}
