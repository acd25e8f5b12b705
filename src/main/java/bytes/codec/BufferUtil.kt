@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes.codec

import okio.Buffer
import okio.Options
import okio.Segment
import okio.asUtf8ToByteArray

// Internal utilities for buffer operations

// Hex digit characters as UTF-8 bytes
private val HEX_DIGITS = "0123456789abcdef".asUtf8ToByteArray()

internal val hexDigits: ByteArray get() = HEX_DIGITS

/** Reads the line that ends at [newline] and consumes its "\n" or "\r\n" terminator. */
internal fun Buffer.readUtf8Line(newline: Long): String {
    // A '\r' can only sit before the '\n' when the line has at least one byte; at 0 the line is
    // empty.
    if (newline > 0L) {
        val lastIndex = newline - 1L
        // For "\r\n" the '\r' is left out of the result and both bytes are skipped, e.g. "ab\r\n"
        // with newline 3 gives "ab".
        if (get(lastIndex) == '\r'.code.toByte()) {
            val result = readUtf8(lastIndex)
            skip(2L)
            return result
        }
    }
    // Bare "\n" terminator: only that one byte is skipped.
    val result = readUtf8(newline)
    skip(1L)
    return result
}

/**
 * Matches the start of this buffer against the trie of [options] and returns the index of the
 * matched option, -1 if none matches, or -2 if [selectTruncated] is set and the buffer ends
 * before a match is decided.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer decides nothing: truncated if asked for, otherwise no match.
    val head = this.head ?: return if (selectTruncated) -2 else -1
    var segment: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var result = -1
    var triePos = 0

    navigateTrie@ while (true) {
        // Each node starts with a run length (negative means a scan of that many bytes, positive a
        // select among that many bytes) and the option that ends here (-1 for none).
        val prefixCount = trie[triePos++]
        val optionEndingHere = trie[triePos++]
        if (optionEndingHere != -1) {
            result = optionEndingHere
        }

        // Data ran out exactly at a node boundary.
        if (segment == null) break

        val nextStep: Int
        if (prefixCount < 0) {
            // Scan: every byte of the run has to match
            val trieLimit = triePos + prefixCount * -1
            while (true) {
                val b = data[pos++].toInt() and 0xff
                if (b != trie[triePos++]) return result
                val scanComplete = (triePos == trieLimit)

                if (pos == limit) {
                    // Moves on to the next segment; coming back around to head ends the walk.
                    segment = segment!!.next!!
                    pos = segment.pos
                    data = segment.data
                    limit = segment.limit
                    if (segment === head) {
                        // Data ended in the middle of a scan run, so no match is decided.
                        if (!scanComplete) break@navigateTrie
                        segment = null
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Select: one byte picks one of the branches
            val b = data[pos++].toInt() and 0xff
            val trieLimit = triePos + prefixCount
            while (true) {
                if (triePos == trieLimit) {
                    return result
                }
                if (b == trie[triePos]) {
                    // Each select node's branch targets sit prefixCount entries after its byte
                    // list.
                    nextStep = trie[triePos + prefixCount]

                    if (pos == limit) {
                        segment = segment!!.next!!
                        pos = segment.pos
                        data = segment.data
                        limit = segment.limit
                        if (segment === head) {
                            segment = null
                        }
                    }
                    break
                }
                triePos++
            }
        }

        // A non-negative step is a matched option index; a negative one is the negated trie
        // position of the next node.
        if (nextStep >= 0) return nextStep
        triePos = -nextStep
    }

    // Reached only when the data ends before a match is decided.
    return if (selectTruncated) -2 else result
}
