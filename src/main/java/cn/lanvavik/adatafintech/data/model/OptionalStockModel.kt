/*
 * Thin wrappers over optionalStockApi that add, remove or list optional stocks, each returning the
 * unwrapped OptionalStock list.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.data.dto.OptionalStock
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap

import rx.Observable

object OptionalStockModel {
    fun add(codes: Array<String>): Observable<List<OptionalStock>> {
        return NetworkService.optionalStockApi.addOptionalStocks(codes = codes).unwrap()
    }

    /**
     * Unlike add, which takes an Array, remove takes codes as a single String.
     */
    fun remove(codes: String): Observable<List<OptionalStock>> {
        return NetworkService.optionalStockApi.removeOptionalStocks(codes = codes).unwrap()
    }

    fun list(): Observable<List<OptionalStock>> {
        return NetworkService.optionalStockApi.listOptionalStocks().unwrap()
    }
}
