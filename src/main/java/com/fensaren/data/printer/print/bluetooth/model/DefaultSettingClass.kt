/*
 * Builds the factory auto-print settings for each ordering mode as AutoPrintModel trees: per mode
 * a list of triggers, and per trigger the receipt kinds that are switched on or off. Five getter
 * properties build a fresh tree on every read, so a caller can edit the mutable lists and var
 * fields without touching anyone else's copy. Three stored properties each capture one tree from
 * the matching getter when the companion is first initialized, and then return that same shared
 * instance on every read. Each condition carries a type naming its mode and a name that the
 * typeName extensions turn into a label where they know it.
 */
package com.fensaren.data.printer.print.bluetooth.model

/**
 * Holds no instance state; every default is reached through the companion, as in
 * DefaultSettingClass.eatBeforePayDefault.
 */
class DefaultSettingClass {
    /**
     * Everything below belongs to the class rather than to an instance: stored values are built
     * once, and getters run on each access.
     */
    companion object {
        /**
         * Evaluated once, when the companion is first initialized. It reads eatBeforePayDefault,
         * which works even though that getter is declared below, because the getter has no backing
         * field and builds its value on the spot. Every reader then gets the same instance with
         * mutable lists, so an edit made through one reference, such as flipping is_open on a
         * receipt, is seen by every other reader of eatBeforePay. eatBeforePayDefault still
         * returns the untouched defaults.
         */
        val eatBeforePay: AutoPrintModel = eatBeforePayDefault

        /**
         * The same kind of single shared snapshot as eatBeforePay, taken from eatAfterPayDefault;
         * reading eatAfterPayDefault later gives a separate new tree and leaves this instance as
         * it is.
         */
        val eatAfterPay: AutoPrintModel = eatAfterPayDefault

        /**
         * Shared snapshot of eMenuDefault, built the same way; the two dalneLor sets have no
         * stored counterpart and exist only as fresh getter results.
         */
        val eMenu: AutoPrintModel = eMenuDefault

        /**
         * Nine triggers, all of type pos_eat_first, holding 17 receipt entries, of which 13 are
         * on. The four entries that are off are the order receipt under new_order_manual_confirm
         * and all three receipts under cancel_product. So by default cancelling a product prints
         * nothing, manual confirmation prints only preparation, and new_order_to_confirm prints
         * only order. checkout prints only the checkout receipt here. Auto confirmation,
         * third-party input, self pick, self delivery and third-party orders each print order and
         * preparation.
         */
        val eatBeforePayDefault: AutoPrintModel
            get() = AutoPrintModel(
                mutableListOf(
                    AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_to_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_auto_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_manual_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = false
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "checkout",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "checkout",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "thirdparty_new_order_input",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_self_pick",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_self_delivery",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "thirdparty_new_order",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "cancel_product",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = false
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = false
                            ),
                            PrintReceiptEnableModel(
                                name = "remove_dish_receipt",
                                is_open = false
                            )
                        )
                    )
                )
            )

        /**
         * Six triggers of type pos_pay_first, with 13 receipt entries, of which 10 are on. Unlike
         * the eat-first set, there is no new_order_to_confirm, auto confirm or manual confirm
         * trigger, and checkout prints both the checkout and the preparation receipt. The four
         * third-party and self-service new-order triggers print order and preparation.
         * cancel_product keeps order, preparation and remove_dish_receipt all off, as in the
         * eat-first set.
         */
        val eatAfterPayDefault: AutoPrintModel
            get() = AutoPrintModel(
                mutableListOf(
                    AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "checkout",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "checkout",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "thirdparty_new_order_input",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "new_order_self_pick",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "new_order_self_delivery",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "thirdparty_new_order",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = true
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "cancel_product",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "order",
                                is_open = false
                            ),
                            PrintReceiptEnableModel(
                                name = "preparation",
                                is_open = false
                            ),
                            PrintReceiptEnableModel(
                                name = "remove_dish_receipt",
                                is_open = false
                            )
                        )
                    )
                )
            )

        /**
         * Six triggers of type e_menu, with 11 receipt entries, of which 10 are on. It repeats the
         * three eat-first confirmation triggers with the same switches, including order off under
         * new_order_manual_confirm. It also keeps self pick, self delivery and
         * thirdparty_new_order with order and preparation on. None of checkout,
         * thirdparty_new_order_input or cancel_product appears in this set.
         */
        val eMenuDefault: AutoPrintModel
            get() = AutoPrintModel(
                mutableListOf(
                    AutoPrintCondition(
                        type = "e_menu",
                        name = "new_order_to_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = true)
                        )
                    ), AutoPrintCondition(
                        type = "e_menu",
                        name = "new_order_auto_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = true),
                            PrintReceiptEnableModel(name = "preparation", is_open = true)
                        )
                    ), AutoPrintCondition(
                        type = "e_menu",
                        name = "new_order_manual_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = false),
                            PrintReceiptEnableModel(name = "preparation", is_open = true)
                        )
                    ), AutoPrintCondition(
                        type = "e_menu",
                        name = "new_order_self_pick",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = true),
                            PrintReceiptEnableModel(name = "preparation", is_open = true)
                        )
                    ), AutoPrintCondition(
                        type = "e_menu",
                        name = "new_order_self_delivery",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = true),
                            PrintReceiptEnableModel(name = "preparation", is_open = true)
                        )
                    ), AutoPrintCondition(
                        type = "e_menu",
                        name = "thirdparty_new_order",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(name = "order", is_open = true),
                            PrintReceiptEnableModel(name = "preparation", is_open = true)
                        )
                    )
                )
            )
        /**
         * Two pos_eat_first triggers, new_order_confirm and accept_online_order, each with a
         * single tag receipt switched on. None of these three names is handled by the typeName
         * extensions, so their labels come out empty. Since the type matches eatBeforePayDefault,
         * the type alone does not show which of the two sets a condition came from.
         */
        val dalneLorEatFirstDefault: AutoPrintModel
            get() = AutoPrintModel(
                mutableListOf(
                    AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "new_order_confirm",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "tag",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_eat_first",
                        name = "accept_online_order",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "tag",
                                is_open = true
                            )
                        )
                    )
                )
            )

        /**
         * Pay-first counterpart with new_order_coming and accept_online_order, each again enabling
         * only tag. It shares the pos_pay_first type with eatAfterPayDefault and, like the
         * eat-first version, has no stored snapshot, so every read builds a new two-item list.
         * new_order_coming, accept_online_order and tag all fall to the empty else label in the
         * typeName extensions.
         */
        val dalneLorPayFirstDefault: AutoPrintModel
            get() = AutoPrintModel(
                mutableListOf(
                    AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "new_order_coming",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "tag",
                                is_open = true
                            )
                        )
                    ), AutoPrintCondition(
                        type = "pos_pay_first",
                        name = "accept_online_order",
                        print_receipts = mutableListOf(
                            PrintReceiptEnableModel(
                                name = "tag",
                                is_open = true
                            )
                        )
                    )
                )
            )
    }
}
