/*
 * Turns ComDevice connection and search events into AclasScaler actions and callback calls. A
 * successful connect starts the receive thread and the poll thread, creating each only if the
 * scaler has none yet. Other connect results become error callbacks, onConnected, or messages to
 * the scaler's handler: message 2 makes ScalerHandler resend a command and message 3 disconnects.
 * A disconnect is reported only while the scaler still counts as connected.
 */
package com.example.scaler;

import com.example.data.St_PSData;
import com.example.io.ComDevice;
import com.example.util.FutureThreadPool;

class ScalerDeviceListener implements ComDevice.ComDeviceListener {
    public final AclasScaler scaler;
    public ScalerDeviceListener(AclasScaler scaler) {
        this.scaler = scaler;
    }

    @Override
    public void onConnectFinished(int result) {
        if (AclasScaler.getCallback(scaler) != null) {
            if (result == 0) {
                if (AclasScaler.getReceiveThread(scaler) == null) {
                    AclasScaler.setReceiveThread(scaler, new ReceiveThread(scaler, null));
                    AclasScaler.getReceiveThread(scaler).start();
                }

                if (AclasScaler.getPollThread(scaler) == null) {
                    AclasScaler.setPollThread(scaler, new ScalerPollThread(scaler, null));
                    AclasScaler.getPollThread(scaler).start();
                }

                AclasScaler.log(scaler, St_PSData.ALLATORIxDEMO(""));
            } else if (result != 4) {
                if (result == 8) {
                    AclasScaler.getCallback(scaler).onError(-8, FutureThreadPool.ALLATORIxDEMO(""));
                    scaler.handler.sendEmptyMessage(3);
                } else if (result == 2) {
                    if (AclasScaler.getCallback(scaler) != null) {
                        AclasScaler.getCallback(scaler).onConnected();
                    }
                } else {
                    AclasScaler.getCallback(scaler).onError(-2, St_PSData.ALLATORIxDEMO("") + result);
                }
            } else {
                scaler.handler.sendEmptyMessage(2);
            }
        }

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisconnect() {
        if (AclasScaler.getCallback(scaler) != null) {
            if (AclasScaler.isConnected(scaler)) {
                AclasScaler.getCallback(scaler).onDisConnected();
                return;
            }
        }

    }

    @Override
    public void onRecv(int msgType, String data) {
        // msgType 0 passes one found device string and 1 ends the search. Other types, or no
        // search listener, are ignored.
        if (AclasScaler.getSearchListener(scaler) != null) {
            if (msgType == 0) {
                AclasScaler.getSearchListener(scaler).onSearchBluetooth(data);
            } else if (msgType == 1) {
                AclasScaler.getSearchListener(scaler).onSearchFinish();
            }
        }

    }
}
