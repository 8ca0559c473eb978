/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): what every terminal answer carries: its result code ("000000" = OK) and message.
 */
package com.pax.posmodel;

public class BaseResponse {
    public static final String OK = "000000";

    private String responseCode;
    private String responseMessage;

    public BaseResponse(String responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public String responseCode() { return responseCode; }
    public String responseMessage() { return responseMessage; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + responseCode + " " + responseMessage + ")";
    }
}
