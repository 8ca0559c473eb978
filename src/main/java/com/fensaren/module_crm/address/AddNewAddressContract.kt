/*
 * Launch contract for AddNewAddressActivity. createIntent puts the input address under
 * "delivery_address", and parseResult reads the same key back from the result intent.
 */
package com.fensaren.module_crm.address

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.data.crm.model.CustomerDeliveryAddress

class AddNewAddressContract :
    ActivityResultContract<CustomerDeliveryAddress?, CustomerDeliveryAddress?>() {
    override fun createIntent(context: Context, input: CustomerDeliveryAddress?): Intent =
        Intent(context, AddNewAddressActivity::class.java).apply {
            putExtra("delivery_address", input)
        }

    override fun parseResult(resultCode: Int, intent: Intent?): CustomerDeliveryAddress? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "delivery_address", CustomerDeliveryAddress::class.java
            )
        } else {
            intent?.getSerializableExtra("delivery_address") as? CustomerDeliveryAddress?
        }
}
