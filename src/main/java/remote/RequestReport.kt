/*
 * Where a delivery platform call's failure goes: an invalid token marks that platform's token
 * invalid (DeliveryTokenStore, which the login state watches); every failure is reported.
 */
package remote

import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException
import delivery.token2.DeliveryTokenStore
import reporting.ErrorReporter

fun report(request: RequestExecutor, e: ApiException) {
    val platform = request.getPlatform()
    if (e.type == ApiError.TokenInvalid) {
        DeliveryTokenStore.invalidate(platform)
    }
    ErrorReporter.report(
        event = "DeliveryRequestError",
        data = mapOf(
            "platform" to platform.name,
            "type" to e.type.name,
            "code" to e.code,
            "message" to e.message,
        )
    )
}
