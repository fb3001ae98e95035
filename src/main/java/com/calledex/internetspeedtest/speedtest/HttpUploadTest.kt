/*
 * Each request sends CHUNKS_PER_REQUEST copies of one random 64 KiB chunk, 16 × 65,536 = 1,048,576
 * bytes, and reads the reply before the next; timeLeft is checked only between requests, so the
 * last one runs to its end past the deadline.
 */
package com.calledex.internetspeedtest.speedtest

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

/**
 * POSTs generated data to the server's upload.php again and again for TimedTransfer's time.
 * Rates are in Mbps.
 */
class HttpUploadTest(private val uploadUrl: String) : TimedTransfer() {
    val instantUploadRate: Double
        get() = instantRate

    val finalUploadRate: Double
        get() = finalRate

    override fun transfer() {
        val chunk = ByteArray(64 * 1024)
        Random().nextBytes(chunk)
        while (timeLeft()) {
            val connection = URL(uploadUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                // The fixed length lets the body stream out rather than be buffered whole, and the
                // bytes written must match it.
                connection.setFixedLengthStreamingMode(CHUNKS_PER_REQUEST * chunk.size)
                connection.outputStream.use { output ->
                    repeat(CHUNKS_PER_REQUEST) {
                        output.write(chunk)
                        count(chunk.size)
                    }
                }
                // Reading the reply completes the exchange; an error status makes getInputStream
                // throw an IOException, which ends the stage in TimedTransfer.run.
                connection.inputStream.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        }
    }

    companion object {
        private const val CHUNKS_PER_REQUEST = 16
    }
}
