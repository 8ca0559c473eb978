/*
 * Handles the broadcast that ends a Bluetooth scan for one BluetoothSppClient: it logs, sets the
 * client's scanning and discovering flags, stops the scan, then notifies the scan listener and the
 * device listener, each only when it is set.
 */
package com.example.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.util.FutureThreadPool;

class ScanFinishReceiver extends BroadcastReceiver {
    /**
     * Client whose scan state and listeners this receiver updates.
     */
    public final BluetoothSppClient sppClient;

    public ScanFinishReceiver(BluetoothSppClient client) {
        this.sppClient = client;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothSppClient.log(this.sppClient, "DeviceBluetooth", FutureThreadPool.decode(""));
        BluetoothSppClient.setScanning(this.sppClient, true);
        BluetoothSppClient.setDiscovering(this.sppClient, true);
        this.sppClient.stopScan();
        if (BluetoothSppClient.getScanListener(this.sppClient) != null) {
            BluetoothSppClient.getScanListener(this.sppClient).onScanFinish();
        }
        ComDevice.ComDeviceListener listener = this.sppClient.listener;
        if (listener != null) {
            // The device listener gets event code 1 with a null payload, after the scan listener
            // has been told.
            listener.onRecv(1, null);
        }
    }
}
