/*
 * An abstract class with no members, so it can be used only through subclasses.
 */
package com.fensaren.module_order.common.model;

public abstract class OrderSummaryModel {}
