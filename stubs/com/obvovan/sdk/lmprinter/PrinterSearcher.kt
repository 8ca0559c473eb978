/*
 * Stand-in for the Brother label printer SDK's network search (the SDK is not served by the
 * registry this project builds from, and the printers' own answer is theirs). The search sends one
 * UDP datagram "BRLM-SEARCH" to the broadcast address on the search port and, for the option's
 * search duration, takes each answer as one printer found at the address it came from: an answer
 * is ASCII "key=value" lines, of which "model" (as the printer writes it, e.g. "QL-820NWB") and
 * "serial" are read. Each printer is handed to the callback as a Wi-Fi channel while the search
 * runs; the call returns when the search time is up or the search was cancelled.
 */
package com.obvovan.sdk.lmprinter

import android.content.Context
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

object PrinterSearcher {
    /** Where the search datagram goes; settings so that it can be pointed elsewhere. */
    @Volatile
    var searchPort: Int = 161

    @Volatile
    var broadcastAddress: String = "255.255.255.255"

    @Volatile
    private var cancelled = false

    @JvmStatic
    fun startNetworkSearch(context: Context, option: NetworkSearchOption, callback: (Channel) -> Unit): PrinterSearchResult {
        cancelled = false
        val found = mutableListOf<Channel>()
        try {
            DatagramSocket().use { socket ->
                socket.broadcast = true
                val query = "BRLM-SEARCH".toByteArray(Charsets.US_ASCII)
                socket.send(DatagramPacket(query, query.size, InetAddress.getByName(broadcastAddress), searchPort))
                val end = System.currentTimeMillis() + (option.searchDuration * 1000).toLong()
                val buffer = ByteArray(1024)
                while (!cancelled) {
                    val left = end - System.currentTimeMillis()
                    if (left <= 0) break
                    socket.soTimeout = left.toInt().coerceAtLeast(1)
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        break
                    }
                    val fields = String(packet.data, 0, packet.length, Charsets.US_ASCII).lines()
                        .mapNotNull { line -> line.split("=", limit = 2).takeIf { it.size == 2 } }
                        .associate { (key, value) -> key.trim() to value.trim() }
                    val address = packet.address.hostAddress ?: continue
                    if (found.any { it.channelInfo == address }) continue
                    val channel = Channel.newWifiChannel(address).apply {
                        fields["model"]?.let { extraInfo[Channel.ExtraInfoKey.ModelName] = it }
                        fields["serial"]?.let { extraInfo[Channel.ExtraInfoKey.SerialNumber] = it }
                    }
                    found.add(channel)
                    callback(channel)
                }
            }
        } catch (e: Exception) {
            return PrinterSearchResult(PrinterSearchError(PrinterSearchError.ErrorCode.NetworkError), found)
        }
        val code = if (cancelled) PrinterSearchError.ErrorCode.Canceled else PrinterSearchError.ErrorCode.NoError
        return PrinterSearchResult(PrinterSearchError(code), found)
    }

    @JvmStatic
    fun cancelNetworkSearch() {
        cancelled = true
    }
}

/** How long a network search listens for answers, in seconds. */
class NetworkSearchOption(val searchDuration: Double, val isTethering: Boolean)

/** One printer found: how it is reached (for Wi-Fi, its IP address) and what it said of itself. */
class Channel private constructor(val channelType: ChannelType, val channelInfo: String) {
    enum class ChannelType { Wifi }
    enum class ExtraInfoKey { ModelName, SerialNumber }

    val extraInfo: MutableMap<ExtraInfoKey, String> = mutableMapOf()

    companion object {
        @JvmStatic
        fun newWifiChannel(ipAddress: String) = Channel(ChannelType.Wifi, ipAddress)
    }
}

class PrinterSearchError(val code: ErrorCode) {
    enum class ErrorCode { NoError, Canceled, NetworkError }
}

class PrinterSearchResult(val error: PrinterSearchError, val channels: List<Channel>)
