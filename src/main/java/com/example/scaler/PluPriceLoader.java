/*
 * Reads the price of each PLU in a list from the scale and stores it in the list's own St_Plu
 * objects, running as a Callable. The queries are bracketed by sendStage 0 and 1 before and
 * sendStage 2 after, with one query per PLU index. The call returns TRUE only when the loop
 * reaches the end of the list without a null query result.
 */
package com.example.scaler;

import com.example.data.St_PSData;
import com.example.data.St_Plu;
import com.example.util.FutureThreadPool;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PluPriceLoader implements Callable<Boolean> {
    public final AclasScaler scaler;
    private final ArrayList<St_Plu> pluList;
    public PluPriceLoader(AclasScaler scaler, ArrayList<St_Plu> pluList) {
        this.scaler = scaler;
        this.pluList = pluList;
    }

    @Override
    public Boolean call() throws Exception {
        Boolean result = Boolean.FALSE;
        boolean finished = false;
        // Both opening stages must succeed, otherwise nothing is queried and FALSE is returned
        // without sending stage 2.
        if (AclasScaler.sendStage(this.scaler, 0, null) && AclasScaler.sendStage(this.scaler, 1, null)) {
            int size = this.pluList.size();
            int i = 0;

            while(true) {
                if (i >= size) {
                    finished = true;
                    break;
                }

                St_Plu plu = this.pluList.get(i);
                byte[] query = AclasScaler.sendPluQuery(this.scaler, (byte)85, (byte)-7, plu.m_iIndex, 0);
                // A null query ends the loop early with finished still false, so the result is
                // FALSE, but stage 2 is still sent.
                if (query == null) {
                    break;
                }

                byte[] response = AclasScaler.decodeResponse(this.scaler, 4, query);
                // A reply that is not 13 bytes or fails the checksum against byte 10 is skipped,
                // and that PLU keeps its previous price.
                if (response != null && response.length == 13 && AclasScaler.calcChecksum(this.scaler, response, 1, 9) == response[10]) {
                    plu.m_iPrice = AclasScaler.readInt(this.scaler, response, 6, 4);
                    AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") + plu.m_iIndex + FutureThreadPool.ALLATORIxDEMO("") + plu.m_iPrice);
                }
                i++;
            }

            result = finished;
            AclasScaler.sendStage(this.scaler, 2, null);
            return result;
        }
        return result;
    }
}
