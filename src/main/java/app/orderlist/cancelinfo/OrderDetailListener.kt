/*
 * Callback contract for two order detail actions; implementers must provide both.
 */
package app.orderlist.cancelinfo

interface OrderDetailListener {
    fun onPrimaryAction()
    fun onSecondaryAction()
}
