package repository

import com.fensaren.data.delivery.common.net.executeRequest
import com.fensaren.project_common.net.ApiException
import remote.report

/**
 * Runs a call whose answer isn't needed: a failure is reported and comes back as the Result's
 * ApiException, never thrown.
 */
suspend fun <T> DeliveryRepository.safeRequest(api: suspend () -> T): Result<T> =
    executeRequest(this, api).onFailure { report(this, it as ApiException) }
