/*
 * Builds a no-argument callback for one category. When run, it passes that category's id to a
 * one-argument action, so each category can get its own click handler. invoke() returns Unit in
 * place of the action's result.
 */
package com.fensaren.module_order.common.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.fensaren.export_db.entity.NewDishCategoryEntity;

import kotlin.Unit;

public final class CategoryClickAction implements Function0 {

    public final Function1 action;

    public final NewDishCategoryEntity category;

    public CategoryClickAction(Function1 action, NewDishCategoryEntity category) {
        super();
        this.action = action;
        this.category = category;
    }

    public final void runAction() {
        // The id is read each time this runs, not when the object is built; a null category throws
        // NullPointerException here.
        action.invoke(category.getCategory_id());
    }

    @Override
    public Object invoke() {
        runAction();
        return Unit.INSTANCE;
    }
}
