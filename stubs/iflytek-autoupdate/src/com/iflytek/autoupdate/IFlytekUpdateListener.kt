/*
 * Stand-in for the iFlytek auto-update SDK (com.iflytek.autoupdate) IFlytekUpdateListener, written
 * from this app's callers: errorCode 0 with the result, or a non-zero code and no result.
 */
package com.iflytek.autoupdate

interface IFlytekUpdateListener {
    fun onResult(errorCode: Int, result: UpdateInfo?)
}
