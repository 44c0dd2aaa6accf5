/*
 * Builds an InputFilter that drops an edit when its text is a substring of the reserved list, such
 * as a typed "/" or space, by returning ""; null keeps the text.
 */
@file:JvmName("GlobalExtensions")
package it.fenbezo.extensions

import android.text.InputFilter
import android.text.Spanned

fun createInputFilter() : InputFilter {
    return object : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return if (source != null && "\\ / : ? ; < > | * \" ".contains("$source"))
                ""
            else
                null
        }
    }
}
