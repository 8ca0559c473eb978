/*
 * Creates a customer tag from the form's tag input and, on success, adds it to the form's selected
 * tags. The country comes from the cached user_country value, or from the default provider when
 * that value is empty. A duplicate tag shows a dedicated toast and other failures show a generic
 * one.
 */
package com.fensaren.module_crm

import form.CustomerFormState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.exception.RepeatTagErrorException
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.module_common.utils.ShopUtil
import region.CountryCodeProvider
import app.common.util.ToastUtil

class AddCustomerTag(
    private val formState: CustomerFormState,
    private val viewModel: CRMViewModel
) {
    suspend operator fun invoke() {
        // Empty input makes no repository call.
        if (formState.tagInput.value.isEmpty()) return

        var country = CacheStore.getValue(Utils.getApp(), "user_country", "")
        if (country.isEmpty()) {
            country = CountryCodeProvider.getCountryCode()
        }

        // Each new tag gets one of these colours at random.
        val colors = listOf("#FFFFFF", "#FFDE4E", "#8C9AFA", "#5CCF6E", "#FF8C8D")
        val result = viewModel.crmRepository.addTag(
            colors.random(),
            viewModel.user?.supplierId ?: "",
            country,
            formState.tagInput.value,
            viewModel.user?.userId ?: "",
            viewModel.user?.nickname ?: "",
            ShopUtil.resolveShopId(viewModel.shopRepository)
        )

        result.onSuccess {
            viewModel.addSelectedTag(formState, formState.tagInput.value)
            // The input is cleared only after addSelectedTag has read it, so the added tag keeps
            // its text.
            formState.tagInput.value = ""
        }.onFailure { throwable ->
            when (throwable) {
                is RepeatTagErrorException -> ToastUtil.showPlainRes(R.string.customer_repeat_tag)
                else -> ToastUtil.showFailure()
            }
        }
    }
}
