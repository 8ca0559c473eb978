/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the payment
 * terminal itself, as POSLinkSemi.connectDevice() puts it at an address. It keeps what happens at
 * the counter (a card presented, a button pressed, a text typed: put in by a run or a test) and
 * its ledger of credit transactions, and answers each command from them with the SDK's result
 * codes: 000000 OK, 100001 timed out (nothing presented or typed), 100002 aborted (cancel()),
 * 100003 error, 100021 already completed, 100023 original transaction not found, 100040 declined.
 */
package com.pax.poslinksemiintegration;

import com.pax.poslinkadmin.constant.TransactionType;
import com.pax.poslinkadmin.form.InputTextRequest;
import com.pax.poslinkadmin.form.InputTextResponse;
import com.pax.poslinkadmin.form.ShowDialogRequest;
import com.pax.poslinkadmin.form.ShowDialogResponse;
import com.pax.poslinkadmin.manage.InitResponse;
import com.pax.poslinkadmin.manage.ResetResponse;
import com.pax.poslinksemiintegration.batch.BatchCloseResponse;
import com.pax.poslinksemiintegration.transaction.DoCreditRequest;
import com.pax.poslinksemiintegration.transaction.DoCreditResponse;
import com.pax.poslinksemiintegration.util.AccountRequest;
import com.pax.poslinksemiintegration.util.HostGateway;
import com.pax.posmodel.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public final class TerminalDevice {
    public static final String TIMEOUT = "100001";
    public static final String ABORTED = "100002";
    public static final String ERROR = "100003";
    public static final String ALREADY_COMPLETED = "100021";
    public static final String NOT_FOUND = "100023";
    public static final String DECLINED = "100040";

    /** A card at the terminal: its number, how it was read, and whether the issuer declines it. */
    private static final class Card {
        final String account;
        final String entryMode;
        final boolean declined;

        Card(String account, String entryMode, boolean declined) {
            this.account = account;
            this.entryMode = entryMode;
            this.declined = declined;
        }
    }

    /** One credit transaction in the terminal's ledger. */
    public static final class Record {
        public final TransactionType type;
        public final String globalUid;
        public final String hostReferenceNumber;
        public final String authorizationCode;
        public final String account;
        public long amount;
        public long tip;
        /** AUTH, CAPTURED, RETURNED or VOIDED. */
        public String status;
        /** Part of the batch still open (not yet closed). */
        public boolean inOpenBatch = true;
        /** For a return: the transaction it pays back. */
        public final Record original;

        Record(TransactionType type, int seq, String account, long amount, long tip, String status, Record original) {
            this.type = type;
            this.globalUid = String.format(Locale.US, "G%010d", seq);
            this.hostReferenceNumber = String.format(Locale.US, "H%08d", seq);
            this.authorizationCode = String.format(Locale.US, "%06d", seq);
            this.account = account;
            this.amount = amount;
            this.tip = tip;
            this.status = status;
            this.original = original;
        }
    }

    private final String serialNumber;
    private final String modelName;
    private Card presentedCard;
    private final Deque<Integer> pressedButtons = new ArrayDeque<>();
    private final Deque<String> typedTexts = new ArrayDeque<>();
    private boolean cancelRequested;
    private int seq;
    private final List<Record> ledger = new ArrayList<>();

    TerminalDevice(String serialNumber, String modelName) {
        this.serialNumber = serialNumber;
        this.modelName = modelName;
    }

    // ---- at the counter ----

    /** The customer taps, inserts or swipes a card (entryMode e.g. "CONTACTLESS", "CHIP"). */
    public synchronized void presentCard(String account, String entryMode, boolean declined) {
        presentedCard = new Card(account, entryMode, declined);
    }

    /** The customer presses dialog button [number] (1 to 4). */
    public synchronized void pressButton(int number) {
        pressedButtons.add(number);
    }

    /** The customer types [text] on the terminal's keyboard. */
    public synchronized void typeText(String text) {
        typedTexts.add(text);
    }

    public synchronized List<Record> ledger() {
        return new ArrayList<>(ledger);
    }

    synchronized void requestCancel() {
        cancelRequested = true;
    }

    // ---- commands ----

    synchronized InitResponse init() {
        return new InitResponse(BaseResponse.OK, "OK", serialNumber, modelName);
    }

    synchronized ResetResponse reset() {
        presentedCard = null;
        pressedButtons.clear();
        typedTexts.clear();
        cancelRequested = false;
        return new ResetResponse(BaseResponse.OK, "OK");
    }

    synchronized ShowDialogResponse showDialog(ShowDialogRequest request) {
        if (takeCancel()) return new ShowDialogResponse(ABORTED, "ABORTED", null);
        Integer pressed = pressedButtons.poll();
        if (pressed == null) return new ShowDialogResponse(TIMEOUT, "TIMEOUT", null);
        if (pressed < 1 || pressed > request.buttons().size()) {
            return new ShowDialogResponse(ERROR, "NO SUCH BUTTON", null);
        }
        return new ShowDialogResponse(BaseResponse.OK, "OK", String.valueOf(pressed));
    }

    synchronized InputTextResponse inputText(InputTextRequest request) {
        if (takeCancel()) return new InputTextResponse(ABORTED, "ABORTED", null);
        String text = typedTexts.poll();
        if (text == null) return new InputTextResponse(TIMEOUT, "TIMEOUT", null);
        int maxLength = parse(request.getMaxLength(), Integer.MAX_VALUE);
        if (text.length() > maxLength) return new InputTextResponse(ERROR, "INPUT TOO LONG", null);
        return new InputTextResponse(BaseResponse.OK, "OK", text);
    }

    synchronized BatchCloseResponse batchClose() {
        int settled = 0;
        for (Record record : ledger) {
            if (record.inOpenBatch && !"AUTH".equals(record.status)) {
                record.inOpenBatch = false;
                settled++;
            }
        }
        return new BatchCloseResponse(BaseResponse.OK, "OK", settled);
    }

    synchronized DoCreditResponse doCredit(DoCreditRequest request) {
        TransactionType type = request.getTransactionType();
        if (type == null) return DoCreditResponse.refused(ERROR, "NO TRANSACTION TYPE");
        long amount = request.getAmountInformation() == null ? -1
                : parse(request.getAmountInformation().getTransactionAmount(), -1);
        long tip = request.getAmountInformation() == null ? 0
                : Math.max(0, parse(request.getAmountInformation().getTipAmount(), 0));
        HostGateway reference = request.getHostGateway();
        switch (type) {
            case SALE:
            case AUTHORIZATION: {
                if (amount <= 0) return DoCreditResponse.refused(ERROR, "INVALID AMOUNT");
                Object card = readCard(request.getAccountInformation());
                if (card instanceof DoCreditResponse) return (DoCreditResponse) card;
                Card c = (Card) card;
                Record record = add(type, c.account, amount, tip, type == TransactionType.SALE ? "CAPTURED" : "AUTH", null);
                return answer(record, c.entryMode);
            }
            case POST_AUTHORIZATION: {
                Record original = find(reference == null ? null : reference.getGlobalUid(), null);
                if (original == null) return DoCreditResponse.refused(NOT_FOUND, "ORIGINAL TRANS NOT FOUND");
                if (!"AUTH".equals(original.status)) return DoCreditResponse.refused(ALREADY_COMPLETED, "ALREADY COMPLETED");
                if (amount > 0) original.amount = amount;
                original.tip = tip;
                original.status = "CAPTURED";
                return answer(original, "MANUAL");
            }
            case RETURN: {
                if (amount <= 0) return DoCreditResponse.refused(ERROR, "INVALID AMOUNT");
                String hostReference = reference == null ? null : reference.getHostReferenceNumber();
                if (hostReference == null || hostReference.isEmpty()) {
                    Object card = readCard(request.getAccountInformation());
                    if (card instanceof DoCreditResponse) return (DoCreditResponse) card;
                    Card c = (Card) card;
                    return answer(add(type, c.account, amount, 0, "RETURNED", null), c.entryMode);
                }
                Record original = find(null, hostReference);
                if (original == null) return DoCreditResponse.refused(NOT_FOUND, "ORIGINAL TRANS NOT FOUND");
                if ("VOIDED".equals(original.status)) return DoCreditResponse.refused(ALREADY_COMPLETED, "ALREADY VOIDED");
                if (amount > refundable(original)) return DoCreditResponse.refused(ERROR, "AMOUNT EXCEEDS ORIGINAL");
                return answer(add(type, original.account, amount, 0, "RETURNED", original), "MANUAL");
            }
            case VOID: {
                Record original = find(reference == null ? null : reference.getGlobalUid(),
                        reference == null ? null : reference.getHostReferenceNumber());
                if (original == null) return DoCreditResponse.refused(NOT_FOUND, "ORIGINAL TRANS NOT FOUND");
                if ("VOIDED".equals(original.status)) return DoCreditResponse.refused(ALREADY_COMPLETED, "ALREADY VOIDED");
                original.status = "VOIDED";
                return answer(original, "MANUAL");
            }
            default:
                return DoCreditResponse.refused(ERROR, "UNSUPPORTED TRANSACTION");
        }
    }

    // ---- ledger ----

    /** The keyed card, else the card presented at the terminal; or the refusal when there is none. */
    private Object readCard(AccountRequest keyed) {
        if (takeCancel()) return DoCreditResponse.refused(ABORTED, "ABORTED");
        Card card;
        if (keyed != null && keyed.getAccount() != null && !keyed.getAccount().isEmpty()) {
            card = new Card(keyed.getAccount(), "MANUAL", false);
        } else {
            card = presentedCard;
            presentedCard = null;
        }
        if (card == null) return DoCreditResponse.refused(TIMEOUT, "TIMEOUT");
        if (card.declined) return DoCreditResponse.refused(DECLINED, "DECLINED");
        return card;
    }

    private Record add(TransactionType type, String account, long amount, long tip, String status, Record original) {
        Record record = new Record(type, ++seq, account, amount, tip, status, original);
        ledger.add(record);
        return record;
    }

    private Record find(String globalUid, String hostReferenceNumber) {
        for (Record record : ledger) {
            if (record.type == TransactionType.RETURN) continue;
            if (globalUid != null && !globalUid.isEmpty() && globalUid.equals(record.globalUid)) return record;
            if (hostReferenceNumber != null && !hostReferenceNumber.isEmpty()
                    && hostReferenceNumber.equals(record.hostReferenceNumber)) return record;
        }
        return null;
    }

    /** What is left to pay back on [original]: its amount and tip less the returns made on it. */
    private long refundable(Record original) {
        long left = original.amount + original.tip;
        for (Record record : ledger) {
            if (record.original == original && !"VOIDED".equals(record.status)) left -= record.amount;
        }
        return left;
    }

    private DoCreditResponse answer(Record record, String entryMode) {
        String account = record.account == null ? "" : record.account;
        String last4 = account.length() > 4 ? account.substring(account.length() - 4) : account;
        return new DoCreditResponse(BaseResponse.OK, "OK",
                new DoCreditResponse.AccountInformation(last4, cardType(account), entryMode),
                new DoCreditResponse.HostInformation(record.authorizationCode, record.hostReferenceNumber),
                new DoCreditResponse.PaymentTransactionInformation("CREDIT", record.globalUid, serialNumber),
                new DoCreditResponse.TraceInformation(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())));
    }

    /** The card brand by the number's leading digits. */
    private static String cardType(String account) {
        if (account.startsWith("4")) return "VISA";
        if (account.startsWith("34") || account.startsWith("37")) return "AMEX";
        if (account.startsWith("5") || account.startsWith("2")) return "MASTERCARD";
        if (account.startsWith("6")) return "DISCOVER";
        return "OTHER";
    }

    private boolean takeCancel() {
        boolean cancelled = cancelRequested;
        cancelRequested = false;
        return cancelled;
    }

    private static int parse(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
