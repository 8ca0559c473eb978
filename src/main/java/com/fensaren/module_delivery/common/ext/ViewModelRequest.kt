package com.fensaren.module_delivery.common.ext

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.ext.fetch
import com.fensaren.module_common.ext.handleError
import com.fensaren.module_common.ext.toApiResult
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel

/**
 * Runs one platform request and always hands back a T: the response itself on success; on any
 * failure (no network, an exception, a model whose success() is false, a null response) onError
 * gets the error first, then the failed model is returned, or, when there is none, an empty T
 * (built through its no-argument constructor) carrying the error code and message.
 */
suspend inline fun <reified T> ViewModel.request(
    showToast: Boolean = true,
    noinline onError: (ApiResult.Error) -> Unit = { handleError(showToast, it) },
    crossinline api: suspend () -> T,
): T {
    return when (val result = fetch { toApiResult(api()) }) {
        is ApiResult.Success -> result.data as T
        is ApiResult.Error -> {
            onError(result)
            (result.data as? T) ?: emptyErrorModel(T::class.java, result)
        }
    }
}

/**
 * An empty model of the given class that carries the error's code and message; throws when the
 * class has no constructor that takes no arguments.
 */
fun <T> emptyErrorModel(type: Class<T>, error: ApiResult.Error): T {
    val constructor = type.constructors.firstOrNull { it.parameterCount == 0 }
        ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
    @Suppress("UNCHECKED_CAST")
    return (constructor.newInstance() as T).also {
        if (it is IBaseModel) {
            it.resultCode = error.errorCode
            it.errorMsg = error.errorMsg
        }
    }
}
