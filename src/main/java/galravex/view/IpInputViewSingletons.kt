/*
 * Holds four shared composable lambdas, each of which emits no UI when invoked.
 */
package galravex.view

import androidx.compose.runtime.Composable

internal object IpInputViewSingletons {
    val `lambda-1`: @Composable() (() -> Unit) = {
    }
    val `lambda-2`: @Composable() (() -> Unit) = {
    }
    val `lambda-3`: @Composable() (() -> Unit) = {
    }
    val `lambda-4`: @Composable() (() -> Unit) = {
    }
}
