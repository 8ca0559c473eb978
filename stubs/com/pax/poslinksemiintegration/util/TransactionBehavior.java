/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): how the terminal treats a request: duplicate check and receipts.
 */
package com.pax.poslinksemiintegration.util;

import com.pax.poslinkadmin.constant.ReceiptPrintFlag;

public class TransactionBehavior {
    private String forceDuplicate;
    private ReceiptPrintFlag receiptPrintFlag;

    public void setForceDuplicate(String forceDuplicate) { this.forceDuplicate = forceDuplicate; }
    public void setReceiptPrintFlag(ReceiptPrintFlag receiptPrintFlag) { this.receiptPrintFlag = receiptPrintFlag; }

    public String getForceDuplicate() { return forceDuplicate; }
    public ReceiptPrintFlag getReceiptPrintFlag() { return receiptPrintFlag; }
}
