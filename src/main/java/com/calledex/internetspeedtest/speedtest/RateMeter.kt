package com.calledex.internetspeedtest.speedtest

/**
 * Counts the bytes of a transfer stage and turns them into Mbps.
 */
internal class RateMeter {
    private val start = System.nanoTime()
    private var total = 0L
    private var intervalStart = start
    private var intervalBytes = 0L

    fun seconds(): Double = (System.nanoTime() - start) / 1e9

    /** Adds bytes; returns the rate of the interval that they close, once it is INTERVAL_NANOS long. */
    fun add(bytes: Long): Double? {
        total += bytes
        intervalBytes += bytes
        val now = System.nanoTime()
        if (now - intervalStart < INTERVAL_NANOS) return null
        val rate = mbps(intervalBytes, now - intervalStart)
        intervalStart = now
        intervalBytes = 0
        return rate
    }

    fun totalRate(): Double = mbps(total, System.nanoTime() - start)

    private fun mbps(bytes: Long, nanos: Long): Double = if (nanos <= 0) 0.0 else bytes * 8 / 1e6 / (nanos / 1e9)

    companion object {
        private const val INTERVAL_NANOS = 100_000_000L
    }
}
