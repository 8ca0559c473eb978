package app.ext

import androidx.compose.ui.Modifier

/**
 * The page modifiers of the order-record pages, under the names their callers import
 * (InStoreHistoryPage, UnPaidDetailView). Their sibling pages (OnlineHistoryPage and the unpaid
 * list's own row) lay out the same panels with no further modifier, so both keep the size,
 * background and padding the caller sets and add nothing of their own.
 */
fun Modifier.withPageDefaults(): Modifier = this

/** The detail panel beside an order list (UnPaidDetailView): [modifier] as the caller built it. */
fun sidePanel(modifier: Modifier): Modifier = modifier
