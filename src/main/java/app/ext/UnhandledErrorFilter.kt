/*
 * Serves as handleError's default filter, which never claims an error, so the type-based handling
 * always runs.
 */
package app.ext

import com.fensaren.module_common.model.ApiResult

class UnhandledErrorFilter : Function1<ApiResult.Error, Boolean> {
    override fun invoke(it: ApiResult.Error): Boolean = false
}
