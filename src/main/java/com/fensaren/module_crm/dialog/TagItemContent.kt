/*
 * Renders one lazy-list row as a DropDownTagItem whose click toggles this tag in the form's
 * selected tags.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.crm.model.CustomerTagModel
import app.customer.state.CustomerFormState
import kotlin.jvm.internal.Ref

class TagItemContent(
    private val selected: Ref.BooleanRef,
    private val tagName: Ref.ObjectRef<String>,
    private val formState: CustomerFormState,
    private val tag: CustomerTagModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The selected flag and label are read from their Ref holders each time the row composes,
        // not when this object is built.
        DropDownTagItem(
            selected.element,
            tagName.element,
            {
                // Toggles the tag in the form's selection
                if (selected.element) {
                    formState.selectedTags.remove(tag)
                } else {
                    formState.selectedTags.add(tag)
                }
            }
        )
    }
}
