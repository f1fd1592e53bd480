/*
 * Stand-in for the iFlytek auto-update SDK (com.iflytek.autoupdate) IFlytekUpdate, written from
 * this app's callers. The vendor's update service is not available, so autoUpdate asks the URL
 * given by the application's <meta-data android:name="IFLYTEK_UPDATE_URL"> for the latest version
 * (JSON: versionCode, versionName, updateDetail, downloadUrl), compares it with the installed
 * versionCode and reports the result on the main thread. showUpdateInfo shows the update dialog,
 * whose confirm button opens the download URL.
 */
package com.iflytek.autoupdate

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class IFlytekUpdate private constructor(private val context: Context) {

    companion object {
        const val META_UPDATE_URL = "IFLYTEK_UPDATE_URL"
        const val ERROR_NO_URL = 1
        const val ERROR_NETWORK = 2

        private var instance: IFlytekUpdate? = null

        fun getInstance(context: Context?): IFlytekUpdate =
                instance ?: IFlytekUpdate(context!!.applicationContext).also { instance = it }
    }

    private val parameters = HashMap<String, String>()

    fun setParameter(key: String, value: String) {
        parameters[key] = value
    }

    fun autoUpdate(context: Context?, listener: IFlytekUpdateListener) {
        val main = Handler(Looper.getMainLooper())
        val url = updateUrl()
        if (url == null) {
            main.post { listener.onResult(ERROR_NO_URL, null) }
            return
        }
        Thread {
            val info = try {
                fetch(url)
            } catch (e: Exception) {
                null
            }
            main.post { listener.onResult(if (info != null) 0 else ERROR_NETWORK, info) }
        }.start()
    }

    fun showUpdateInfo(context: Context?, info: UpdateInfo) {
        if (context == null || info.updateType == UpdateType.NoNeed) return
        AlertDialog.Builder(context)
                .setTitle("发现新版本 ${info.updateVersion}")
                .setMessage(info.updateDetail)
                .setPositiveButton("立即更新") { _, _ ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                .setNegativeButton("以后再说", null)
                .show()
    }

    private fun updateUrl(): String? {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData?.getString(META_UPDATE_URL)
    }

    private fun fetch(url: String): UpdateInfo? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val latest = json.getInt("versionCode")
            @Suppress("DEPRECATION")
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            return UpdateInfo(
                    if (latest > installed) UpdateType.Normal else UpdateType.NoNeed,
                    latest,
                    json.optString("versionName"),
                    json.optString("updateDetail"),
                    json.optString("downloadUrl"))
        } finally {
            connection.disconnect()
        }
    }
}
