/*
 * Adds an Authorization header carrying UserModel's token and a User-Agent header from the
 * http.agent system property to every request passing through OkHttp, then continues the chain
 * with that request.
 */
package cn.lanvavik.adatafintech.data.interceptor

import cn.lanvavik.adatafintech.data.model.UserModel
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Header拦截器
 */
class HeaderInterceptor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? {
        val request = chain.request()
        val newRequest = request.newBuilder()
                .addHeader("Authorization", "Token token="+ UserModel.getToken())
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .build()
        return chain.proceed(newRequest)
    }
}
