/*
 * Drives a BluetoothSppClient through a BLE GATT connection. Connection state changes set the
 * client's connected flag and state and start service discovery. Discovery looks for a notify and
 * a write characteristic among known services, and change notifications pass incoming bytes to the
 * client. All shared state lives in the client and is read and written through its static
 * accessors, so this callback keeps only the client reference. The expected order is connect, then
 * onServicesDiscovered, which sets connectionReady; a disconnect clears connected, state and
 * connectionReady.
 */
package com.example.io;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.example.data.St_PSData;

class SppGattCallback extends BluetoothGattCallback {
    /**
     * Owning client; every callback reads and writes its state through this reference.
     */
    public final BluetoothSppClient sppClient;

    public SppGattCallback(BluetoothSppClient client) {
        this.sppClient = client;
    }


    /**
     * Logs the error code with a prefix chosen by whether newState is 0, the disconnected state;
     * no client state changes.
     */
    public void logStatus(BluetoothGatt gatt, int error, int newState) {
        if (newState == 0) {
            BluetoothSppClient.log(this.sppClient, new StringBuilder(St_PSData.decode("")).append(error).toString());
        } else {
            BluetoothSppClient.log(this.sppClient, new StringBuilder(BluetoothCtrl.decode("")).append(error).toString());
        }
    }


