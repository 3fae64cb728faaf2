/*
 * Closes the logger's output stream in a coroutine on the IO dispatcher, dropping any error the
 * close throws.
 */
package peripheral.logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PeripheralLogger.stopWriting() {
    scope.launch {
        withContext(Dispatchers.IO) {
            try {
                outputStream?.close()
            } catch (e: Exception) {
            }
        }
    }
}
