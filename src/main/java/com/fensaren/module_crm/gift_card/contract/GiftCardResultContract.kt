/*
 * Bridges callers to GiftCardActivity through the Activity Result API. createIntent packs the
 * request model into the intent under "gift_card_request". parseResult reads a GiftCardResultModel
 * back from the returned intent's "gift_card_result" extra, so a launcher registered with this
 * contract receives that model or null.
 */
package com.fensaren.module_crm.gift_card.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.module_crm.gift_card.GiftCardActivity

/**
 * ================================================
 * 礼品卡页面启动合约
 *
 * 【设计意图】
 * - 启动礼品卡页面，并从返回的 Intent 中取出结果模型。
 * ================================================
 */
class GiftCardResultContract : ActivityResultContract<GiftCardRequestModel, GiftCardResultModel?>() {

    override fun createIntent(context: Context, input: GiftCardRequestModel): Intent {
        return Intent(context, GiftCardActivity::class.java).apply {
            putExtra(
                "gift_card_request",
                input
            )
        }
    }

    /**
     * The result comes only from the extra and resultCode is not consulted; a null intent, a
     * missing extra or a value of another type all give null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): GiftCardResultModel? {
        // API 33 added the class-checked getSerializableExtra overload; older releases use the
        // untyped call plus a safe cast, so a mismatched value becomes null instead of throwing.
        return if (Build.VERSION.SDK_INT >= 33) {
            intent?.getSerializableExtra(
                "gift_card_result",
                GiftCardResultModel::class.java
            )
        } else {
            intent?.getSerializableExtra("gift_card_result") as? GiftCardResultModel
        }
    }
}
