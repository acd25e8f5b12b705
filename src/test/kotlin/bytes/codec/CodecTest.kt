/*
 * Tests byte-level helpers over okio buffers: line reading, choosing one of several byte prefixes
 * with Options, finding the segment that holds a byte position, binary search, UTF-16 lengths of
 * UTF-8 text, and hex digits. The Suppress line lets the test call members that are not visible
 * outside their module, such as readUtf8Line, selectPrefix and SegmentedByteString.segment. Each
 * test builds its own Buffer, so no state is shared.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes.codec

import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import okio.Options
import okio.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CodecTest {
    @Test
    fun linesAreReadWithEitherTerminator() {
        val buffer = Buffer().writeUtf8("ab\r\ncd\n\n")
        // Reading up to the newline drops and consumes the terminator, "\r\n" here; the buffer is
        // then "cd\n\n", so the next newline is at index 2.
        assertEquals("ab", buffer.readUtf8Line(buffer.indexOf('\n'.code.toByte())))
        assertEquals("cd", buffer.readUtf8Line(buffer.indexOf('\n'.code.toByte())))
        // The last "\n" sits at index 0 and yields an empty line, leaving the buffer empty.
        assertEquals("", buffer.readUtf8Line(0))
        assertEquals(0L, buffer.size)
    }

    @Test
    fun prefixesAreSelectedThroughTheTrie() {
        val options = Options.of("abc".encodeUtf8(), "abd".encodeUtf8(), "x".encodeUtf8())
        // "abd" matches option 1 and the trailing "z" is left unread.
        assertEquals(1, Buffer().writeUtf8("abdz").selectPrefix(options))
        assertEquals(2, Buffer().writeUtf8("x").selectPrefix(options))
        assertEquals(-1, Buffer().writeUtf8("q").selectPrefix(options))
        // "ab" starts two options but ends early, giving -1 by default and -2 when truncated input
        // is asked for; an empty buffer counts as truncated too.
        assertEquals(-1, Buffer().writeUtf8("ab").selectPrefix(options))
        assertEquals(-2, Buffer().writeUtf8("ab").selectPrefix(options, selectTruncated = true))
        assertEquals(-2, Buffer().selectPrefix(options, selectTruncated = true))
        // a prefix that runs over a segment boundary
        val split = Buffer().writeUtf8("a".repeat(8191)).writeUtf8("abd")
        split.skip(8191)
        assertEquals(1, split.selectPrefix(options))
    }

    @Test
    fun segmentsAreFoundByPosition() {
        val buffer = Buffer().writeUtf8("a".repeat(8192)).writeUtf8("b".repeat(10))
        val snapshot = buffer.snapshot() as SegmentedByteString
        // Positions 0 to 8191 fill segment 0, so position 8192 is the first byte of segment 1.
        assertEquals(0, snapshot.segment(0))
        assertEquals(0, snapshot.segment(8191))
        assertEquals(1, snapshot.segment(8192))
        // A found value gives its index; 4 is missing and would go at index 2, which gives -(2)-1
        // = -3.
        assertEquals(2, intArrayOf(1, 3, 5, 7).binarySearch(5, 0, 4))
        assertEquals(-3, intArrayOf(1, 3, 5, 7).binarySearch(4, 0, 4))
    }

    @Test
    fun utf8AndHexHelpers() {
        val text = "aé😀b".toByteArray()
        // The result counts UTF-16 chars for the first n code points. a and é take 1 char each and
        // 😀 takes 2, so 2 code points give 2 and 3 give 4; asking for 10 stops at the end with 5.
        assertEquals(2, text.utf8PrefixLength(2))
        assertEquals(4, text.utf8PrefixLength(3))
        assertEquals(5, text.utf8PrefixLength(10))
        // A control character or a malformed sequence gives -1.
        assertEquals(-1, "a\u0001b".toByteArray().utf8PrefixLength(3))
        assertEquals(-1, byteArrayOf(0xC3.toByte(), 0x28).utf8PrefixLength(2))

        val buffer = Buffer()
        "hello".encodeUtf8().commonWrite(buffer, 1, 3)
        assertEquals("ell", buffer.readUtf8())
        // Digits and both letter cases are read; any other character throws
        // IllegalArgumentException.
        assertEquals(listOf(0, 10, 15), listOf('0', 'a', 'F').map(::hexDigitValue))
        assertThrows(IllegalArgumentException::class.java) { hexDigitValue('g') }
        assertEquals("0123456789abcdef", String(hexDigits))
        assertEquals("0123456789abcdef", String(hexChars))
    }
}
