/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the terminal's answer to init: its serial number and model.
 */
package com.pax.poslinkadmin.manage;

import com.pax.posmodel.BaseResponse;

public class InitResponse extends BaseResponse {
    private final String sn;
    private final String modelName;

    public InitResponse(String responseCode, String responseMessage, String sn, String modelName) {
        super(responseCode, responseMessage);
        this.sn = sn;
        this.modelName = modelName;
    }

    public String sn() { return sn; }
    public String modelName() { return modelName; }
}
