/*
 * The customer display's detail screen (route /module_app/cds/detail): ModuleNavigator.openCdsDetail
 * hands it the mode under "cds_setting_type" and the display's CDSModel as JSON under
 * "cds_setting_model". The first creation loads them into the screen's CDSDetailViewModel, which
 * keeps them across a recreation; the content is cds.ui.CDSDetailView.
 */
package com.fensaren.calrilio.main.cds

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import cds.ui.CDSDetailView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.cds.model.CDSModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
@Route(path = "/module_app/cds/detail")
class CDSSettingDetailActivity : Hilt_CDSSettingDetailActivity() {

    private val viewModel: CDSDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val model = intent.getStringExtra("cds_setting_model")
                ?.let { GsonUtils.fromJson(it, CDSModel::class.java) } ?: CDSModel()
            viewModel.loadCDS(intent.getIntExtra("cds_setting_type", 0), model)
        }
        setContent { CDSDetailView() }
    }
}
