package bluetooth

import android.bluetooth.BluetoothDevice
import android.os.CountDownTimer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * This class is used to represent [BluetoothDevice] and the timer
 * that removes the device when it has not been heard from for a while.
 */
data class TimerBluetoothDevice(
    val bluetoothDevice : BluetoothDevice,
    val long : Int,
    val flow : MutableSharedFlow<TimerBluetoothDevice>
) {

    /**
     * The outer instance is the value emitted from the inner timer, and collectors match it by
     * equality.
     */
    private val self = this
    /**
     * Starts the timer that counts down and sends a  new device flow
     * that is picked up within the class that calls it. This is used
     * to remove the bluetooth devices from the list
     */
    val timer = DeviceTimer(long*1000L)

    /**
     * The countdown starts on construction. long is in seconds, so 10 gives 10000 ms, with unused
     * ticks every 1000 ms.
     */
    init {
        timer.start()
    }

    /**
     * The timer is not a constructor property, so equals and hashCode ignore it.
     */
    inner class DeviceTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {

        override fun onTick(millisUntilFinished: Long) {}

        /**
         * Emits this device on the [flow] so that its collector in the
         * [BluetoothScanner] removes it from the bluetooth devices list.
         */
        override fun onFinish() {
            // emit is a suspend function, so onFinish needs a coroutine to call it. Exceptions
            // there are swallowed.
            CoroutineScope(
                Job() + CoroutineName("TimerBluetooth") + Dispatchers.Main + TimerExceptionHandler()
            ).launch {
                flow.emit( self )
            }
        }

        /**
         * Ignores exceptions going on with the timer.
         */
        private inner class TimerExceptionHandler : CoroutineExceptionHandler{
            override val key = CoroutineExceptionHandler
            override fun handleException(context: CoroutineContext, exception: Throwable) {
            }
        }

    }

}
