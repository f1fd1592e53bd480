/*
 * Message body holding a single plain text string, as an IMBody.
 */
package cn.lanvavik.adatafintech.data.dto.message

data class TextBody(
    var text: String
) : IMBody
