/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): a terminal reached over TCP at an IP and port.
 */
package com.pax.poscore.commsetting;

public class TcpSetting extends CommunicationSetting {
    private final String ip;
    private final String port;
    private final int timeout;

    public TcpSetting(String ip, String port, int timeout) {
        this.ip = ip;
        this.port = port;
        this.timeout = timeout;
    }

    public String getIp() { return ip; }
    public String getPort() { return port; }
    public int getTimeout() { return timeout; }

    @Override
    public String address() {
        return ip + ":" + port;
    }
}
