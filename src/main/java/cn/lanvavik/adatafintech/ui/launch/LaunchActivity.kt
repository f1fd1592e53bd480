/*
 * Shows the launch screen while startup work runs in order: the hybrid resource check comes first,
 * and only once it reports done does the token check start. Whatever the token result, the screen
 * stays up for at least delayTime milliseconds, counted from the start of the token check. It then
 * opens the main screen on success or the account screen on failure, and finishes itself.
 */
package cn.lanvavik.adatafintech.ui.launch

import android.os.Bundle

import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAccount
import cn.lanvavik.adatafintech.ui.gotoMain
import cn.lanvavik.adatafintech.ui.mine.account.TokenPresenter
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.schedulers.Schedulers

/**
 * 引导页面
 */
class LaunchActivity : LiveneeqActivity(), TokenPresenter.ViewInterface, LaunchPresenter.ViewInterface {
    /**
     * These bracket the token check, and their difference decides how much of the minimum display
     * time is left.
     */
    var startTime = 0L
    var endTime = 0L
    val launchPresenter = LaunchPresenter(this)
    val tokenPresenter = TokenPresenter(this)
    val delayTime = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchPresenter.checkHybridUpdate(this.cacheDir)
    }

    override fun onCheckHybridUpdateDone() {
        checkToken()
    }

    override fun showTips(msg: String) {

    }

    private fun checkToken() {
        startTime = System.currentTimeMillis()
        tokenPresenter.checkToken()
    }

    override fun onTokenSucc() {
        endTime = System.currentTimeMillis()
        val interval = endTime - startTime
        // For example, a check that took 300 ms waits another 700 ms, while one that took 1200 ms
        // moves on at once.
        if (interval < delayTime) {
            Observable.timer(delayTime - interval, TimeUnit.MILLISECONDS, Schedulers.io()).onUI().bindLifecycle(this).subscribe {
                nextStep()
            }
        } else {
            nextStep()
        }
    }

    override fun onTokenFail() {
        endTime = System.currentTimeMillis()
        val interval = endTime - startTime
        if (interval < delayTime) {
            Observable.timer(delayTime - interval, TimeUnit.MILLISECONDS, Schedulers.io()).onUI().bindLifecycle(this).subscribe {
                needLogin()
            }
        } else {
            needLogin()
        }
    }

    private fun nextStep() {
        // The login event goes out before the main screen opens, and finish keeps the launch
        // screen off the back stack.
        UserEvent.sendLoginEvent()
        gotoMain(this)
        this.finish()
    }

    private fun needLogin() {
        gotoAccount(this)
        this.finish()
    }
}
