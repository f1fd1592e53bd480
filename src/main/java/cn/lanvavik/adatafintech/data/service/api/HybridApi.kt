/*
 * Fetches the latest webview version record, decoded straight into VersionWrapper rather than
 * inside ResponseWrapper.
 */
package cn.lanvavik.adatafintech.data.service.api

import retrofit2.http.GET

import rx.Observable

interface HybridApi {

    @GET("app_webviews/latest")
    fun checkUpdate(): Observable<VersionWrapper>
}
