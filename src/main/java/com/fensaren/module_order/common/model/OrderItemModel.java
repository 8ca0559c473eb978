/*
 * An abstract class with no members, usable only through its subclasses.
 */
package com.fensaren.module_order.common.model;

public abstract class OrderItemModel {}
