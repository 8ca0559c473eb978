/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the terminal's answer to reset.
 */
package com.pax.poslinkadmin.manage;

import com.pax.posmodel.BaseResponse;

public class ResetResponse extends BaseResponse {
    public ResetResponse(String responseCode, String responseMessage) {
        super(responseCode, responseMessage);
    }
}
