/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): which receipts the terminal prints for a transaction.
 */
package com.pax.poslinkadmin.constant;

public enum ReceiptPrintFlag {
    NO_RECEIPT, MERCHANT_COPY, CUSTOMER_COPY, BOTH_COPIES
}
