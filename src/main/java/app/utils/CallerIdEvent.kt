package app.utils

/**
 * One record from the caller-id box, as UdpPacketListener parses it: the fields of the box's
 * fixed-width text record in order (part1 the line, ..., part8 the caller's number, part9 the
 * caller's name). A binary record carries only the number, in part8. A text record with an empty
 * part1, or a binary one with an empty part8, is not passed on.
 */
data class CallerIdEvent(
    val part1: String = "",
    val part2: String = "",
    val part3: String = "",
    val part4: String = "",
    val part5: String = "",
    val part6: String = "",
    val part7: String = "",
    val part8: String = "",
    val part9: String = "",
) {
    /** The calling number. */
    val phoneNumber: String get() = part8
}
