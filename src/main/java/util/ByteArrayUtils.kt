package util

/** Joins printer command buffers into the one byte array that is sent to a printer. */
object ByteArrayUtils {

    /** The arrays' bytes one after another, in order. */
    fun byteArraysToBytes(arrays: Array<ByteArray>): ByteArray = concat(*arrays)

    /** The given arrays' bytes one after another, in order. */
    fun concat(vararg arrays: ByteArray): ByteArray {
        val out = ByteArray(arrays.sumOf { it.size })
        var offset = 0
        for (array in arrays) {
            array.copyInto(out, offset)
            offset += array.size
        }
        return out
    }
}
