/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the earlier transaction a follow-up (capture, return, void) refers to.
 */
package com.pax.poslinksemiintegration.util;

public class HostGateway {
    private String globalUid;
    private String hostReferenceNumber;

    public void setGlobalUid(String globalUid) { this.globalUid = globalUid; }
    public void setHostReferenceNumber(String hostReferenceNumber) { this.hostReferenceNumber = hostReferenceNumber; }

    public String getGlobalUid() { return globalUid; }
    public String getHostReferenceNumber() { return hostReferenceNumber; }
}
