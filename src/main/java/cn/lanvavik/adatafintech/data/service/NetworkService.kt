/*
 * Builds one shared Retrofit client whose base URL depends on the dev flag, and exposes one
 * generated proxy per API interface as companion fields. Responses are parsed with the shared
 * Gson, returned as RxJava observables, and sent through the shared OkHttp client.
 */
package cn.lanvavik.adatafintech.data.service

import cn.lanvavik.adatafintech.data.DataLayer
import cn.lanvavik.adatafintech.data.service.api.DataApi
import cn.lanvavik.adatafintech.data.service.api.FinanceApi
import cn.lanvavik.adatafintech.data.service.api.HybridApi
import cn.lanvavik.adatafintech.data.service.api.MessageApi
import cn.lanvavik.adatafintech.data.service.api.OptionalStockApi
import cn.lanvavik.adatafintech.data.service.api.RoadshowApi
import cn.lanvavik.adatafintech.data.service.api.SearchApi
import cn.lanvavik.adatafintech.data.service.api.SquareApi
import cn.lanvavik.adatafintech.data.service.api.UsersApi
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NetworkService {

    companion object {
        /**
         * Relative endpoint paths in the API interfaces resolve against this base, which ends in a
         * slash as Retrofit requires.
         */
        private val API_HOST_URL: String = if (DataLayer.isDev()) "https://api.dev.fintech-app.example/api/v1/" else "https://api.fintech-app.example/api/v1/"
        /**
         * Built once, when the companion object is first used; every API field below depends on
         * it, so it must stay declared before them.
         */
        private val restAdapter: Retrofit = Retrofit.Builder()
                .baseUrl(API_HOST_URL)
                .addConverterFactory(GsonConverterFactory.create(DataLayer.gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(DataLayer.okHttpClient)
                .build()

        val usersApi: UsersApi = restAdapter.create(UsersApi::class.java)
        val roadshowApi: RoadshowApi = restAdapter.create(RoadshowApi::class.java)
        val dataApi: DataApi = restAdapter.create(DataApi::class.java)
        val messageApi: MessageApi = restAdapter.create(MessageApi::class.java)
        val optionalStockApi: OptionalStockApi = restAdapter.create(OptionalStockApi::class.java)
        val squareApi: SquareApi = restAdapter.create(SquareApi::class.java)
        val financeApi: FinanceApi = restAdapter.create(FinanceApi::class.java)
        val searchApi: SearchApi = restAdapter.create(SearchApi::class.java)
        val hybridApi: HybridApi = restAdapter.create(HybridApi::class.java)

        /**
         * Renamed for the JVM because the property's own getter already takes the name
         * getMessageApi.
         */
        @JvmName("messageApiOf") fun getMessageApi() = messageApi
    }
}
