/*
 * Empty message body: an IMBody carrying no fields at all.
 */
package cn.lanvavik.adatafintech.data.dto.message

class NoBody : IMBody
