/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PollService has the service graph
 * inject a PollService through it.
 */
package com.fensaren.data.delivery.common.service;

public interface PollService_GeneratedInjector {
    void inject(PollService service);
}
