/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): a card keyed in by hand: number, expiry (MMYY) and CVV.
 */
package com.pax.poslinksemiintegration.util;

public class AccountRequest {
    private String account;
    private String cardExpireDate;
    private String cvvCode;

    public void setAccount(String account) { this.account = account; }
    public void setCardExpireDate(String cardExpireDate) { this.cardExpireDate = cardExpireDate; }
    public void setCvvCode(String cvvCode) { this.cvvCode = cvvCode; }

    public String getAccount() { return account; }
    public String getCardExpireDate() { return cardExpireDate; }
    public String getCvvCode() { return cvvCode; }
}
