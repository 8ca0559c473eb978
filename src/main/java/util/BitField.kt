package util

/**
 * One status byte of a printer reply, read bit by bit. The masks are the single bits [bit0]
 * (lowest) to [bit7] (highest); [get] keeps the masked bits in place, [getBool] and [isSet] tell
 * whether any of them is set.
 */
class BitField(private val value: Byte) {

    /** The bits of this byte under [mask], unshifted (0 when none is set). */
    fun get(mask: Int): Int = value.toInt() and mask

    /** True when a bit of [mask] is set in this byte. */
    fun getBool(mask: Int): Boolean = get(mask) != 0

    /** True when a bit of [mask] is set in this byte; the same test as [getBool]. */
    fun isSet(mask: Int): Boolean = getBool(mask)

    companion object {
        const val bit0 = 0x01
        const val bit1 = 0x02
        const val bit2 = 0x04
        const val bit3 = 0x08
        const val bit4 = 0x10
        const val bit5 = 0x20
        const val bit6 = 0x40
        const val bit7 = 0x80
    }
}