    /**
     * newState follows the BluetoothProfile constants: 2 is connected and 0 is disconnected; any
     * other value, such as connecting, is only logged.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(St_PSData.decode("")).append(newState).toString());
        if (newState == 2) {
            // This branch only logs; it fires when auto-reconnect is on, the client is not yet
            // marked connected and a listener exists.
            if (BluetoothSppClient.isAutoReconnect(this.sppClient) && !BluetoothSppClient.isConnected(this.sppClient) && this.sppClient.listener != null) {
                BluetoothSppClient.log(this.sppClient, "", BluetoothCtrl.decode(""));
            }
            BluetoothSppClient.log(this.sppClient, "", St_PSData.decode(""));
            // The client is marked connected with state 1 before discovery is requested; the
            // discovered services arrive in onServicesDiscovered.
            BluetoothSppClient.setConnected(this.sppClient, true);
            BluetoothSppClient.setState(this.sppClient, 1);
            BluetoothSppClient.getGatt(this.sppClient).discoverServices();
        } else if (newState == 0) {
            BluetoothSppClient.log(this.sppClient, "", BluetoothCtrl.decode(""));
            BluetoothSppClient.setClosing(this.sppClient, false);
            if (!BluetoothSppClient.isClosing(this.sppClient)) {
                if (BluetoothSppClient.isConnected(this.sppClient)) {
                    ComDevice.ComDeviceListener listener = this.sppClient.listener;
                    if (listener != null) {
                        // onDisconnect is sent only if discovery had finished and set
                        // connectionReady, so a drop during discovery is not reported to the
                        // listener.
                        if (this.sppClient.connectionReady) {
                            listener.onDisconnect();
                        }
                        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(St_PSData.decode("")).append(this.sppClient.connectionReady).toString());
                    }
                }
            } else {
                // In this path the GATT handle is closed, and the device and both characteristics
                // are cleared, so a later connect must discover them again.
                if (BluetoothSppClient.getGatt(this.sppClient) != null) {
                    BluetoothSppClient.getGatt(this.sppClient).close();
                    BluetoothSppClient.log(this.sppClient, "", BluetoothCtrl.decode(""));
                }
                BluetoothSppClient.setGatt(this.sppClient, null);
                BluetoothSppClient.setDevice(this.sppClient, null);
                BluetoothSppClient.setNotifyCharacteristic(this.sppClient, null);
                BluetoothSppClient.setWriteCharacteristic(this.sppClient, null);
            }
            // Every disconnect path ends with state 0, not connected and not ready.
            BluetoothSppClient.setState(this.sppClient, 0);
            BluetoothSppClient.setConnected(this.sppClient, false);
            this.sppClient.connectionReady = false;
        } else {
            BluetoothSppClient.log(this.sppClient, "", new StringBuilder(St_PSData.decode("")).append(newState).toString());
        }
    }


    /**
     * Status 0 is GATT_SUCCESS; any other status, or a null gatt, skips the search and reaches the
     * final log.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(St_PSData.decode("")).append(status).toString());
        if (status == 0 && gatt != null) {
            // Each service UUID string is compared with three known services; a service that
            // matches none only has its characteristics logged.
            for (BluetoothGattService service : gatt.getServices()) {
                if (service.getUuid().toString().equals("")) {
                    // In the first service, the matching characteristic becomes the notify
                    // characteristic, and notifications are enabled for it on the local side.
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        int chrProp = characteristic.getProperties();
                        String chrUuid = characteristic.getUuid().toString();
                        int chrPerm = characteristic.getPermissions();
                        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(BluetoothCtrl.decode("")).append(chrUuid).append(St_PSData.decode("")).append(chrProp).append(BluetoothCtrl.decode("")).append(chrPerm).toString());
                        if (characteristic.getUuid().toString().equals("")) {
                            BluetoothSppClient.setNotifyCharacteristic(this.sppClient, characteristic);
                            BluetoothSppClient.getGatt(this.sppClient).setCharacteristicNotification(BluetoothSppClient.getNotifyCharacteristic(this.sppClient), true);
                            BluetoothSppClient.log(this.sppClient, "", St_PSData.decode(""));
                        }
                    }
                } else if (service.getUuid().toString().equals("")) {
                    // In the second service, the matching characteristic becomes the write
                    // characteristic, and local notification is switched off for it.
                    for (BluetoothGattCharacteristic characteristic2 : service.getCharacteristics()) {
                        int chrProp2 = characteristic2.getProperties();
                        String chrUuid2 = characteristic2.getUuid().toString();
                        int chrPerm2 = characteristic2.getPermissions();
                        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(BluetoothCtrl.decode("")).append(chrUuid2).append(St_PSData.decode("")).append(chrProp2).append(BluetoothCtrl.decode("")).append(chrPerm2).toString());
                        if (characteristic2.getUuid().toString().equals("")) {
                            BluetoothSppClient.log(this.sppClient, "", St_PSData.decode(""));
                            BluetoothSppClient.setWriteCharacteristic(this.sppClient, characteristic2);
                            BluetoothSppClient.getGatt(this.sppClient).setCharacteristicNotification(characteristic2, false);
                        }
                    }
                } else if (service.getUuid().toString().equals("")) {
                    // requestMtu exists only from API 21, so on older devices the MTU stays at its
                    // default and no request is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        gatt.requestMtu(200);
                    }
                    // The third service can supply both roles: one characteristic UUID becomes the
                    // write characteristic and another the notify one, but notifications are not
                    // enabled for the notify one here.
                    for (BluetoothGattCharacteristic characteristic3 : service.getCharacteristics()) {
                        int chrProp3 = characteristic3.getProperties();
                        String chrUuid3 = characteristic3.getUuid().toString();
                        int chrPerm3 = characteristic3.getPermissions();
                        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(BluetoothCtrl.decode("")).append(chrUuid3).append(St_PSData.decode("")).append(chrProp3).append(BluetoothCtrl.decode("")).append(chrPerm3).toString());
                        if (characteristic3.getUuid().toString().equals("")) {
                            BluetoothSppClient.setWriteCharacteristic(this.sppClient, characteristic3);
                            BluetoothSppClient.getGatt(this.sppClient).setCharacteristicNotification(characteristic3, false);
                            BluetoothSppClient.log(this.sppClient, "", St_PSData.decode(""));
                        } else if (characteristic3.getUuid().toString().equals("")) {
                            BluetoothSppClient.setNotifyCharacteristic(this.sppClient, characteristic3);
                            BluetoothSppClient.log(this.sppClient, "", BluetoothCtrl.decode(""));
                        }
                    }
                } else {
                    BluetoothSppClient.log(this.sppClient, "", new StringBuilder(St_PSData.decode("")).append(service.getUuid().toString()).toString());
                    for (BluetoothGattCharacteristic readChr : service.getCharacteristics()) {
                        int chrProp4 = readChr.getProperties();
                        String chrUuid4 = readChr.getUuid().toString();
                        int chrPerm4 = readChr.getPermissions();
                        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(BluetoothCtrl.decode("")).append(chrUuid4).append(St_PSData.decode("")).append(chrProp4).append(BluetoothCtrl.decode("")).append(chrPerm4).toString());
                    }
                }
                // Finish as soon as both the notify and the write characteristic are known
                if (BluetoothSppClient.getNotifyCharacteristic(this.sppClient) != null && BluetoothSppClient.getWriteCharacteristic(this.sppClient) != null) {
                    BluetoothSppClient.setClosing(this.sppClient, true);
                    BluetoothSppClient.log(this.sppClient, "", St_PSData.decode(""));
                    if (this.sppClient.listener != null && BluetoothSppClient.isAutoReconnect(this.sppClient)) {
                        // onConnectFinished(2) is sent only when auto-reconnect is on and a
                        // listener exists; connectionReady is set either way and later gates
                        // onDisconnect.
                        this.sppClient.listener.onConnectFinished(2);
                    }
                    this.sppClient.connectionReady = true;
                    return;
                }
            }
            // Reached when all services are checked without finding both characteristics;
            // connectionReady stays false and no listener is told.
            return;
        }
        BluetoothSppClient.log(this.sppClient, "", new StringBuilder(BluetoothCtrl.decode("")).append(status).toString());
    }

    @Override 
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful read with a non-empty value is logged, by its length; the bytes are
        // not passed to the client.
        if (status == 0 && gatt != null && characteristic != null) {
            byte[] vals = characteristic.getValue();
            if (vals != null) {
                int valLen = vals.length;
                if (valLen > 0) {
                    BluetoothSppClient.log(this.sppClient, new StringBuilder(BluetoothCtrl.decode("")).append(valLen).toString());
                }
            }
        }
    }

    @Override 
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Incoming notifications: the length is logged even when it is zero, but only non-empty
        // values go to onDataReceived; a 20-byte notification logs 20 and hands all 20 bytes to
        // the client.
        if (gatt != null && characteristic != null) {
            byte[] val = characteristic.getValue();
            if (val != null) {
                int valLen = val.length;
                BluetoothSppClient.log(this.sppClient, new StringBuilder(BluetoothCtrl.decode("")).append(valLen).toString());
                if (valLen > 0) {
                    BluetoothSppClient.onDataReceived(this.sppClient, val);
                }
            }
        }
    }
}
