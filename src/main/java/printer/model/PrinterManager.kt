/*
 * Manages one printer connection through coroutines. The public calls open, getStatusAsync,
 * printCommand and disconnectAsync each run on a Default-dispatcher scope and hold one shared
 * Mutex while they work. Each of them resets interfaceErrors and checks the opened flag before
 * handing off to connect, getStatusChannel, sendCommands or close. connect gets a Port in one of
 * two ways: searchConnection cycles through the configured interface, then USB, Bluetooth and a
 * LAN fallback, or PrinterFactory is called directly. It then resolves model and emulation, wraps
 * the port in a PrinterTransport, builds a CommandSender and starts a status monitor that shares
 * the same Mutex. Status and print calls need a completed open, because only connect fills
 * printerPort, commandSender and information.
 */
package printer.model

import android.content.Context

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.StarIO10ArgumentException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10InvalidOperationException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarIO10UnsupportedModelException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.internal.StarIO10ErrorMessage
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser

import app.sync.DeviceRegistry

import bluetooth.port.BluetoothPort
import bluetooth.port.BasePort

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import printer.command.CommandSender
import printer.command.CommandSenderFactory
import printer.connection.ConnectionFactories
import printer.connection.defaultWidth
import printer.connection.hasBuzzer
import printer.connection.hasCutter
import printer.connection.hasRollPaper
import printer.factory.PrinterFactory
import printer.model.ConnectionInfo
import printer.info.ConnectionInfoFactory
import printer.response.PrinterTransport
import printer.response.PrinterTransportFactory
import printer.session.PrinterCallback
import printer.session.PrinterConnectionBase
import printer.session.PrinterJobRunner

import util.BluetoothAddress
import util.Stopwatch
import log.Logger

/**
 * The primary constructor leaves information null, so connect must ask the printer for model and
 * emulation; the secondary constructor seeds them and any stored connection info.
 */
internal class PrinterManager(val connectionSettings: StarConnectionSettings, context: Context) {
    private val appContext: Context = context
    /**
     * Created lazily by getMutex and handed to the status monitor and SafePrinterHolder, so every
     * public call and those helpers serialize on the same lock.
     */
    private var mutex: Mutex? = null
    private var address: String? = null
    private var session: SafePrinterHolder? = null
    private var printerPort: PrinterTransport? = null
    private var commandSender: CommandSender? = null
    private var statusMonitor: PrinterConnectionBase? = null
    /**
     * With a SupervisorJob, one failed async call does not cancel the other coroutines launched on
     * this scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)
    /**
     * These budgets are passed unchanged to connect, getStatusChannel and sendCommands.
     */
    private var openTimeout = 10000
    private var statusTimeout = 5000
    private var printTimeout = 30000
    private var closeTimeout = 90000
    /**
     * Replaced with a fresh instance at the start of every public call; after a failed
     * searchConnection it holds the per-interface errors from that search.
     */
    private var interfaceErrors = GattSession()
    private var information: StarPrinterInformation? = null
    /**
     * Set to true only as the last step of a successful connect, and cleared only by close.
     */
    private var opened: Boolean = false

    constructor(information: StarPrinterInformation?, connectionSettings: StarConnectionSettings, context: Context) : this(connectionSettings, context) {
        this.information = information
    }

