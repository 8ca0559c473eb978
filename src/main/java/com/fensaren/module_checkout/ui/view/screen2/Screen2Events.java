/*
 * Holds the event keys for one checkout screen's page states: price confirmation, waiting for
 * payment, continuing payment, tip selection, payment failure, success and the action after
 * success. Each key is exposed both as a constant and through a getter that returns the same
 * string.
 */
package com.fensaren.module_checkout.ui.view.screen2;

public abstract class Screen2Events {
    /**
     * These are compile-time constant strings, so Java code that reads the fields directly gets
     * the value inlined, while the getters hand out the same values through a method call.
     */
    public static final String confirmPrice = "SCREEN_2_VIEW_PAGE_CONFIRM_PRICE";
    public static final String continuePay = "SCREEN_2_VIEW_PAGE_CONTINUE_PAY";
    public static final String payFail = "SCREEN_2_VIEW_PAGE_PAY_FAIL";
    public static final String selectTip = "SCREEN_2_VIEW_PAGE_SELECT_TIP";
    public static final String success = "SCREEN_2_VIEW_PAGE_SUCCESS";
    public static final String successAction = "SCREEN_2_VIEW_PAGE_SUCCESS_ACTION";
    public static final String waitPay = "SCREEN_2_VIEW_PAGE_WAIT_PAY";

    public static final String getConfirmPrice() {
        return confirmPrice;
    }

    public static final String getWaitPay() {
        return waitPay;
    }

    public static final String getContinuePay() {
        return continuePay;
    }

    public static final String getPayFail() {
        return payFail;
    }

    public static final String getSelectTip() {
        return selectTip;
    }

    public static final String getSuccess() {
        return success;
    }

    public static final String getSuccessAction() {
        return successAction;
    }
}
