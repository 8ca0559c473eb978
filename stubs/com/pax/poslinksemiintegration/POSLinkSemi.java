/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the SDK's entry
 * point. It hands out one Terminal per address (TCP ip:port, or "aidl" for the terminal the app
 * runs on) and holds the payment terminals that answer at those addresses: a run or a test puts a
 * TerminalDevice in with connectDevice(); a command to an address where none answers fails the way
 * an unreachable terminal does.
 */
package com.pax.poslinksemiintegration;

import android.content.Context;

import com.pax.poscore.LogSetting;
import com.pax.poscore.commsetting.CommunicationSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class POSLinkSemi {
    private static final POSLinkSemi INSTANCE = new POSLinkSemi();

    private final Map<String, TerminalDevice> devices = new ConcurrentHashMap<>();
    private final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
    private volatile LogSetting logSetting;

    private POSLinkSemi() {
    }

    public static POSLinkSemi getInstance() {
        return INSTANCE;
    }

    public Terminal getTerminal(Context context, CommunicationSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("No communication setting");
        }
        return terminals.computeIfAbsent(setting.address(), address -> new Terminal(this, setting));
    }

    public void removeTerminal(Terminal terminal) {
        terminals.values().remove(terminal);
    }

    public void setLogSetting(LogSetting logSetting) {
        this.logSetting = logSetting;
    }

    public LogSetting getLogSetting() {
        return logSetting;
    }

    /** Puts a payment terminal at [address] (e.g. "192.168.1.20:10009" or "aidl") and returns it. */
    public TerminalDevice connectDevice(String address, String serialNumber, String modelName) {
        TerminalDevice device = new TerminalDevice(serialNumber, modelName);
        devices.put(address, device);
        return device;
    }

    /** Takes the terminal at [address] away, e.g. switched off. */
    public void disconnectDevice(String address) {
        devices.remove(address);
    }

    TerminalDevice deviceAt(String address) {
        return devices.get(address);
    }
}
