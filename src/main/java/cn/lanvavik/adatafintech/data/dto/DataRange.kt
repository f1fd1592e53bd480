/*
 * Pairs a start date and an end date, both kept as plain strings.
 */
package cn.lanvavik.adatafintech.data.dto

data class DataRange(var start_date: String, var end_date: String)
