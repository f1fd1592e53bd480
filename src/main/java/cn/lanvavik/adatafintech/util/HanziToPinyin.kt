package cn.lanvavik.adatafintech.util

import android.icu.text.Transliterator
import android.os.Build

object HanziToPinyin {

    private val transliterator by lazy {
        Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower")
    }

    /**
     * Lower-case pinyin without tones or spaces, e.g. "张三" gives "zhangsan". Before Android 7.0
     * there is no ICU transliterator, and the text is only lower-cased.
     */
    fun getPinYin(text: String): String {
        val latin = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            transliterator.transliterate(text)
        } else {
            text.toLowerCase()
        }
        return latin.replace(" ", "")
    }
}
