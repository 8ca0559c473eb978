/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the kind of a credit transaction.
 */
package com.pax.poslinkadmin.constant;

public enum TransactionType {
    SALE, AUTHORIZATION, POST_AUTHORIZATION, RETURN, VOID
}
