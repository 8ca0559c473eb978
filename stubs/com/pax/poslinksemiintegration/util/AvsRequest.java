/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the address check data of a keyed card.
 */
package com.pax.poslinksemiintegration.util;

public class AvsRequest {
    private String zipCode;
    private String address;

    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public void setAddress(String address) { this.address = address; }

    public String getZipCode() { return zipCode; }
    public String getAddress() { return address; }
}
