/*
 * Shows the shift settlement screen for the "/module_home/daily_settlement" route. While the shift
 * view model's load state is anything other than Completed, it shows a loading text. Once loading
 * is complete, it picks one of three shift detail views from the configured payment channel list.
 * Every view receives a callback that closes the activity.
 */
package com.fensaren.module_home.change_schedule

import android.os.Build
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.compose.ui.res.stringResource
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.base.BaseActivity
import ui.common.LoadingWithText
import com.fensaren.module_home.R
import change_schedule.ui.ShiftDetailTopLayerView
import change_schedule.ui.WyndMeShiftDetailTopLayerView
import change_schedule.ui.DeJaVooShiftDetailTopLayerView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import dagger.hilt.android.AndroidEntryPoint

@Route(path = "/module_home/daily_settlement")
@AndroidEntryPoint
class DailySettlementActivity : Hilt_DailySettlementActivity() {

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is added as a lifecycle observer, so it receives this activity's
        // lifecycle events from here on.
        lifecycle.addObserver(shiftViewModel)
        setExitAnimClose()
        setContent {
            val state = shiftViewModel.loadState.value
            if (state == LoadState.Completed) {
                // Show the settlement view that matches the configured payment channel
                if(isDeJaVooPay(shiftViewModel.payChannelList.value)){
                    DeJaVooShiftDetailTopLayerView(shiftViewModel){finish()}
                }
                else if(isWyndMePay(shiftViewModel.payChannelList.value)){
                    WyndMeShiftDetailTopLayerView(shiftViewModel){finish()}
                }
                else{
                    ShiftDetailTopLayerView(shiftViewModel){finish()}
                }
            } else {
                LoadingWithText(text = stringResource(R.string.common_loading))
            }
        }

        // Loading starts only after the content is set, so the loading text stays up until
        // initShiftDetail moves the load state to Completed.
        shiftViewModel.initShiftDetail()
        shiftViewModel.setSelectedFlag(true)
    }

    /**
     * viewModels() creates the view model lazily; the first access is the observer registration in
     * onCreate, after super.onCreate.
     */
    val shiftViewModel: ShiftViewModel by viewModels()

}
