/*
 * Immutable holder for a sender IP, sender port, message type and phone number.
 */
package app.common.util

data class CallerIdUdpPacket(
    val senderIp: String,
    val senderPort: Int,
    val messageType: Int,
    val phone: String) {
    /**
     * The label in this text differs from the class name.
     */
    override fun toString(): String {
        return "CallerIDUdpPacketData(senderIp=$senderIp, senderPort=$senderPort, messageType=$messageType, phone=$phone)"
    }
}