    /**
     * The NotOpened check runs inside the async block, so callers see that failure when they
     * await, not when they call.
     */
    fun getStatusAsync(): Deferred<PrinterInfo> {
        Logger.of(this).log { Logger.trace() }
        return scope.async {
            val mutex = getMutex()
            mutex.lock()
            try {
                interfaceErrors = GattSession()
                if (!opened) {
                    val e = StarIO10InvalidOperationException(StarIO10ErrorMessage.NotOpened.message())
                    Logger.of(this).log { Logger.describe(e) }
                    throw e
                }
                getStatusChannel(statusTimeout)
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * Opening twice throws AlreadyOpened instead of running connect again and overwriting the live
     * transport, sender and session.
     */
    fun open(): Deferred<Unit> {
        Logger.of(this).log { Logger.trace(connectionSettings) }
        return scope.async {
            val mutex = getMutex()
            mutex.lock()
            try {
                interfaceErrors = GattSession()
                if (opened) {
                    val e = StarIO10InvalidOperationException(StarIO10ErrorMessage.AlreadyOpened.message())
                    Logger.of(this).log { Logger.describe(e) }
                    throw e
                }
                connect(openTimeout)
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * The text is parsed into commands for the resolved emulation and model, then sent with
     * printTimeout; it needs both opened and a non-null information.
     */
    fun printCommand(command: String): Deferred<Unit> {
        Logger.of(this).log { Logger.trace(command) }
        return scope.async {
            val mutex = getMutex()
            mutex.lock()
            try {
                interfaceErrors = GattSession()
                if (!opened) {
                    val e = StarIO10InvalidOperationException(StarIO10ErrorMessage.NotOpened.message())
                    Logger.of(this).log { Logger.describe(e) }
                    throw e
                }
                val info = information
                if (info == null) {
                    val exception = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                    Logger.of(this).log { Logger.describe(exception) }
                    throw(exception)
                }
                // The parser result is turned into a list before sendCommands hands it to the
                // CommandSender.
                val data = StarXpandCommandParser(info.emulation, info.model).parse(command, address)
                sendCommands(data.toList(), printTimeout)
            } finally {
                mutex.unlock()
            }
        }
    }

    /**
     * Starts from the stored information, or a new StarPrinterInformation if none is stored. If a
     * query is needed, the fields of that same object are filled in place, so a stored instance is
     * changed directly.
     */
    fun resolvePrinterInformation(port: BasePort, timeout: Int, appContext: Context): StarPrinterInformation {
        val stopwatch = Stopwatch()
        stopwatch.start()
        val information = information ?: StarPrinterInformation()
        // A query is made when the stored modelStatus reports ready, or when model or emulation is
        // still Unknown; otherwise the object is returned unchanged.
        val needGetStatus = ((information.modelStatus?.isReady() == true) || (information.model == StarPrinterModel.Unknown) || (information.emulation == StarPrinterEmulation.Unknown))
        if (!needGetStatus) {
            return information
        }
        val factory = ConnectionFactories.create(port, appContext)
        // The factory only gets the part of the budget that is left after the time already spent
        // in this method.
        factory.configure(timeout - stopwatch.elapsed().toInt())
        // If the factory still cannot name a model or emulation, the printer is rejected as
        // unsupported and no field is updated.
        if (factory.modelStatus.model == StarPrinterModel.Unknown || factory.emulation == StarPrinterEmulation.Unknown) {
            val e = StarIO10UnsupportedModelException(StarIO10ErrorMessage.NotSupportedModel.message())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
        information.modelStatus = factory.modelStatus
        information.model = factory.modelStatus.model
        information.emulation = factory.emulation
        return information
    }

    /**
     * printerPort is null until connect has created it, so a status read before a successful open
     * throws.
     */
    private fun getStatusChannel(timeout: Int): PrinterInfo {
        val port = printerPort ?: run {
            val exception = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(exception) }
            throw(exception)
        }
        return port.fetchStatus(timeout)
    }

    /**
     * Prefers the connection info stored in information, passed through ConnectionInfoFactory.load.
     * Otherwise it builds fresh settings from connectionSettings. Interface types other than the
     * four listed throw an argument exception.
     */
    fun createInterfaceSettings(appContext: Context): ConnectionInfo? {
        val settings = information?.let { information ->
            ConnectionInfoFactory.load(information.connectionInfo, appContext)
        }
        if (settings != null) {
            return settings
        }
        val newSettings = ConnectionInfo()
        when (connectionSettings.interfaceType) {
            InterfaceType.Lan -> newSettings.setLan(connectionSettings.identifier)
            InterfaceType.BluetoothLE -> newSettings.setBluetoothLE(connectionSettings.identifier)
            InterfaceType.Bluetooth -> newSettings.setBluetooth(connectionSettings.identifier)
            InterfaceType.Usb -> newSettings.setUsb(connectionSettings.identifier)
            else -> {
                val e = StarIO10ArgumentException(StarIO10ErrorMessage.NotSupportedInterface.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }
        }
        // The identifier is recorded whatever the interface type, and finish is called before the
        // settings are handed back through ConnectionInfoFactory.load.
        newSettings.setIdentifier(connectionSettings.identifier)
        newSettings.finish()
        return ConnectionInfoFactory.load(newSettings, appContext)
    }

    @Synchronized
    private fun getMutex(): Mutex {
        val mutex = mutex ?: Mutex()
        this.mutex = mutex
        return mutex
    }

    /**
     * The monitor is built once around the shared Mutex and then cached, so setupStatusMonitor
     * reuses it on every open.
     */
    fun getStatusMonitor(): PrinterConnectionBase {
        val mutex = getMutex()
        val statusMonitor = statusMonitor ?: PrinterJobRunner(mutex)
        this.statusMonitor = statusMonitor
        return statusMonitor
    }

    /**
     * Uses the stored connection info only if it is valid, and otherwise builds settings. A null
     * result means no search is run, and connect falls back to a direct PrinterFactory.create.
     */
    fun resolveConnection(timeout: Int, appContext: Context): BasePort? {
        val settings = (information
            ?.takeIf { it.connectionInfo?.isValid() == true }
            ?.connectionInfo
            ?: createInterfaceSettings(appContext))
        return settings?.let {
            searchConnection(connectionSettings.interfaceType, connectionSettings.identifier, it, timeout, appContext)
        }
    }

    /**
     * Each round tries up to four ways in fixed order: the configured type, USB by identifier,
     * Bluetooth when paired, then LAN. It stops at the first port it gets or once elapsed time
     * passes timeout, and throws OpenFailed if no port was found.
     */
    fun searchConnection(type: InterfaceType, targetAddress: String, settings: ConnectionInfo, timeout: Int, appContext: Context): BasePort {
        val stopwatch = Stopwatch()
        stopwatch.start()
        val lan = settings.lanAddress()
        val name = settings.name()
        val bluetooth = settings.bluetoothAddress()
        val usb = settings.usbName()
        val identifier = settings.identifierValue()
        // All five settings values are needed by the round logic below, so a missing one ends the
        // search at once.
        if (lan == null || name == null || bluetooth == null || usb == null || identifier == null) {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }

        // Marks the printer as paired if any registered Bluetooth device's normalized address
        // equals the stored bluetooth value; any exception during the lookup counts as not paired.
        val isPairedPrinter = try {
            val bluetoothDevices = DeviceRegistry.devices.getDevices(InterfaceType.Bluetooth)
            var paired = false
            for (device in bluetoothDevices) {
                val address = BluetoothAddress.normalize(device.address)
                if (bluetooth.compareTo(address) == 0) {
                    paired = true
                    break
                }
            }
            paired
        } catch (e: Exception) {
            false
        }

        // Every interface starts with no error, so the map passed to interfaceErrors always has
        // all four keys.
        val exceptions = mutableMapOf<InterfaceType, StarIO10Exception?>(
            InterfaceType.Lan to null,
            InterfaceType.Bluetooth to null,
            InterfaceType.Usb to null,
            InterfaceType.BluetoothLE to null,
        )
        var port: BasePort? = null
        var loop = 0
        // Each round tries every interface again with timeouts one second longer than the previous round
        do {
            // Worked example with timeout 10000 and both identifier and lan usable. Round 0:
            // trialTimeout2=2000, trialTimeout3=1000, so 10000-2000-1000=7000, clamped to 7000,
            // plus 0. Round 1: 10000-3000-2000=5000, clamped to 5000, plus 1000 gives 6000.
            val exLoop = loop * 1000
            val trialTimeout2 = 2000 + exLoop
            val trialTimeout3 = 1000 + exLoop
            var trialTimeout1 = if (identifier != "Unavailable__DefinedByStar") {
                timeout - trialTimeout2
            } else {
                timeout
            }
            if (lan != "Unavailable__DefinedByStar" || name != "Unavailable__DefinedByStar") {
                trialTimeout1 -= trialTimeout3
            }
            trialTimeout1 = trialTimeout1.coerceIn(4500, 15000)
            trialTimeout1 += exLoop

            // Only BluetoothLE keeps the computed value; LAN uses trialTimeout3, other types use
            // trialTimeout2. Each is cut to the remaining budget, for example elapsed 9500 of
            // 10000 with trialTimeout3 1000 gives 500.
            when (type) {
                InterfaceType.Lan -> {
                    trialTimeout1 = if (stopwatch.elapsed() + trialTimeout3 < timeout) {
                        trialTimeout3
                    } else {
                        timeout - stopwatch.elapsed().toInt()
                    }
                }

                InterfaceType.BluetoothLE -> {
                    trialTimeout1 = if (stopwatch.elapsed() + trialTimeout1 < timeout) {
                        trialTimeout1
                    } else {
                        timeout - stopwatch.elapsed().toInt()
                    }
                }

                else -> {
                    trialTimeout1 = if (stopwatch.elapsed() + trialTimeout2 < timeout) {
                        trialTimeout2
                    } else {
                        timeout - stopwatch.elapsed().toInt()
                    }
                }
            }

            // For LAN, the lan and name addresses are passed as extra IPs, but only when they are
            // usable and differ from the normalized target.
            try {
                if (type == InterfaceType.Lan) {
                    val ipsToTry = arrayListOf<String>()
                    val modifiedAddress = BluetoothAddress.normalize(targetAddress)

                    if (lan != "Unavailable__DefinedByStar" && lan != modifiedAddress) {
                        ipsToTry.add(lan)
                    }
                    if (name != "Unavailable__DefinedByStar" && name != modifiedAddress) {
                        ipsToTry.add(name)
                    }

                    port = PrinterFactory.create(InterfaceType.Lan, targetAddress, trialTimeout1, appContext, ipAddresses = ipsToTry)
                } else {
                    port = PrinterFactory.create(type, targetAddress, trialTimeout1, appContext)
                }
            } catch (e: StarIO10Exception) {
                // Only StarIO10Exception failures are recorded; any other exception is dropped and
                // the search carries on.
                recordError(exceptions, type, e, trialTimeout1)
            } catch (e: Exception) {
            }

            // This check also follows each later attempt, so a port from any step ends the loop
            // with that port.
            if (port != null || timeout < stopwatch.elapsed()) {
                break
            }

            // The USB attempt uses the settings identifier, not targetAddress, and is skipped when
            // the configured type is already USB or the identifier is unavailable.
            trialTimeout1 = if (stopwatch.elapsed() + trialTimeout2 < timeout) {
                trialTimeout2
            } else {
                timeout - stopwatch.elapsed().toInt()
            }
            try {
                if (type != InterfaceType.Usb && identifier != "Unavailable__DefinedByStar") {
                    port = PrinterFactory.create(InterfaceType.Usb, identifier, trialTimeout1, appContext)
                }
            } catch (e: StarIO10Exception) {
                recordError(exceptions, InterfaceType.Usb, e, trialTimeout1)
            } catch (e: Exception) {
            }

            if (port != null || timeout < stopwatch.elapsed()) {
                break
            }

            // Bluetooth is only tried for a printer found in the paired list, and not when
            // Bluetooth is already the configured type.
            if (isPairedPrinter) {
                trialTimeout1 = if (stopwatch.elapsed() + trialTimeout2 < timeout) {
                    trialTimeout2
                } else {
                    timeout - stopwatch.elapsed().toInt()
                }
                try {
                    if (type != InterfaceType.Bluetooth && bluetooth != "Unavailable__DefinedByStar") {
                        port = PrinterFactory.create(InterfaceType.Bluetooth, bluetooth, trialTimeout1, appContext)
                    }
                } catch (e: StarIO10Exception) {
                    recordError(exceptions, InterfaceType.Bluetooth, e, trialTimeout1)
                } catch (e: Exception) {
                }

                if (port != null || timeout < stopwatch.elapsed()) {
                    break
                }
            }

            // The LAN fallback runs only for non-LAN types. It uses a fixed address string plus
            // whichever of lan and name are usable as candidate IPs.
            trialTimeout1 = if (stopwatch.elapsed() + trialTimeout3 < timeout) {
                trialTimeout3
            } else {
                timeout - stopwatch.elapsed().toInt()
            }
            try {
                if (type != InterfaceType.Lan) {
                    val ipsToTry = arrayListOf<String>()
                    val lanAddress = "001162000000"
                    if (lan != "Unavailable__DefinedByStar") {
                        ipsToTry.add(lan)
                    }
                    if (name != "Unavailable__DefinedByStar") {
                        ipsToTry.add(name)
                    }
                    port = PrinterFactory.create(InterfaceType.Lan, lanAddress, trialTimeout1, appContext, ipAddresses = ipsToTry)
                }
            } catch (e: StarIO10Exception) {
                recordError(exceptions, InterfaceType.Lan, e, trialTimeout1)
            } catch (e: Exception) {
            }

            if (port != null || timeout < stopwatch.elapsed()) {
                break
            }

            // The loop counter only grows the per-try timeouts; the loop ends only through the
            // break checks or a port.
            loop++
        } while (true)

        // On failure, the collected per-interface errors are stored in interfaceErrors before
        // OpenFailed is thrown, so callers can tell which interfaces failed and how.
        if (port == null) {
            interfaceErrors = GattSession()
            interfaceErrors.setErrors(exceptions)
            val e = StarIO10CommunicationException(StarIO10ErrorMessage.OpenFailed.message())
            Logger.of(this).log { Logger.describe(e) }
            throw e
        }
        return port
    }

    /**
     * commandSender is only set by connect, so sending before a successful open throws.
     */
    private fun sendCommands(commands: List<Any>, timeout: Int) {
        val sender = commandSender ?: run {
            val exception = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this).log { Logger.describe(exception) }
            throw(exception)
        }
        sender.send(commands, timeout)
    }

    /**
     * A new error always replaces an empty entry. It does not replace an earlier error when its
     * attempt had less time than that interface's minimum. Example: if LAN already holds an error
     * and a 600 attempt fails, 600 < 1000, so the older error is kept.
     */
    fun recordError(exceptions: MutableMap<InterfaceType, StarIO10Exception?>, type: InterfaceType, exception: StarIO10Exception, timeout: Int) {
        val minTimeout = when (type) {
            InterfaceType.Lan -> 1000
            InterfaceType.BluetoothLE -> 4500
            else -> 2000
        }
        if (exceptions.containsKey(type) && exceptions[type] != null && timeout < minTimeout) {
            return
        }
        exceptions[type] = exception
    }

    private fun connect(timeout: Int) {
        val stopwatch = Stopwatch()
        stopwatch.start()
        var remainingTimeout = timeout

        // Pairing is only looked up for BluetoothLE; every other type counts as not paired.
        val isPaired = if (connectionSettings.interfaceType == InterfaceType.BluetoothLE) {
            try {
                val target = BluetoothAddress.normalize(connectionSettings.identifier)
                val bluetoothLEDevices = DeviceRegistry.devices.getDevices(InterfaceType.BluetoothLE)
                var paired = false
                for (device in bluetoothLEDevices) {
                    if (target.compareTo(BluetoothAddress.normalize(device.address)) == 0) {
                        paired = true
                        break
                    }
                }
                paired
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }

        // For an unpaired BLE target, remainingTimeout is reduced by the time spent so far and the
        // stopwatch starts again from zero.
        if (!isPaired && connectionSettings.interfaceType == InterfaceType.BluetoothLE) {
            remainingTimeout -= stopwatch.elapsed().toInt()
            stopwatch.start()
        }

        // With autoSwitchInterface, the search result is used. A null result, which happens only
        // when no settings could be built, or autoSwitch off, leads to a direct create on the
        // configured interface and identifier.
        val port = (if (connectionSettings.autoSwitchInterface) {
            resolveConnection(remainingTimeout - stopwatch.elapsed().toInt(), appContext)
        } else {
            null
        }) ?: PrinterFactory.create(
            connectionSettings.interfaceType, connectionSettings.identifier, remainingTimeout - stopwatch.elapsed().toInt(), appContext
        )

        // Restarts the stopwatch if it is not running, so the later budget subtractions keep
        // counting time.
        if (!stopwatch.isRunning()) {
            stopwatch.resume()
        }

        // Any failure from here on releases the port through both the port and the factory, clears
        // printerPort and rethrows; opened stays false, so open may be tried again.
        try {

            val information = resolvePrinterInformation(port, remainingTimeout - stopwatch.elapsed().toInt(), appContext)

            Logger.of(this).log { "information - $information" }

            // Models without roll paper are rejected even if the port opened.
            if (!information.model.hasRollPaper()) {
                val e = StarIO10UnsupportedModelException(StarIO10ErrorMessage.NotSupportedModel.message())
                Logger.of(this).log { Logger.describe(e) }
                throw e
            }

            // On Bluetooth ports, models with a cutter get write type 1, and the thread sleeps for
            // defaultWidth's value for the model when it is positive.
            if (port is BluetoothPort) {
                if (information.model.hasCutter()) {
                    port.setWriteType(1)
                }

                val time = information.model.defaultWidth()
                if (time > 0) {
                    Thread.sleep(time.toLong())
                }
            }

            // The transport is stored before initialize so that close or the catch below can reach
            // it.
            val printerPort = PrinterTransportFactory.create(port, information.emulation, information.model)
            this.printerPort = printerPort
            printerPort.initialize(remainingTimeout - stopwatch.elapsed().toInt())

            // Only for buzzer models under autoSwitch, fresh connection info is read from the
            // printer and saved through ConnectionInfoFactory.save, so the next resolveConnection can
            // reuse it.
            if (information.model.hasBuzzer() && connectionSettings.autoSwitchInterface) {
                val updatedInformation = ConnectionInfoFactory.read(printerPort, remainingTimeout - stopwatch.elapsed().toInt())
                updatedInformation.setIdentifier(connectionSettings.identifier)
                ConnectionInfoFactory.save(updatedInformation, appContext)
                information.connectionInfo = updatedInformation
            }

            // Order matters: information and commandSender must be set before the session and
            // monitor that use them are built.
            this.information = information
            val commandSender = CommandSenderFactory.create(printerPort, information.model)
            this.commandSender = commandSender
            session = SafePrinterHolder(printerPort, information, commandSender, appContext, scope, getMutex())

            // The monitor starts before opened is set, so a failure here leaves the manager closed
            // and releases the port.
            setupStatusMonitor()

            opened = true
        } catch (e: Exception) {
            port.release()
            PrinterFactory.release(port)
            printerPort = null
            throw e
        }
    }

    /**
     * Clears the old delegates, attaches the current printerPort and installs a callback. On any
     * reported error, the callback launches disconnectAsync and ignores its failure; since
     * disconnectAsync takes the shared lock, it waits for any call already running.
     */
    fun setupStatusMonitor() {
        val statusMonitor = getStatusMonitor()
        statusMonitor.clearDelegates(listOf(null, null, null, null))
        statusMonitor.connection = printerPort
        statusMonitor.callback = object : PrinterCallback {
            override fun onError(e: StarIO10Exception) {
                scope.launch {
                    try {
                        disconnectAsync().await()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        val information = information
        // A monitor set up before information is known gets Unknown as its model.
        val printerModel = information?.model ?: StarPrinterModel.Unknown
        statusMonitor.printerModel = printerModel
        statusMonitor.onStart()
    }

    /**
     * Calling this when not opened does nothing, so repeated disconnects are harmless.
     */
    fun disconnectAsync(): Deferred<Unit> {
        Logger.of(this).log { Logger.trace() }
        return scope.async {
            val mutex = getMutex()
            mutex.lock()
            try {
                interfaceErrors = GattSession()
                if (opened) {
                    close()
                }
                Unit
            } finally {
                mutex.unlock()
            }
        }
    }

    override fun toString(): String {
        return "openTimeout : $openTimeout, getStatusTimeout : $statusTimeout, printTimeout : $printTimeout, connectionSettings : {$connectionSettings}, information : {$information}"
    }

    /**
     * Stops the monitor and releases and closes the transport, but leaves printerPort,
     * commandSender, session and information set; a later open runs connect again and overwrites
     * them.
     */
    private fun close() {
        statusMonitor?.onStop()
        printerPort?.release()
        printerPort?.let { PrinterFactory.close(it) }
        opened = false
    }

    fun connectionSettingsValue(): StarConnectionSettings = connectionSettings

    fun getAddress(): String? = address

    fun getOpenTimeout(): Int = openTimeout

    fun getStatusTimeout(): Int = statusTimeout

    fun getPrintTimeout(): Int = printTimeout

    /**
     * Returns the object connect updated in place, or null if no information was given and no open
     * has succeeded.
     */
    fun getInformation(): StarPrinterInformation? = information

    companion object {
    }
}
