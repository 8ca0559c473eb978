/*
 * A stand-in for a network printer on the shop's network (a receipt, kitchen or label printer):
 * it listens on its raw-print TCP port, where the app's LanPrinterConnection and
 * GenericPrinterConnection connect and write their ESC/POS or TSPL bytes, and takes the app's
 * connections one after another, as such a printer does, keeping everything it is sent. The app
 * reads nothing back from these printers (it sends them no status request): it tells a printer that
 * takes the connection from one that does not (stop: the port is no longer listened on). A Brother
 * label printer also answers the Brother SDK's network search ("BRLM-SEARCH" over UDP) with its
 * model and serial when told to.
 */
package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class NetworkPrinterStandIn implements AutoCloseable {
    private final InetAddress address;
    private final ServerSocket listener;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile Socket link;
    private volatile DatagramSocket search;

    /** A printer on 127.0.0.1 at a free port it picks. */
    public NetworkPrinterStandIn() throws IOException {
        this("127.0.0.1", 0);
    }

    /** A printer at [host] (a loopback address) on [port], 0 for a free one. */
    public NetworkPrinterStandIn(String host, int port) throws IOException {
        address = InetAddress.getByName(host);
        listener = new ServerSocket(port, 50, address);
        Thread accepting = new Thread(this::serve, "printer-stand-in-" + listener.getLocalPort());
        accepting.setDaemon(true);
        accepting.start();
    }

    /** The raw-print port it listens on: what LanPrinterConnection.port is set to. */
    public int port() {
        return listener.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!listener.isClosed()) {
            try (Socket accepted = listener.accept()) {
                link = accepted;
                InputStream input = accepted.getInputStream();
                int n;
                while ((n = input.read(buffer)) >= 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // The app closed its link, or the printer was stopped: take the next connection.
            }
        }
    }

    /** Every byte the app has sent it, over all its connections, in order. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The printable text in what it was sent (read in the app's printer charset, GBK), line breaks kept. */
    public String text() {
        return new String(received(), Charset.forName("GBK")).replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
    }

    /** Answers the Brother network search with [model] and [serial]; returns the UDP search port. */
    public int answerSearch(String model, String serial) throws IOException {
        DatagramSocket socket = new DatagramSocket(0, address);
        search = socket;
        byte[] answer = ("model=" + model + "\nserial=" + serial + "\n").getBytes(StandardCharsets.US_ASCII);
        Thread answering = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    if (new String(buffer, 0, query.getLength(), StandardCharsets.US_ASCII).equals("BRLM-SEARCH")) {
                        socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // Stopped.
                }
            }
        }, "printer-search-stand-in");
        answering.setDaemon(true);
        answering.start();
        return socket.getLocalPort();
    }

    /** Switches the printer off: it stops listening and drops the app's link. */
    public void stop() {
        try {
            listener.close();
            Socket current = link;
            if (current != null) current.close();
        } catch (IOException e) {
            // Already closed.
        }
        DatagramSocket socket = search;
        if (socket != null) socket.close();
    }

    @Override
    public void close() {
        stop();
    }
}
