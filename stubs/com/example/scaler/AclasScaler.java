/*
 * A stand-in for the Aclas electronic scale SDK (com.example.scaler.AclasScaler), with the members
 * app.scale.ScaleConnector calls: the scales attached to the device's ports (attach, detach),
 * listing them (getCommList), connecting to one by its index in that list, reading its id, taring
 * and zeroing it, and the weight on it (place), which a connected scaler reports to its listener as
 * a WeightInfoNew: the net weight (gross less tare and zero) in kg with three decimals, marked
 * overweight past the scale's capacity, tared while a tare is taken off, in zero mode while the net
 * weight is zero, and settled.
 */
package com.example.scaler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AclasScaler {

    public interface AclasScalerListener {
        void onRcvData(WeightInfoNew info);

        void onError(int code, String message);

        void onDisConnected();

        void onUpdateProcess(int progress, int total);

        void onConnected();
    }

    /** One reading of the scale. */
    public static class WeightInfoNew {
        public String unit = "kg";
        public double netWeight;
        public int iDecimal = 3;
        public boolean isOverWeight;
        /** A tare is taken off the reading. */
        public boolean isTare;
        /** The scale reads zero (nothing on it beyond the tare). */
        public boolean isZeroMode;
        /** The reading has settled (the stand-in reports only settled weights). */
        public boolean isStable;
    }

    /** A scale attached to a port. */
    private static final class Scale {
        final String port;
        final String deviceId;
        final double capacityKg;
        volatile double grossKg;
        volatile double tareKg;
        volatile double zeroKg;

        Scale(String port, String deviceId, double capacityKg) {
            this.port = port;
            this.deviceId = deviceId;
            this.capacityKg = capacityKg;
        }
    }

    /** AclasConnect's answers: connected, no such port, already connected to it. */
    private static final int OK = 0;
    private static final int NO_PORT = -1;
    private static final int ALREADY_CONNECTED = -4;

    private static final Map<String, Scale> ATTACHED = new ConcurrentHashMap<>();
    private static final List<String> PORTS = new CopyOnWriteArrayList<>();
    private static final List<AclasScaler> OPEN = new CopyOnWriteArrayList<>();

    private final AclasScalerListener listener;
    private volatile Scale connected;

    public AclasScaler(int type, Context context, AclasScalerListener listener) {
        this.listener = listener;
    }

    /** A scale with [deviceId] plugged into [port], weighing up to [capacityKg]. */
    public static void attach(String port, String deviceId, double capacityKg) {
        ATTACHED.put(port, new Scale(port, deviceId, capacityKg));
        if (!PORTS.contains(port)) PORTS.add(port);
    }

    /** The scale on [port] unplugged: the scalers connected to it hear onDisConnected. */
    public static void detach(String port) {
        Scale scale = ATTACHED.remove(port);
        PORTS.remove(port);
        for (AclasScaler scaler : OPEN) {
            if (scaler.connected == scale) scaler.AclasDisconnect();
        }
    }

    /** [grossKg] put on the scale on [port]; the scalers connected to it hear the new reading. */
    public static void place(String port, double grossKg) {
        Scale scale = ATTACHED.get(port);
        if (scale == null) return;
        scale.grossKg = grossKg;
        for (AclasScaler scaler : OPEN) {
            if (scaler.connected == scale) scaler.report();
        }
    }

    /** Every scale unplugged, for a fresh start. */
    public static void reset() {
        for (AclasScaler scaler : OPEN) scaler.AclasDisconnect();
        ATTACHED.clear();
        PORTS.clear();
    }

    /** Fills [out] with the ports that have a scale and returns how many there are. */
    public int getCommList(ArrayList<String> out) {
        out.addAll(PORTS);
        return PORTS.size();
    }

    public int AclasConnect(int index) {
        if (index < 0 || index >= PORTS.size()) return NO_PORT;
        Scale scale = ATTACHED.get(PORTS.get(index));
        if (scale == null) return NO_PORT;
        if (connected == scale) return ALREADY_CONNECTED;
        connected = scale;
        if (!OPEN.contains(this)) OPEN.add(this);
        listener.onConnected();
        return OK;
    }

    public boolean AclasIsConnect() {
        return connected != null;
    }

    public void AclasDisconnect() {
        if (connected == null) return;
        connected = null;
        OPEN.remove(this);
        listener.onDisConnected();
    }

    /** Starts the connected scale's readings over: the current weight is reported again. */
    public void AclasReset() {
        if (connected != null) report();
    }

    /** The id of the connected scale, else of the first attached one; null with none. */
    public String AclasReadId() {
        Scale scale = connected;
        if (scale == null && !PORTS.isEmpty()) scale = ATTACHED.get(PORTS.get(0));
        return scale == null ? null : scale.deviceId;
    }

    /** Takes what lies on the scale now as the tare. */
    public boolean AclasTare() {
        Scale scale = connected;
        if (scale == null) return false;
        scale.tareKg = scale.grossKg - scale.zeroKg;
        report();
        return true;
    }

    /** Takes the empty scale's reading now as zero; refused while a tare is set. */
    public boolean AclasZero() {
        Scale scale = connected;
        if (scale == null || scale.tareKg != 0) return false;
        scale.zeroKg = scale.grossKg;
        report();
        return true;
    }

    private void report() {
        Scale scale = connected;
        if (scale == null) return;
        WeightInfoNew info = new WeightInfoNew();
        info.netWeight = Math.round((scale.grossKg - scale.zeroKg - scale.tareKg) * 1000) / 1000.0;
        info.isOverWeight = scale.grossKg > scale.capacityKg;
        info.isTare = scale.tareKg != 0;
        info.isZeroMode = info.netWeight == 0;
        info.isStable = true;
        listener.onRcvData(info);
    }
}
