/*
 * Writes protobuf wire data by hand with CodedOutputStream and checks how DeviceInfo and Note
 * handle it. They should parse it, serialize it back byte for byte, skip unknown fields and refuse
 * truncated input. device fills fields 1 to 13 in number order, with field 13 repeated as two
 * embedded Note messages, which is what lets the round trip match exactly.
 */
package com.syvania.core.proto

import com.google.protobuf.CodedOutputStream
import com.google.protobuf.InvalidProtocolBufferException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayOutputStream

class MessagesTest {
    private fun bytes(write: CodedOutputStream.() -> Unit): ByteArray {
        val out = ByteArrayOutputStream()
        // flush writes out CodedOutputStream's internal buffer; without it the output could come
        // up short.
        CodedOutputStream.newInstance(out).apply(write).flush()
        return out.toByteArray()
    }

    private val note = bytes { writeString(1, "first note") }

    private val device = bytes {
        writeString(1, "Pixel"); writeString(2, "1.4.1"); writeInt64(3, 1_600_000_000_000L)
        writeString(4, "phone"); writeInt64(5, 250L); writeInt64(6, 1_600_000_000_250L)
        writeString(7, "api.example"); writeString(8, "/bundles"); writeString(9, "GET")
        writeString(10, "Spectr/1.4.1"); writeString(11, "store"); writeInt32(12, 200)
        // Two entries of field 13, each an encoded Note.
        writeByteArray(13, note); writeByteArray(13, bytes { writeString(1, "second") })
    }

    @Test
    fun deviceInfoAndNotesWrittenToBytesAndParsedBack() {
        val info = DeviceInfo.parseFrom(device)
        assertEquals("Pixel", info.name)
        assertEquals("1.4.1", info.version)
        assertEquals(1_600_000_000_000L, info.startTime)
        assertEquals("phone", info.type)
        assertEquals(250L, info.duration)
        assertEquals(1_600_000_000_250L, info.endTime)
        // Fields written in number order come back out byte for byte, repeated notes included.
        assertArrayEquals(device, info.toByteArray())
        assertEquals(device.size, info.serializedSize)

        assertArrayEquals(note, Note.parser().parseFrom(note).toByteArray())
        // An empty input parses to a message with every field unset, which serializes to nothing.
        assertEquals(0, DeviceInfo.parseFrom(ByteArray(0)).toByteArray().size)
    }

    @Test
    fun unknownFieldsAreSkippedAndBrokenInputRefused() {
        // Field 20 is unknown to DeviceInfo.
        val withUnknown = bytes { writeString(20, "later field"); writeString(1, "Pixel") }
        val info = DeviceInfo.parseFrom(withUnknown)
        assertEquals("Pixel", info.name)
        // The unknown field is skipped when parsing and not written back.
        assertArrayEquals(bytes { writeString(1, "Pixel") }, info.toByteArray())

        // Dropping the last 3 bytes cuts the last Note short, so parsing throws.
        assertThrows(InvalidProtocolBufferException::class.java) { DeviceInfo.parseFrom(device.copyOf(device.size - 3)) }
    }
}
