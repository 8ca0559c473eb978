/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the terminal's answer to a credit command: the card, the host's references and the time.
 */
package com.pax.poslinksemiintegration.transaction;

import com.pax.posmodel.BaseResponse;

public class DoCreditResponse extends BaseResponse {
    /** A value with a name, as the SDK reports card types and entry modes. */
    public static final class Named {
        private final String name;

        public Named(String name) { this.name = name; }
        public String name() { return name; }
    }

    public static final class AccountInformation {
        private final String account;
        private final Named cardType;
        private final Named entryMode;

        public AccountInformation(String account, String cardType, String entryMode) {
            this.account = account;
            this.cardType = new Named(cardType);
            this.entryMode = new Named(entryMode);
        }

        public String account() { return account; }
        public Named cardType() { return cardType; }
        public Named entryMode() { return entryMode; }
    }

    public static final class HostInformation {
        private final String authorizationCode;
        private final String hostReferenceNumber;

        public HostInformation(String authorizationCode, String hostReferenceNumber) {
            this.authorizationCode = authorizationCode;
            this.hostReferenceNumber = hostReferenceNumber;
        }

        public String authorizationCode() { return authorizationCode; }
        public String hostReferenceNumber() { return hostReferenceNumber; }
    }

    public static final class PaymentTransactionInformation {
        private final String edcType;
        private final String globalUid;
        private final String sn;

        public PaymentTransactionInformation(String edcType, String globalUid, String sn) {
            this.edcType = edcType;
            this.globalUid = globalUid;
            this.sn = sn;
        }

        public String edcType() { return edcType; }
        public String globalUid() { return globalUid; }
        public String sn() { return sn; }
    }

    public static final class TraceInformation {
        private final String timeStamp;

        public TraceInformation(String timeStamp) { this.timeStamp = timeStamp; }
        public String timeStamp() { return timeStamp; }
    }

    private final AccountInformation accountInformation;
    private final HostInformation hostInformation;
    private final PaymentTransactionInformation paymentTransactionInformation;
    private final TraceInformation traceInformation;

    public DoCreditResponse(String responseCode, String responseMessage, AccountInformation accountInformation,
                            HostInformation hostInformation, PaymentTransactionInformation paymentTransactionInformation,
                            TraceInformation traceInformation) {
        super(responseCode, responseMessage);
        this.accountInformation = accountInformation;
        this.hostInformation = hostInformation;
        this.paymentTransactionInformation = paymentTransactionInformation;
        this.traceInformation = traceInformation;
    }

    /** An answer without a transaction (declined, timed out, not found, ...). */
    public static DoCreditResponse refused(String responseCode, String responseMessage) {
        return new DoCreditResponse(responseCode, responseMessage, null, null, null, null);
    }

    public AccountInformation accountInformation() { return accountInformation; }
    public HostInformation hostInformation() { return hostInformation; }
    public PaymentTransactionInformation paymentTransactionInformation() { return paymentTransactionInformation; }
    public TraceInformation traceInformation() { return traceInformation; }
}
