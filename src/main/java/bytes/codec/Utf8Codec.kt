/*
 * Measures how many UTF-16 chars come before a given code point in UTF-8 bytes, and rejects
 * malformed input and most control characters on the way; it also holds hex digit helpers.
 * utf8PrefixLength hands off to one forward scan. The scan decodes each code point in place,
 * checks it, and then either stops at the requested index or adds one or two to a running char
 * count. Hex values 0 to 15 map to lowercase characters, while decoding also accepts uppercase.
 * The byte string writer copies a range of its data array onto the end of a Buffer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes.codec

import okio.Buffer
import okio.ByteString

/**
 * Returns the UTF-16 char index of the code point at index [limit] in these UTF-8 bytes, or -1
 * if a malformed sequence or a control character other than '\n' and '\r' comes before it.
 */
fun ByteArray.utf8PrefixLength(limit: Int): Int = validUtf8PrefixLength(this, limit)

/**
 * Returns the shared array itself, so a write into it is seen by every other caller.
 */
val hexChars: CharArray get() = HEX_CHARS

/**
 * Each position equals its digit value: index 10 is 'a' and index 15 is 'f'.
 */
private val HEX_CHARS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    'a', 'b', 'c', 'd', 'e', 'f'
)

/** Writes [byteCount] bytes of this byte string, starting at [offset], to [buffer]. */
fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    // offset and byteCount index into the byte string's data array, and the bytes are appended to
    // buffer.
    buffer.write(data, offset, byteCount)
}

/** Считывает одну HEX-цифру в числовое значение. */
fun hexDigitValue(c: Char): Int = decodeHexDigit(c)

/** Преобразует HEX-символ в значение. */
private fun decodeHexDigit(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}

// Control characters other than '\n' and '\r', and the replacement character, are rejected.
private fun isInvalidCodePoint(codePoint: Int): Boolean =
    codePoint != '\n'.code && codePoint != '\r'.code && (codePoint in 0..31 || codePoint in 127..159) ||
        codePoint == 0xFFFD

// Walks the UTF-8 code points, counting UTF-16 chars, until code point [limit] is reached.
private fun validUtf8PrefixLength(bytes: ByteArray, limit: Int): Int {
    // Three counters move together: bytes in index, UTF-16 units in charCount, and decoded code
    // points in codePointCount. limit is compared before codePointCount is bumped, so the result
    // counts only what lies before code point limit. Example: for 'a' then 'é' (bytes 61 C3 A9)
    // and limit 1, 'a' adds 1, then the check for é finds 1 == 1 and returns 1.
    val length = bytes.size
    var index = 0
    var charCount = 0
    var codePointCount = 0

    while (index < length) {
        val b0 = bytes[index].toInt()

        // A non-negative signed byte is below 0x80, which makes it a one-byte ASCII code point.
        if (b0 >= 0) {
            // US-ASCII; the following ASCII bytes are taken in one go
            if (codePointCount++ == limit) return charCount
            if (isInvalidCodePoint(b0)) return -1
            charCount += if (b0 < 0x10000) 1 else 2
            index++
            while (index < length && bytes[index] >= 0) {
                val b = bytes[index++].toInt()
                if (codePointCount++ == limit) return charCount
                if (isInvalidCodePoint(b)) return -1
                charCount += if (b < 0x10000) 1 else 2
            }
        } else if (b0 shr 5 == -2) {
            // 2-byte sequence
            if (length <= index + 1) {
                // Each malformed case returns charCount when it sits exactly at code point limit,
                // because nothing before it was bad, and returns -1 otherwise. A two-byte lead as
                // the last byte is one such case.
                return if (codePointCount == limit) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            // Joins the payload bits of the lead and continuation bytes into one code point.
            val codePoint = b1 xor 0xf80 xor (b0 shl 6)
            // A result under 0x80 is an overlong form of an ASCII code point, so it counts as
            // malformed.
            if (codePoint < 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            if (codePointCount++ == limit) return charCount
            if (isInvalidCodePoint(codePoint)) return -1
            charCount += if (codePoint < 0x10000) 1 else 2
            index += 2
        } else if (b0 shr 4 == -2) {
            // 3-byte sequence
            if (length <= index + 2) {
                return if (codePointCount == limit) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            val codePoint = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
            // Below 0x800 the value would fit in two bytes, so a three-byte form is overlong.
            if (codePoint < 0x800) {
                return if (codePointCount == limit) charCount else -1
            }
            // Surrogate halves encoded on their own are refused, because they only occur as pairs
            // in UTF-16.
            if (codePoint in 0xd800..0xdfff) {
                return if (codePointCount == limit) charCount else -1
            }
            if (codePointCount++ == limit) return charCount
            if (isInvalidCodePoint(codePoint)) return -1
            charCount += if (codePoint < 0x10000) 1 else 2
            index += 3
        } else if (b0 shr 3 == -2) {
            // 4-byte sequence
            if (length <= index + 3) {
                return if (codePointCount == limit) charCount else -1
            }
            val b1 = bytes[index + 1].toInt()
            if ((b1 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            val b2 = bytes[index + 2].toInt()
            if ((b2 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            val b3 = bytes[index + 3].toInt()
            if ((b3 and 0xc0) != 0x80) {
                return if (codePointCount == limit) charCount else -1
            }
            val codePoint = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
            // Values above 0x10ffff lie outside the Unicode range.
            if (codePoint > 0x10ffff) {
                return if (codePointCount == limit) charCount else -1
            }
            if (codePoint in 0xd800..0xdfff) {
                return if (codePointCount == limit) charCount else -1
            }
            // Values below 0x10000 would fit in three bytes, so a four-byte form is overlong.
            if (codePoint < 0x10000) {
                return if (codePointCount == limit) charCount else -1
            }
            if (codePointCount++ == limit) return charCount
            if (isInvalidCodePoint(codePoint)) return -1
            // Code points from 0x10000 up need a surrogate pair, so U+1F600, for example, adds 2.
            charCount += if (codePoint < 0x10000) 1 else 2
            index += 4
        } else {
            // Reached by a continuation byte in lead position, or by a lead byte whose top five
            // bits are all set.
            return if (codePointCount == limit) charCount else -1
        }
    }
    // Reached only when limit lies past the last code point. The result is then the full UTF-16
    // length, e.g. 3 for 'a' followed by U+1F600.
    return charCount
}
