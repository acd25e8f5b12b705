@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package bytes.codec

import okio.SegmentedByteString

fun IntArray.binarySearch(value: Int,
	fromIndex: Int, toIndex: Int): Int {
	var low = fromIndex
	var high = toIndex - 1
	while (low <= high) {
		// Unsigned shift keeps the midpoint correct even if low + high overflows.
		val mid = (low + high).ushr(1)
		val midVal = this[mid]
		if (midVal < value)
			low = mid + 1
		else
			if (midVal > value)
				high = mid - 1
			else
				return mid
	}
	// Not found: -(insertion point) - 1
	return -(low + 1)
}

/** Returns the index of the segment that holds the byte at [pos]. */
internal fun SegmentedByteString.segment(pos: Int): Int {
	// Searching for pos + 1 and taking the insertion point on a miss gives the first entry greater
	// than pos.
	var i = directory.binarySearch(pos + 1, 0, segments.size)
	i = if (i < 0) i.inv() else i
	return i
}
