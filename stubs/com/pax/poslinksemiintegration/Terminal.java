/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the link to one
 * terminal, with the SDK's four command groups (manage, transaction, form, batch) and cancel().
 * Each command goes to the TerminalDevice at the link's address; with none there, it fails with
 * the link's error (ExecutionResult.isSuccessful() false).
 */
package com.pax.poslinksemiintegration;

import com.pax.poscore.commsetting.CommunicationSetting;
import com.pax.poslinkadmin.ExecutionResult;
import com.pax.poslinkadmin.form.InputTextRequest;
import com.pax.poslinkadmin.form.InputTextResponse;
import com.pax.poslinkadmin.form.ShowDialogRequest;
import com.pax.poslinkadmin.form.ShowDialogResponse;
import com.pax.poslinkadmin.manage.InitResponse;
import com.pax.poslinkadmin.manage.ResetResponse;
import com.pax.poslinksemiintegration.batch.BatchCloseRequest;
import com.pax.poslinksemiintegration.batch.BatchCloseResponse;
import com.pax.poslinksemiintegration.transaction.DoCreditRequest;
import com.pax.poslinksemiintegration.transaction.DoCreditResponse;
import com.pax.posmodel.BaseResponse;

import java.util.function.Function;

public final class Terminal {
    private final POSLinkSemi sdk;
    private final CommunicationSetting setting;

    private final Manage manage = new Manage();
    private final Transaction transaction = new Transaction();
    private final Form form = new Form();
    private final Batch batch = new Batch();

    Terminal(POSLinkSemi sdk, CommunicationSetting setting) {
        this.sdk = sdk;
        this.setting = setting;
    }

    public Manage getManage() { return manage; }
    public Transaction getTransaction() { return transaction; }
    public Form getForm() { return form; }
    public Batch getBatch() { return batch; }

    /** Asks the terminal to abort what it waits for (a card, a button, a text). */
    public void cancel() {
        TerminalDevice device = sdk.deviceAt(setting.address());
        if (device != null) device.requestCancel();
    }

    private <T extends BaseResponse> ExecutionResult<T> send(Function<TerminalDevice, T> command) {
        TerminalDevice device = sdk.deviceAt(setting.address());
        if (device == null) {
            return ExecutionResult.failed("Connect to " + setting.address() + " failed");
        }
        return ExecutionResult.answered(command.apply(device));
    }

    public final class Manage {
        public ExecutionResult<InitResponse> init() { return send(TerminalDevice::init); }
        public ExecutionResult<ResetResponse> reset() { return send(TerminalDevice::reset); }
    }

    public final class Transaction {
        public ExecutionResult<DoCreditResponse> doCredit(DoCreditRequest request) {
            return send(device -> device.doCredit(request));
        }
    }

    public final class Form {
        public ExecutionResult<ShowDialogResponse> showDialog(ShowDialogRequest request) {
            return send(device -> device.showDialog(request));
        }

        public ExecutionResult<InputTextResponse> inputText(InputTextRequest request) {
            return send(device -> device.inputText(request));
        }
    }

    public final class Batch {
        public ExecutionResult<BatchCloseResponse> batchClose(BatchCloseRequest request) {
            return send(TerminalDevice::batchClose);
        }
    }
}
