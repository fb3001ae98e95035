package com.calledex.internetspeedtest.speedtest

import java.io.IOException

/**
 * A transfer stage on its own thread: transfer() moves data until TIMEOUT_SECONDS have passed,
 * counting each block, and the stage is rated in Mbps, over the latest interval and as a whole.
 */
abstract class TimedTransfer : Thread() {
    @Volatile
    protected var instantRate = 0.0

    @Volatile
    protected var finalRate = 0.0

    @Volatile
    private var finished = false

    private var start = 0L
    private var total = 0L
    private var intervalStart = 0L
    private var intervalBytes = 0L

    override fun run() {
        start = System.nanoTime()
        intervalStart = start
        try {
            transfer()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            finalRate = mbps(total, System.nanoTime() - start)
            finished = true
        }
    }

    protected abstract fun transfer()

    protected fun timeLeft(): Boolean = System.nanoTime() - start < TIMEOUT_SECONDS * 1_000_000_000L

    /** Counts bytes; each INTERVAL_NANOS the interval's rate becomes the instant rate. */
    protected fun count(bytes: Int) {
        total += bytes
        intervalBytes += bytes
        val now = System.nanoTime()
        if (now - intervalStart >= INTERVAL_NANOS) {
            instantRate = mbps(intervalBytes, now - intervalStart)
            intervalStart = now
            intervalBytes = 0
        }
    }

    private fun mbps(bytes: Long, nanos: Long): Double = if (nanos <= 0) 0.0 else bytes * 8 / 1e6 / (nanos / 1e9)

    fun isFinished(): Boolean = finished

    companion object {
        const val TIMEOUT_SECONDS = 8
        private const val INTERVAL_NANOS = 100_000_000L
    }
}
