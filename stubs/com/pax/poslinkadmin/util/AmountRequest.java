/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the amounts of a credit request, in minor units as text.
 */
package com.pax.poslinkadmin.util;

public class AmountRequest {
    private String transactionAmount;
    private String tipAmount;

    public void setTransactionAmount(String transactionAmount) { this.transactionAmount = transactionAmount; }
    public void setTipAmount(String tipAmount) { this.tipAmount = tipAmount; }
    public String getTransactionAmount() { return transactionAmount; }
    public String getTipAmount() { return tipAmount; }
}
