/*
 * Username rules and random name parts, each check testing one rule.
 */
package com.evratix.common.utils

import java.util.Random

/**
 * Counting bytes makes a CJK character weigh three: "ab" is 2 bytes, and two Chinese characters
 * are 6. isUsername needs at least one character, and isUsernameNoNumberStart is false for an
 * empty name.
 */
object RegexUtils {
    private const val LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private const val DIGITS = "0123456789"
    private val random = Random()

    /**
     * The name's length in UTF-8 bytes lies within [minBytes, maxBytes].
     */
    @JvmStatic
    fun isUsernameLength(username: String, minBytes: Int, maxBytes: Int): Boolean =
            username.toByteArray(Charsets.UTF_8).size in minBytes..maxBytes

    /**
     * True when the name starts with a digit.
     */
    @JvmStatic
    fun isUsernameNoNumberStart(username: String): Boolean = username.isNotEmpty() && username[0].isDigit()

    /**
     * Letters, digits, underscores and Chinese characters only.
     */
    @JvmStatic
    fun isUsername(username: String): Boolean = username.matches(Regex("[a-zA-Z0-9_\\u4e00-\\u9fa5]+"))

    /**
     * A random name part of the given length: letters and digits, or digits only.
     */
    @JvmStatic
    fun getRandomUserName(length: Int, withLetters: Boolean): String {
        // The pool has 62 characters with letters and 10 without. Picks may repeat, and a length
        // of 0 or less gives an empty result.
        val chars = if (withLetters) LETTERS + DIGITS else DIGITS
        return (1..length).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }
}
