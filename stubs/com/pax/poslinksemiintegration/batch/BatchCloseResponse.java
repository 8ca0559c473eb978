/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the answer to a batch close: how many transactions it settled.
 */
package com.pax.poslinksemiintegration.batch;

import com.pax.posmodel.BaseResponse;

public class BatchCloseResponse extends BaseResponse {
    private final int settledCount;

    public BatchCloseResponse(String responseCode, String responseMessage, int settledCount) {
        super(responseCode, responseMessage);
        this.settledCount = settledCount;
    }

    public int settledCount() { return settledCount; }
}
