/*
 * Holds a nullable float x together with a mutable list of company code strings.
 */
package cn.lanvavik.adatafintech.data.dto

data class CompanyData(var x: Float?,
                       var company_codes: ArrayList<String>)
{
}
