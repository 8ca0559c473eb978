/*
 * A stand-in for a WhozzCalling caller-ID box on the shop's network: for each call on a phone line
 * it sends one UDP text record, as the box does, to the port that the app's listener
 * (app.utils.UdpPacketListener) is set to. The record is fixed-width: line number, direction,
 * start and end flags, duration, checksum flag, date and time, the caller's number and the name
 * the phone company gives; only what follows the last '$' counts.
 */
package stubs.callerid;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CallerIdDeviceStandIn {
    private final int port;
    private final InetAddress address;

    /** A box that sends its records to [port] on this machine. */
    public CallerIdDeviceStandIn(int port) throws IOException {
        this.port = port;
        this.address = InetAddress.getLoopbackAddress();
    }

    /** One incoming call on [line] from [number], with the caller name [name]. */
    public void ring(int line, String number, String name) throws IOException {
        String when = new SimpleDateFormat("MM/dd hh:mm a", Locale.US).format(new Date());
        // Columns: 0-2 line, 3-5 "I" (inbound), 6-10 "S" start, 11-12 "0", 13-15 "G", 16-21 duration,
        // 22-30 date, 31-45 number, 46-61 name.
        StringBuilder record = new StringBuilder("$");
        record.append(field(String.format(Locale.US, "%02d", line), 3))
            .append(field("I", 3))
            .append(field("S", 5))
            .append(field("0", 2))
            .append(field("G", 3))
            .append(field("0000", 6))
            .append(field(when.substring(0, 5), 9))
            .append(field(number, 15))
            .append(field(name, 16));
        send(record.toString());
    }

    /** Sends [text] as one packet. */
    public void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, address, port));
        }
    }

    private static String field(String value, int width) {
        String v = value.length() > width - 1 ? value.substring(0, width - 1) : value;
        StringBuilder b = new StringBuilder(v);
        while (b.length() < width) b.append(' ');
        return b.toString();
    }
}
