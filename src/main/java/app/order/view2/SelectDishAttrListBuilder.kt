/*
 * Fills a lazy list with the option sections for one cart dish, used as a function applied to a
 * LazyListScope. Up to three items are added in fixed order: a price and weight block, an
 * attribute selector, then the extras view. Weight edits write into model.weight, and the selector
 * and extras callbacks call viewModel.updateAttrText.
 */
package app.order.view2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.modifierDddOnsList
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getSelectSkuIndex
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import util.isTrue
internal class SelectDishAttrListBuilder(
    private val model: ShopCartModel,
    private val viewModel: OrderBaseViewModel,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // This is one lazy item: a 24 dp-spaced column followed by a 32 dp spacer. A dish with
        // both flags shows the price input above the weight field.
        if (model.dishModel.is_open_price.isTrue() || model.dishModel.is_weight_dishes.isTrue()) {
            lazyColumn.item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    if (model.dishModel.is_open_price.isTrue()) {
                        // The starting price comes from the SKU at the first selected attribute
                        // index, or index 0 when none is selected. With no SKU list or a null
                        // entry, it is 0. Example: selectSkuAttributes [2, 1] reads sku_list[2].
                        val salePrice = model.dishModel.sku_list?.let { skuList ->
                            val skuIndex = model.selectSkuAttributes.getOrNull(0) ?: 0
                            skuList[skuIndex]?.getSalePrice()
                        } ?: 0L
                        NewDishAttrOpenPriceInputView(
                            amount = salePrice,
                            showCode = model.dishModel.is_weight_dishes,
                            code = model.dishModel.weight_unit,
                            viewModel = viewModel
                        )
                    }
                    if (model.dishModel.is_weight_dishes.isTrue()) {
                        // The field starts from model.weight's current value, and each change is
                        // written back to it. A null weight unit is passed as an empty string.
                        NewDishAttrWeightTextField(
                            modifier = Modifier,
                            initWeight = model.weight.value,
                            weightUnit = model.dishModel.weight_unit ?: "",
                            onChange = {
                                model.weight.value = it
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.size(32.dp))
            }
        }
        // A dish with no SKU list, only delisted SKUs, or a spec_type of "single" gets no
        // attribute selector.
        if (!model.dishModel.sku_list?.filter { it.stock_status != "delisted" }.isNullOrEmpty() &&
            model.dishModel.spec_type != "single"
        ) {
            lazyColumn.item {
                selectAttributeList(
                    selectedDish = model.dishModel,
                    selectAttributes = model.selectSkuAttributes,
                    openPrice = model.openPrice
                ) {
                    viewModel.updateAttrText()
                }
                Spacer(modifier = Modifier.size(32.dp))
            }
        }
        // This item is added for every dish. It is keyed to getSelectSkuIndex and the model's two
        // extra-selection maps.
        lazyColumn.item {
            NewExtraModelView(
                dishIndex = model.getSelectSkuIndex(),
                extraModels = model.dishModel.modifierDddOnsList(),
                selectExtraNeedingMap = model.selectExtraNeedingMap,
                selectExtraOptionMap = model.selectExtraOptionMap
            ) {
                viewModel.updateAttrText()
            }
        }
    }
}
