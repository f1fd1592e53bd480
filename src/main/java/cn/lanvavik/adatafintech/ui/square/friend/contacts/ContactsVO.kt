/*
 * Holds one contact row with its pinyin, derives an uppercase index letter from that pinyin, and
 * orders rows by pinyin.
 */
package cn.lanvavik.adatafintech.ui.square.friend.contacts

class ContactsVO(
        var name: String,
        var phone: String,
        var isRegistered: Boolean,
        var pinyin: String,
        var firstChar: Char = '#'
) : Comparable<ContactsVO> {
    @JvmName("firstCharOf") fun getFirstChar() = firstChar
    @JvmName("registered") fun isRegistered() = isRegistered

    /**
     * A pinyin that starts with A–Z or a–z gives that letter uppercased, so "zhang" gives 'Z'. Any
     * other first character gives '#'. An empty pinyin keeps the constructor value.
     */
    init {
        if (!pinyin.isNullOrEmpty()) {
            val firstChar = pinyin.substring(0, 1)
            if (firstChar.matches(Regex("[A-Za-z]"))) {
                this.firstChar = pinyin.toUpperCase()[0]
            } else {
                this.firstChar = '#'
            }
        }
    }

    override fun compareTo(other: ContactsVO): Int {
        return pinyin.compareTo(other.pinyin)
    }
}
