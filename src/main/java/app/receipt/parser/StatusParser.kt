/*
 * Parses a status reply that must start with bytes 0xB0 0x01, then six serial bytes and a marker
 * byte at offset 8. A semicolon marker means paper empty with payload text after it. A marker of
 * 32 or more means payload text ended by a semicolon and followed by status bytes. Those status
 * bytes set the paper, cover and WLAN-setting properties. Callers read the results from the
 * properties after parse returns Success.
 */
package app.receipt.parser

import util.BitField
import com.starmicronics.stario10.internal.bleservicestatus.BleServiceStatusType
import printer.model.WLanSettingServiceStatus

internal class StatusParser : CommandParser {
    private val data = emptyList<Byte>()
    var isPaperEmpty: Boolean = false
        private set
    var isCoverOpen: Boolean = false
        private set
    var wLanSetting: WLanSettingServiceStatus? = null
        private set
    private var serialNumber: String = ""
    var payloadText: String = ""
        private set

    override fun parse(data: List<Byte>, length: Int): ParseResult {
        // Nine bytes is the minimum: two header bytes, six serial bytes and the marker. Fewer
        // returns Incomplete so more data can be awaited.
        if (length < 9) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Incomplete)
        }

        if (data[0] != 0xB0.toByte() || data[1] != 0x01.toByte()) {
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }

        // subList(2, 8) covers indices 2 to 7. decodeText prints each byte as two uppercase hex
        // digits, so bytes 00 01 02 03 04 05 give "000102030405".
        val serialNumberBytes:List<Byte> = data.subList(2, 8)
        serialNumber = this.decodeText(serialNumberBytes.toByteArray())
        if(data[8]==';'.code.toByte()){
            isPaperEmpty = true
            payloadText = String(data.toByteArray().copyOfRange(9, length))
        }else if((data[8].toInt() and 0xFF) >= 32){
            val afterMarker = data.subList(9, length)
            val semicolonIndex = afterMarker.indexOf(';'.code.toByte())
            if(semicolonIndex ==-1)
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
            val payloadTextBytes = afterMarker.toByteArray().copyOfRange(0, semicolonIndex)
            payloadText = String(payloadTextBytes)


            // At least one byte must follow the semicolon to serve as the first status byte.
            if(afterMarker.size < semicolonIndex+2)
                return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)

            val status1byte = afterMarker[semicolonIndex+1]
            val status1bits1: BitField = BitField(status1byte)
            isPaperEmpty = status1bits1.isSet(BitField.bit0)
            isCoverOpen = BitField(status1byte).isSet(BitField.bit1)

            for (status2byte in afterMarker.subList(semicolonIndex + 2, afterMarker.size)) {
                val stat2bits1 = BitField(status2byte)
                val stat2bits2 = BitField(status2byte)
                val stat2bits3 = BitField(status2byte)
                val stat2bits4 = BitField(status2byte)

                // 高四位为服务类型
                var serviceType: Int = (
                    stat2bits1.get(BitField.bit7).toInt() or
                    stat2bits2.get(BitField.bit6).toInt() or
                    stat2bits3.get(BitField.bit5).toInt() or
                    stat2bits4.get(BitField.bit4).toInt() shr
                    4
            );
                // Every byte after the first status byte is checked. Each one whose service type
                // matches the WLAN setting service replaces wLanSetting, so the last match wins.
                if (serviceType == BleServiceStatusType.WLanSettingService.value) {
                    wLanSetting = WLanSettingServiceStatus(status2byte.toInt())
                }
            }
        }else{
            return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Failure)
        }

        return ParseResult(com.starmicronics.stario10.internal.commandparser.ParseResult.Success)
    }

    fun decodeText(payload: ByteArray): String {
        return payload.joinToString("") { "%02X".format(it) }
    }

    /**
     * Always returns the empty list held in data.
     */
    override val commands: List<Byte>
        get() = data
}
