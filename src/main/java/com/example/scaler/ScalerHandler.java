/*
 * Runs scaler actions on the thread of the given Looper, chosen by message code. Code 0 reads the
 * tare value, 1 ends ReceiveThread's data-ready mode and clears the busy flag, 2 resends a command
 * with the current retry count, and 3 disconnects. Any other code is ignored.
 */
package com.example.scaler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.util.SystemProperties;

class ScalerHandler extends Handler {
    public final AclasScaler scaler;
    public ScalerHandler(AclasScaler scaler, Looper looper) {
        super(looper);
        this.scaler = scaler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 0: {
                this.scaler.AclasReadTareValue();
                break;
            }
            case 1: {
                // The data-ready clear is skipped when no receive thread exists, but the busy flag
                // is still cleared.
                if (AclasScaler.getReceiveThread(this.scaler) != null) {
                    ReceiveThread.clearDataReady(AclasScaler.getReceiveThread(this.scaler));
                }

                AclasScaler.setBusy(this.scaler, false);
                break;
            }
            case 2: {
                AclasScaler.log(this.scaler, SystemProperties.ALLATORIxDEMO("") + AclasScaler.getRetryCount(this.scaler));
                AclasScaler.sendCommand(this.scaler, AclasScaler.getRetryCount(this.scaler));
                break;
            }
            case 3: {
                AclasScaler.log(this.scaler, SystemProperties.ALLATORIxDEMO(""));
                this.scaler.AclasDisconnect();
            }
        }

    }
}
