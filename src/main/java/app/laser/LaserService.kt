/*
 * Sends laser commands to a tracking peripheral over its byte-writing interface. startSession runs
 * on a main-thread coroutine scope and acts only when the peripheral is a GattPeripheral with
 * tracking off. If navigation is enabled, it first sends a disable command and waits. It then
 * encodes a measurement request from the session's shot mode, position and duration, writes it
 * with the measurement callback, and starts a ShotTimer. turnOnAt and turnOff encode one request
 * each and write it without a callback.
 */
package app.laser

import app.peripheral.GattPeripheral
import app.peripheral.PeripheralOperations
import kotlinx.coroutines.CoroutineScope
import feature.FeatureState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.LogBuffer
import tracker.DeviceStatus.LaserRequest
import tracker.DeviceStatus.LaserRequest.LaserMode
import tracker.DeviceStatus.Measurement
import of.UbxValsetCommands
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement

class LaserService(@JvmField val peripheral: PeripheralOperations) : LaserPeripheral {
    /**
     * Failures in coroutines launched from this scope go to LaserExceptionHandler.
     */
    private val scope = CoroutineScope(Dispatchers.Main + CoroutineName("Laser Service") + LaserExceptionHandler(CoroutineExceptionHandler.Key))

    override fun startSession(session: LaserRecordingSession, callback: (Measurement) -> Unit) {
        scope.launch {
            val tripodPeripheral = peripheral

            if (tripodPeripheral is GattPeripheral && !tripodPeripheral.trackingEnabled) {
                if (tripodPeripheral.navigationEnabled) {
                    val command = UbxValsetCommands.enableFeatureCommand(FeatureState.DISABLE, false)
                    tripodPeripheral.sendBytes(command)
                    // delay suspends without blocking the main thread, so the disable command is
                    // sent 400 ms before the laser request.
                    delay(400L)
                }
                val laserMode = LaserMode.measurement
                laserMode.setShotMode(session.shotMode)
                laserMode.setPosition(session.position)
                val length = LaserRequest(laserMode, session.duration).encode()
                tripodPeripheral.writeBytes(length, LogBuffer.TIMEOUT, callback)
                // Timer length is duration times 1000 plus 1000; a duration of 5 gives 6000.
                ShotTimer((session.duration * 1000.toLong()) + 1000.toLong(), this@LaserService).start()
            }
        }
    }

    override fun turnOnAt(position: LaserRecordingSession.LaserPosition) {
        // The same value 0x3c goes into the request and into the write call.
        val length = LaserRequest(position, LaserMode.turnOn, 0x3c).encode()
        peripheral.writeBytes(length, 0x3c, null)
    }

    override fun turnOff(position: LaserRecordingSession.LaserPosition) {
        val length = LaserRequest(LaserMode.turnOff, 0x3c).encode()
        peripheral.writeBytes(length, 0x3c, null)
    }

    /**
     * Registered under CoroutineExceptionHandler.Key, so coroutine machinery finds it in the
     * scope's context.
     */
    class LaserExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val records = LogBuffer.messages
        }
    }
}
