/*
 * Builds the discovery Manager for a list of interface types. The public create rejects an empty
 * list and removes duplicate types. A single type goes to the per-type create, while several types
 * are each built and wrapped in one MultiplePrinterDiscovery. Errors are logged through Logger before they are
 * thrown.
 */
package com.starmicronics.stario10

import android.content.Context
import androidx.annotation.Keep
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import discovery.BluetoothDiscovery
import discovery.BluetoothLeDiscovery
import discovery.GattSession
import app.sync.LanPrinterDiscovery
import app.sync.MultiplePrinterDiscovery
import discovery.UsbDeviceFinder
import log.Logger
import printer.model.Manager

abstract class StarDeviceDiscoveryManagerFactory {

    @Keep
    companion object {
        /**
         * Return type is always a Manager: either one type's manager or a MultiplePrinterDiscovery over several.
         */
        internal fun create(interfaceTypes: List<InterfaceType>, context: Context): Manager {
            Logger.of(this).log {
                Logger.trace(interfaceTypes)
            }

            // An empty list is an argument error, logged and then thrown as
            // StarIO10ArgumentException.
            if (interfaceTypes.isEmpty()) {
                val e = StarIO10ArgumentException(StarIO10ErrorMessage.InterfaceIsNotSpecified.message())

                Logger.of(this).log {
                    Logger.describe(e)
                }

                throw e
            }

            // distinct keeps first-seen order, so [Lan, Lan] becomes [Lan] and then takes the
            // single-manager path.
            val distinctInterfaceTypes = interfaceTypes.distinct()

            return if (distinctInterfaceTypes.size == 1) {
                // When only one distinct type remains, every element equals it, so
                // interfaceTypes[0] is that type.
                StarDeviceDiscoveryManagerFactory.create(interfaceTypes[0], context)
            } else {
                val discoveryManagers = distinctInterfaceTypes.mapNotNull {
                    StarDeviceDiscoveryManagerFactory.create(it, context)
                }

                // For example, [Lan, Usb] gives a MultiplePrinterDiscovery holding LanPrinterDiscovery and the
                // Usb MultiplePrinterDiscovery, so runners can nest.
                MultiplePrinterDiscovery(discoveryManagers, context)
            }
        }

        /**
         * Maps one interface type to its concrete discovery Manager and logs the requested type
         * first.
         */
        private fun create(interfaceType: InterfaceType, context: Context): Manager {
            Logger.of(this).log {
                Logger.trace(interfaceType)
            }

            return when (interfaceType) {
                InterfaceType.Lan -> {
                    LanPrinterDiscovery(context)
                }
                InterfaceType.Bluetooth -> {
                    BluetoothDiscovery(context)
                }
                InterfaceType.BluetoothLE -> {
                    BluetoothLeDiscovery(context)
                }
                // Usb discovery combines UsbDeviceFinder and GattSession under its own MultiplePrinterDiscovery
                // instead of using a single finder.
                InterfaceType.Usb -> {
                    val discoveryManagers: List<Manager> = listOf(
                        UsbDeviceFinder(context),
                        GattSession(context)
                    )

                    MultiplePrinterDiscovery(discoveryManagers, context)
                }
                else -> {
                    val e = StarIO10ArgumentException(StarIO10ErrorMessage.NotSupportedInterface.message())

                    Logger.of(this).log {
                        Logger.describe(e)
                    }

                    throw e
                }
            }
        }
    }
}
