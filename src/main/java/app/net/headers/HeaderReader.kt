/*
 * Reads a block of header lines from a BufferedSource up to the first empty line and builds OkHttp
 * Headers from them. Names and values are collected alternately in one flat list, then added
 * leniently. remainingBytes is shared by every readLine call, so it limits the whole block, not a
 * single line.
 */
package app.net.headers

import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import okio.BufferedSource

class HeaderReader(val source: BufferedSource) {
    // Upper bound on the total length of all header lines read (256 KiB)
    var remainingBytes: Long = 262144L

    fun readHeaders(): Headers {
        val headers = ArrayList<String>(20)

        while (true) {
            val line = readLine()

            if (line.isEmpty()) {
                // Names and values are taken as collected, without name validation
                val builder = Headers.Builder()
                // The list always holds name and value in pairs, so i + 1 is in range.
                for (i in headers.indices step 2) {
                    addHeaderLenient(builder, headers[i], headers[i + 1])
                }
                return builder.build()
            } else {
                // Searching from index 1 keeps a leading colon in the name: ":path: /x" gives name
                // ":path", value "/x". ":foo" gives an empty name and "foo".
                when (val indexOfFirstColonChar = line.indexOf(':', 1)) {
                    -1 -> {
                        if (line[0] == ':') {
                            val substring = line.substring(1) // Skip ":" at start, pretend it didn't exist

                            headers.add("")
                            headers.add(substring.trim())
                        } else {
                            headers.add("")
                            headers.add(line.trim())
                        }
                    }

                    else -> {
                        val name = line.substring(0, indexOfFirstColonChar)
                        val value = line.substring(indexOfFirstColonChar + 1)
                        headers.add(name)
                        headers.add(value.trim())
                    }
                }
            }
        }
    }

    fun readLine(): String {
        // Throws EOFException when no line break appears within the remaining budget.
        val line = source.readUtf8LineStrict(remainingBytes)
        remainingBytes -= line.length
        return line
    }
}
