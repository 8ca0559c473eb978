/*
 * Submits an invoice issue request through crmApi. A thrown error is caught, printed, and
 * converted into a BaseModel by ApiException, with a 401 invalidating the token first.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.TokenManager
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException

suspend fun CRMRepository.invoiceIssueWithErrorHandling(model: InvoiceIssueModel): BaseModel<Any> = try {
    this.crmApi.issueInvoice(model)
} catch (e: Throwable) {
    e.printStackTrace()

    if (e is HttpException && e.code() == 401) {
        // handle http 401 exception
        TokenManager.invalidateToken()
    }
    // Conversion runs for every caught error, including a 401.
    ApiException.from(e).toResponse()
}
