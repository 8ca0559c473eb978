package util

import android.util.Range

/**
 * A first-in, first-out store of received bytes shared by a reader thread and the callers that
 * take from it. A range is read as [lower, upper): Range(0, 3) stands for the first three bytes.
 */
class ByteQueue {
    private val bytes = ArrayList<Byte>()

    @Synchronized
    fun size(): Int = bytes.size

    @Synchronized
    fun add(data: List<Byte>) {
        bytes.addAll(data)
    }

    /** Up to [length] of the oldest bytes, left in the queue. */
    @Synchronized
    fun peek(length: Int): List<Byte> = ArrayList(bytes.subList(0, length.coerceIn(0, bytes.size)))

    /** Up to [length] of the oldest bytes, removed from the queue. */
    @Synchronized
    fun take(length: Int): List<Byte> {
        val part = bytes.subList(0, length.coerceIn(0, bytes.size))
        val taken = ArrayList(part)
        part.clear()
        return taken
    }

    /** The bytes of [range] that the queue holds, removed from the queue. */
    @Synchronized
    fun take(range: Range<Int>): List<Byte> {
        val lower = range.lower.coerceIn(0, bytes.size)
        val part = bytes.subList(lower, range.upper.coerceIn(lower, bytes.size))
        val taken = ArrayList(part)
        part.clear()
        return taken
    }

    @Synchronized
    fun clear() {
        bytes.clear()
    }
}
