/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): one credit-card command: its type, amounts, card, reference and behaviour.
 */
package com.pax.poslinksemiintegration.transaction;

import com.pax.poslinkadmin.constant.TransactionType;
import com.pax.poslinkadmin.util.AmountRequest;
import com.pax.poslinksemiintegration.util.AccountRequest;
import com.pax.poslinksemiintegration.util.AvsRequest;
import com.pax.poslinksemiintegration.util.HostGateway;
import com.pax.poslinksemiintegration.util.TraceRequest;
import com.pax.poslinksemiintegration.util.TransactionBehavior;

public class DoCreditRequest {
    private TransactionType transactionType;
    private AmountRequest amountInformation;
    private TraceRequest traceInformation;
    private TransactionBehavior transactionBehavior;
    private AccountRequest accountInformation;
    private AvsRequest avsInformation;
    private HostGateway hostGateway;

    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
    public void setAmountInformation(AmountRequest amountInformation) { this.amountInformation = amountInformation; }
    public void setTraceInformation(TraceRequest traceInformation) { this.traceInformation = traceInformation; }
    public void setTransactionBehavior(TransactionBehavior transactionBehavior) { this.transactionBehavior = transactionBehavior; }
    public void setAccountInformation(AccountRequest accountInformation) { this.accountInformation = accountInformation; }
    public void setAvsInformation(AvsRequest avsInformation) { this.avsInformation = avsInformation; }
    public void setHostGateway(HostGateway hostGateway) { this.hostGateway = hostGateway; }

    public TransactionType getTransactionType() { return transactionType; }
    public AmountRequest getAmountInformation() { return amountInformation; }
    public TraceRequest getTraceInformation() { return traceInformation; }
    public TransactionBehavior getTransactionBehavior() { return transactionBehavior; }
    public AccountRequest getAccountInformation() { return accountInformation; }
    public AvsRequest getAvsInformation() { return avsInformation; }
    public HostGateway getHostGateway() { return hostGateway; }
}
