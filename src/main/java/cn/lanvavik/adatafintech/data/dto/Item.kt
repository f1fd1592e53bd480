/*
 * Groups a list of CompanyData entries under one title.
 */
package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

data class Item(var title: String, var companies_data: ArrayList<CompanyData>)
