/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the app's reference number for a request.
 */
package com.pax.poslinksemiintegration.util;

public class TraceRequest {
    private String ecrReferenceNumber;

    public void setEcrReferenceNumber(String ecrReferenceNumber) { this.ecrReferenceNumber = ecrReferenceNumber; }
    public String getEcrReferenceNumber() { return ecrReferenceNumber; }
}
