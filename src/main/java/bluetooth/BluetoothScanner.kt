package bluetooth

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModel
import auth.Authentication
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

/**
 * Keeps BLE devices whose names match a prefix. Each one drops out once nothing has been heard
 * from it for timeoutSeconds.
 */
class BluetoothScanner(context : Context, private val activity : Activity) : ViewModel(), DefaultPeripheral {

    private val requestCode = 9379992

    /**
     * The _bluetoothManager is needed to get the bluetooth adapter.
     */
    private val _bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    /**
     * Get the _scanner and to scan devices.
     */
    private val _scanner = _bluetoothManager.adapter.bluetoothLeScanner

    /**
     * The found devices, each with the timer that removes the device
     * when it has not been heard from for a while.
     */
    private val devices = mutableListOf<TimerBluetoothDevice>()

    /**
     * The time in seconds that a device remains in the list of available devices.
     */
    private var timeoutSeconds = 10

    /**
     * Collectors run on Main, so devices is only changed from the main thread. Exceptions in this
     * scope are swallowed.
     */
    private val scope = CoroutineScope(
        Dispatchers.Main + Job() + CoroutineName("Default bluetooth") + ScanExceptionHandler()
    )

    var onDevicesChanged: ((devices: ArrayList<BluetoothDevice>) -> Unit)? = null

    init {
        // Permissions are requested during construction. The answer comes back later, so startScan
        // can run before they are granted.
        requestPermissions()
        notifyDevicesChanged()
    }

    private val _scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Unnamed devices are ignored. Matching is a case-insensitive prefix test, so
            // "NorthRover-7" is kept and "rover-north" is not.
            device.name?.let {
                /*
                Only add devices whose name starts with one of the keywords
                specified in the array below.
                 */
                if ( listOf("northgnss","northrover").map {  j -> it.startsWith(j, true) }.any { k -> k } ) {

                    if ( devices.size == 0 ){

                        addDevice(device)

                    } else {

                        val found = devices.map { it.bluetoothDevice == device }.contains(true)

                        when (found) {

                            true -> {
                                // For a known device the countdown restarts at the full timeout.
                                // The list does not change, so no notification is sent.
                                devices.filter { it.bluetoothDevice == device }.first().run {
                                    timer.cancel()
                                    timer.start()
                                }
                            }
                            false -> {
                                addDevice(device)
                            }
                        }

                    }

                }

            }
        }
    }

    /**
     * Ignores exceptions thrown within the [scope].
     */
    private inner class ScanExceptionHandler : CoroutineExceptionHandler{
        /**
         * This key makes the context use the object as its exception handler.
         */
        override val key = CoroutineExceptionHandler
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    /**
     * Adds new bluetooth device to the device list. Once the device has not been heard
     * from for [timeoutSeconds] seconds it will be removed from the devices list.
     */
    @SuppressLint("MissingPermission")
    private fun addDevice(device : BluetoothDevice){

        // Each entry gets its own flow, so its timer can only remove that entry. The flow has no
        // replay, and an emit with no collector yet subscribed is dropped.
        val mutableFlow = MutableSharedFlow<TimerBluetoothDevice>()
        val flow = mutableFlow.asSharedFlow()

        // TimerBluetoothDevice starts its timer in init, so the countdown begins when the entry is
        // added.
        devices.add(TimerBluetoothDevice(
            bluetoothDevice = device,
            long = timeoutSeconds,
            flow = mutableFlow
        ))

        scope.launch {

            // The coroutine waits for the first emission of this entry's flow and then ends.
            flow.first().let {
                // Data-class equality compares the device, the timeout and the flow. The flow is
                // unique per entry, so only the emitting entry matches.
                devices.remove(it)
                notifyDevicesChanged()
            }

        }

        notifyDevicesChanged()

    }

    /**
     * Start scanning for BTLE devices. All found devices will be added to the
     * list of devices through the [_scanCallback]
     */
    @SuppressLint("MissingPermission")
    fun startScan() {

        // Scanning starts only for an authenticated session with Bluetooth enabled. Otherwise it
        // only logs.
        when (Authentication.isAuthenticated) {

            true -> {
                if (_bluetoothManager.adapter.isEnabled) {
                    scope.launch(Dispatchers.IO) { _scanner.startScan(_scanCallback) }
                } else {
                    Log.e("[BLUETOOTH]", "Error: Could not get scanner object.")
                }
            }
            false -> Log.e("[BLUETOOTH]", "Error: Authentication.")

        }

    }

    /**
     * Stops scanning for more devices. The current list of devices will be cleared.
     */
    @SuppressLint("MissingPermission")
    override fun stopScan() {
        _scanner.stopScan(_scanCallback)
        devices.forEach { it.timer.cancel() }
        devices.clear()
        scope.coroutineContext.cancelChildren()
    }

    override fun setOnDevicesChangedListener(listener: (devices: ArrayList<BluetoothDevice>) -> Unit) {
        onDevicesChanged = listener
    }

    /**
     * Requires the permission for using Bluetooth.
     */
    private fun requestPermissions(){

        // From API 31, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions, so that range
        // checks and requests them too.
        when (Build.VERSION.SDK_INT){

            in 1..Build.VERSION_CODES.R -> {

                if (
                    activity.checkSelfPermission(BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ){

                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(BLUETOOTH,BLUETOOTH_ADMIN,ACCESS_FINE_LOCATION,ACCESS_COARSE_LOCATION),
                        requestCode
                    )

                }

            }

            in Build.VERSION_CODES.S..Int.MAX_VALUE -> {

                if (
                    activity.checkSelfPermission(BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                ) {

                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            BLUETOOTH,
                            BLUETOOTH_ADMIN,
                            BLUETOOTH_CONNECT,
                            BLUETOOTH_SCAN,
                            ACCESS_FINE_LOCATION,
                            ACCESS_COARSE_LOCATION
                        ),
                        requestCode
                    )

                }

            }

        }

    }

    /**
     * Sends the current devices to the devices handler.
     */
    private fun notifyDevicesChanged() {
        // A fresh list is built on every call, so the listener gets a snapshot that later changes
        // to devices do not affect.
        val currentDevices = devices.map { it.bluetoothDevice }.toCollection(arrayListOf())

        onDevicesChanged?.invoke(currentDevices)
    }

}
