/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the answer to a dialog: the number (1-4) of the button pressed.
 */
package com.pax.poslinkadmin.form;

import com.pax.posmodel.BaseResponse;

public class ShowDialogResponse extends BaseResponse {
    private final String buttonNumber;

    public ShowDialogResponse(String responseCode, String responseMessage, String buttonNumber) {
        super(responseCode, responseMessage);
        this.buttonNumber = buttonNumber;
    }

    public String buttonNumber() { return buttonNumber; }
}
