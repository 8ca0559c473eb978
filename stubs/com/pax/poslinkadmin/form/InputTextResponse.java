/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the text entered on the terminal.
 */
package com.pax.poslinkadmin.form;

import com.pax.posmodel.BaseResponse;

public class InputTextResponse extends BaseResponse {
    private final String text;

    public InputTextResponse(String responseCode, String responseMessage, String text) {
        super(responseCode, responseMessage);
        this.text = text;
    }

    public String text() { return text; }
}
