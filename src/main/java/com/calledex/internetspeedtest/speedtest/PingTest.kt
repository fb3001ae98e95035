package com.calledex.internetspeedtest.speedtest

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Runs the system ping against host. instantRtt follows each reply, getAvgRtt gives the average of
 * ping's summary line once it has ended, and 0.0 when ping gave none.
 */
class PingTest(private val host: String, private val count: Int) : Thread() {
    @Volatile
    var instantRtt = 0.0
        private set

    @Volatile
    private var avgRtt = 0.0

    @Volatile
    private var finished = false

    override fun run() {
        try {
            val process = ProcessBuilder("ping", "-c", count.toString(), host).redirectErrorStream(true).start()
            BufferedReader(InputStreamReader(process.inputStream)).useLines { lines ->
                for (line in lines) {
                    val reply = REPLY_TIME.find(line)
                    val summary = SUMMARY.find(line)
                    if (reply != null) {
                        instantRtt = reply.groupValues[1].toDouble()
                    } else if (summary != null) {
                        avgRtt = summary.groupValues[1].toDouble()
                    }
                }
            }
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finished = true
        }
    }

    fun getAvgRtt(): Double = avgRtt

    fun isFinished(): Boolean = finished

    companion object {
        private val REPLY_TIME = Regex("time[=<]([0-9.]+) ?ms")

        // "rtt min/avg/max/mdev = 0.04/0.05/0.07/0.01 ms": the second figure.
        private val SUMMARY = Regex("= [0-9.]+/([0-9.]+)/")
    }
}
