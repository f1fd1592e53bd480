/*
 * Stand-in for the iFlytek auto-update SDK (com.iflytek.autoupdate) UpdateInfo, written from this
 * app's callers: the latest version the update server reports and how it compares.
 */
package com.iflytek.autoupdate

class UpdateInfo(
        val updateType: UpdateType,
        val updateVersionCode: Int,
        val updateVersion: String,
        val updateDetail: String,
        val downloadUrl: String
)
