/*
 * Event naming a company by id; type defaults to "Add".
 */
package cn.lanvavik.adatafintech.event

data class StarStockEvent(val companyId: String, val type: String = "Add")
