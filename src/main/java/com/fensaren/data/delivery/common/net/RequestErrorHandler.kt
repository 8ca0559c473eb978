/*
 * Turns the executor's report function into a callback that takes an ApiException and returns
 * nothing.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.project_common.net.ApiException
import remote.RequestExecutor
import remote.report

class RequestErrorHandler(
    private val request: RequestExecutor
) : Function1<ApiException, Unit> {
    override fun invoke(it: ApiException) {
        report(request, it)
    }
}
