package bytes.codec

import h.x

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
fun x.segment(pos: Int): Int {
	// Searching for pos + 1 and taking the insertion point on a miss gives the first entry greater
	// than pos.
	var i = R().binarySearch(pos + 1, 0, S().size)
	i = if (i < 0) i.inv() else i
	return i
}
