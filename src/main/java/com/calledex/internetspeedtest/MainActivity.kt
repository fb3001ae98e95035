/*
 * Runs a network speed test screen. On create and resume it fetches the client's coordinates and
 * then the server list through ApiClient, and a background AsyncTask picks the closest server to
 * show. Tapping start launches StartTestRunnable on a worker thread, and startTestSequence runs
 * ping, download and upload in that order. Each test is polled and pushed to the speedometer, the
 * value texts and a two-set line chart through runOnUiThread, and final values are kept in fields
 * for the results dialog. While idle, a chain of pulse and scale animations loops for as long as
 * shouldAnimate stays true.
 */
package com.calledex.internetspeedtest

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.calledex.internetspeedtest.adapters.ServerListAdapter
import com.calledex.internetspeedtest.models.Client
import com.calledex.internetspeedtest.models.Responses
import com.calledex.internetspeedtest.models.Server
import com.calledex.internetspeedtest.restapis.ApiClient
import com.calledex.internetspeedtest.speedtest.HttpDownloadTest
import com.calledex.internetspeedtest.speedtest.HttpUploadTest
import com.calledex.internetspeedtest.speedtest.PingTest
import com.calledex.internetspeedtest.utils.Global

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.server_dialog_layout.*

import java.text.DecimalFormat

class MainActivity : AppCompatActivity() {
    /**
     * Replaced whole by getServers. FindClosesServer and onPostExecute index into it, and the
     * search watcher filters it, so an index stays valid only until the next server response.
     */
    private var servers: List<Server> = mutableListOf()
    /**
     * Set by the client-info request. Its latitude and longitude are the origin for the
     * nearest-server search and for the distances in the server dialog.
     */
    private var myInfo: Client? = null
    /**
     * Stays null until the search finishes or the user picks a server. startTest and changeServer
     * do nothing while it is null, and getClientInfo skips all network calls once it is set.
     */
    private var nearestServer: Server? = null
    /**
     * Formats with at most two decimals and no trailing zeros: 7.126 gives "7.13" and 3.0 gives
     * "3".
     */
    private val dec = DecimalFormat("#.##")
    /**
     * Read as a guard by startTest and changeServer, so neither a new test nor the server dialog
     * starts while it is true.
     */
    var speedTestRunning = false
    /**
     * Non-null only while a search is pending, because onPostExecute clears it. onDestroy
     * therefore cancels only a search that is still running.
     */
    private var findNearestServer: FindClosesServer? = null
    /**
     * Holds both Rx subscriptions so that onDestroy can dispose of them together.
     */
    private val requests = CompositeDisposable()
    private var digital: Typeface? = null
    private var roboto_Light: Typeface? = null
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * The last completed results, read by showResults. Each stays 0 until its test finishes, and
     * finalPing is kept as it was when the average ping comes back 0.
     */
    private var finalDownSpeed: Float = 0f
    private var finalUpSpeed: Float = 0f
    private var finalPing: Float = 0f

    /**
     * Set only in onCreate and used in FindClosesServer to break distance ties. If the network was
     * down at create, it stays empty.
     */
    private var networkName = ""
    /**
     * Every animation step checks this before it starts the next one, so setting it false ends the
     * idle loop after the step that is running.
     */
    var shouldAnimate = false
    override fun onCreate(save: Bundle?) {
        super.onCreate(save)
        setContentView(R.layout.activity_main)
        digital = Typeface.createFromAsset(applicationContext.assets, "GaugeMonaRegular.ttf")



        roboto_bold = Typeface.createFromAsset(this.assets, "GaugeMonaRegular.ttf")
        roboto_Light = Typeface.createFromAsset(this.assets, "GaugeMonaRegular.ttf")

        uploadValueTextView.typeface = digital
        downloadValueTextView.typeface = digital
        pingValueTextView.typeface = digital
        // Preloads an interstitial so that onBackPressed can show one at once if loading has
        // finished.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.interstitialAdsId)
        requestNewInterstitial()
        // This must be true before resetLayout, or pulseAnimation1 returns without starting the
        // idle loop.
        shouldAnimate = true
        resetLayout()

        // Without a network the server search never starts here. onResume tries again when the
        // activity comes back.
        if (Global.isNetworkAvailable(this)) {
            this.getClientInfo()
            networkName = getNetworkName()
            // Shows, for example, "Wifi" followed by the SSID, or "LTE" followed by the operator
            // name.
            networkType.text = getNetworkType() + " " + networkName

        }




        /*banner add here*/
        val bottom_add: AdView = findViewById(R.id.bottomBannerAdView)
        bottom_add.loadAd(AdRequest.Builder().build())
        bottom_add.adListener = object : AdListener() {
            override fun onAdLoaded() {

                // The banner is made visible only once an ad has loaded.
                bottom_add.visibility = View.VISIBLE
            }

            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(errorcode: Int) {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdOpened() {
            }

        }
    }

    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        // Loads into the same InterstitialAd object. onBackPressed calls this again after an ad
        // closes so that the next back press has a fresh ad.
        mInterstitialAd!!.loadAd(adRequest)
    }

    fun resetLayout() {
        tapToStartTextView.visibility = View.VISIBLE

        // Puts the pointer back to 0 before the idle pulse starts.
        pointerSpeedometer.setProgress(0f)
        pulseAnimation1()

    }

    fun startTest(mView: View) {
        if (nearestServer != null && !speedTestRunning) {
            // Disables the tapped view so that repeated taps cannot start a second test thread.
            mView.isEnabled = false
            // Stops the pulse chain at its next step, and the clearAnimation calls below stop the
            // animations that are running now.
            shouldAnimate = false
            tapToStartTextView.visibility = View.GONE
            pulseView.clearAnimation()
            circleImageView.clearAnimation()
            circleImageView2.clearAnimation()
            circleImageView3.clearAnimation()

            /*linechart code hre*/
            val downloadDataSet = getLineDataSet(0)
            // Dataset index 0 is download and index 1 is upload. downloadSpeedTest and
            // uploadSpeedTest add entries by these indexes, so the order of the add calls below
            // matters.
            val uploadDataSet = getLineDataSet(1)
            val dataset = ArrayList<ILineDataSet>()
            dataset.add(downloadDataSet)
            dataset.add(uploadDataSet)
            chart1.description.isEnabled = false
            chart1.setDrawGridBackground(false)

            chart1.setTouchEnabled(false)
            chart1.isDragEnabled = false
            chart1.setScaleEnabled(false)
            chart1.setPinchZoom(false)
            val leftAxis = chart1.axisLeft
            leftAxis.isEnabled = false

            val rightAxis = chart1.axisRight
            rightAxis.isEnabled = false
            val xAxis = chart1.xAxis
            xAxis.isEnabled = false
            val legend = chart1.legend
            legend.isEnabled = false
            chart1.animateX(1000)
            val lineData = LineData(dataset)
            // Each run gets new, empty chart data, so the curves of a previous test are dropped.
            chart1.data = lineData

            pingValueTextView.text = "0"
            downloadValueTextView.text = "0.0"
            uploadValueTextView.text = "0.0"
            serverInfoText.visibility = View.GONE
            // The tests block with sleeps, so they run on their own thread and never on the UI
            // thread.
            val runTest = Thread(StartTestRunnable(this, mView))
            runTest.start()
        }
    }








    private fun getLineDataSet(dataSetNumber: Int): LineDataSet {
        val entries = ArrayList<Entry>()
        // Any number other than 0 gives the upload style.
        val dataSetName = if (dataSetNumber == 0) "Download" else "Upload"
        val dataSet = LineDataSet(entries, dataSetName)
        dataSet.setDrawCircles(false)
        dataSet.color = Color.parseColor(if (dataSetNumber == 0) "#29A5FE" else "#EE9927")
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        // Fill alpha runs from 0 to 255, so 30 gives a faint fill under the line.
        dataSet.fillAlpha = 30
        dataSet.lineWidth = 2f
        dataSet.setDrawFilled(true)
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            val drawableResourceId = if (dataSetNumber == 0) R.drawable.download_fade_in else R.drawable.upload_fade_in
            val drawable = ContextCompat.getDrawable(this, drawableResourceId)
            dataSet.fillDrawable = drawable
        } else {
            dataSet.fillColor = Color.BLACK
        }
        return dataSet
    }









    /**
     * Blocks for the whole test through the sleeps and polling loops, so it must be called off the
     * UI thread. Each step begins only after the one before it has finished.
     */
    fun startTestSequence() {
        pingTest()
        downloadSpeedTest()
        uploadSpeedTest()
    }

    private fun pingTest() {
        val url = nearestServer!!.hostUrl
        // Strips the port text from the host URL before pinging. For example, "example.net:8080"
        // becomes "example.net".
        val url2 = url.replace(":8080", "")
        val pingTest = PingTest(url2, 6)

        pingTest.start()
        runOnUiThread {
            val pingTestLayout = findViewById<View>(R.id.pingTestLayout)
            blinkAnimation(pingTestLayout)
        }
        // Polls every 100 ms, and each pass posts one UI update that reads the current round-trip
        // time.
        while (!pingTest.isFinished()) {
            runOnUiThread {
                val pingRate = pingTest.instantRtt.toFloat()
                // The gauge is capped at 60 for ping, so a 140 ms reading draws at 60 while the
                // text still shows 140.
                if (pingRate.toInt() > 60)
                    pointerSpeedometer.setProgress(60f)
                else {
                    pointerSpeedometer.setProgress(pingRate)
                }
                pointerSpeedometer.setprogresstext(pingRate.toString(), "ms")
                pingValueTextView.text = dec.format(pingRate)
            }
            Thread.sleep(100)
        }
        runOnUiThread {
            // An average of 0.0 is treated as no result, so the live text and the earlier
            // finalPing are left as they are.
            if (pingTest.getAvgRtt() != 0.0) {
                pingValueTextView.text = dec.format(pingTest.getAvgRtt())
                finalPing = pingTest.getAvgRtt().toFloat()


            }
            pointerSpeedometer.setProgress(0f)
            pointerSpeedometer.setprogresstext("", "")
            pingTestLayout.clearAnimation()
        }
        // This pause keeps the finished ping value on screen before the download test replaces the
        // gauge.
        Thread.sleep(1500)
    }

    private fun downloadSpeedTest() {
        val downloadUrl = nearestServer!!.uploadUrl
        val strArr = downloadUrl.split("/")
        val dlUrl = downloadUrl.replace(strArr[strArr.size - 1], "")
        val downloadTest = HttpDownloadTest(dlUrl)
        downloadTest.start()
        runOnUiThread {
            val graphLayout = findViewById<View>(R.id.graphLayout)
            graphLayout.visibility = View.VISIBLE
            val downloadTestLayout = findViewById<View>(R.id.downloadTestLayout)
            blinkAnimation(downloadTestLayout)
        }
        while (!downloadTest.isFinished()) {
            runOnUiThread {
                val downloadRate = downloadTest.instantDownloadRate.toFloat()
                val data = chart1.getData()
                val set = data.getDataSetByIndex(0)
                // The x value is the current entry count, so samples fall at 0, 1, 2 and so on,
                // one for each poll.
                val xCoord = set.entryCount.toFloat()
                data.addEntry(Entry(xCoord, downloadRate), 0)
                // The data, the chart and the view are all refreshed, so each new point is
                // recalculated and redrawn.
                data.notifyDataChanged()
                chart1.notifyDataSetChanged()
                chart1.invalidate()
                pointerSpeedometer.setProgress(downloadRate)
                pointerSpeedometer.setprogresstext(downloadRate.toString(), "Mbps")
                downloadValueTextView.text = dec.format(downloadRate)
            }
            Thread.sleep(100)
        }
        runOnUiThread {
            pointerSpeedometer.setProgress(0f)
            pointerSpeedometer.setprogresstext("", "")
            downloadValueTextView.text= dec.format(downloadTest.finalDownloadRate)
            val downloadTestLayout = findViewById<View>(R.id.downloadTestLayout)
            downloadTestLayout.clearAnimation()
            finalDownSpeed = downloadTest.finalDownloadRate.toFloat()

        }
        // Pauses before the upload test so that the final download value stays visible for a
        // moment.
        Thread.sleep(1500)
    }

    private fun uploadSpeedTest() {
        val uploadAddr = nearestServer!!.uploadUrl
        val uploadTest = HttpUploadTest(uploadAddr)
        uploadTest.start()
        runOnUiThread {
            val uploadTestLayout = findViewById<View>(R.id.uploadTestLayout)
            blinkAnimation(uploadTestLayout)
        }
        // Upload polls every 75 ms, a little faster than download, so its curve gets more points
        // for the same length of time.
        while (!uploadTest.isFinished()) {
            runOnUiThread {
                val uploadRate = uploadTest.instantUploadRate.toFloat()
                val data = chart1.getData()
                var set = data.getDataSetByIndex(1)
                var xCoord = set.entryCount.toFloat()
                // The entry is added to dataset 1, the upload set created second in startTest.
                data.addEntry(Entry(xCoord, uploadRate), 1)
                data.notifyDataChanged()
                chart1.notifyDataSetChanged()
                chart1.invalidate()
                pointerSpeedometer.setProgress(uploadRate)
                pointerSpeedometer.setprogresstext(uploadRate.toString(), "Mbps")
                uploadValueTextView.text = dec.format(uploadRate)
            }
            Thread.sleep(75)
        }
        runOnUiThread {
            pointerSpeedometer.setProgress(0f)
            pointerSpeedometer.setprogresstext("", "")
            uploadValueTextView.text = dec.format(uploadTest.finalUploadRate)
            val uploadTestLayout = findViewById<View>(R.id.uploadTestLayout)
            uploadTestLayout.clearAnimation()
            finalUpSpeed = uploadTest.finalUploadRate.toFloat()
        }
    }

    /**
     * Shows the values that the last test left in the final fields, formatted with dec and the
     * digital typeface.
     */
    fun showResults() {
        val dialog = Dialog(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.result_dialog)
        // Width is set after setContentView so the dialog fills the screen width and takes the
        // height of its content.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val resultPing: TextView = dialog.findViewById(R.id.resultpingValue)
        resultPing.text = dec.format(finalPing)
        resultPing.typeface = digital
        val resultDown: TextView = dialog.findViewById(R.id.resultDownloadValue)
        resultDown.text = dec.format(finalDownSpeed)
        resultDown.typeface = digital
        val resultUp: TextView = dialog.findViewById(R.id.resultUploadValue)
        resultUp.text = dec.format(finalUpSpeed)
        resultUp.typeface = digital
        val adView: AdView = dialog.findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }
        dialog.show()
    }

    /**
     * Also runs on first start after onCreate. Once nearestServer is set, getClientInfo only
     * redraws the server label, so a resume makes no new requests.
     */
    override fun onResume() {
        super.onResume()
        if (Global.isNetworkAvailable(this)) {
            getClientInfo()
            networkType.text = getNetworkType() + " " + getNetworkName()

        }
    }

    /**
     * Returns the Wi-Fi SSID when Wi-Fi is connected and otherwise the mobile operator name. It
     * returns an empty string when no network is connected.
     */
    private fun getNetworkName(): String {
        var netName = ""
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            val netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (netInfo.state === NetworkInfo.State.CONNECTED) {
                val wifi_manager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifi_manager.connectionInfo
                netName = wifiInfo.ssid
            } else {
                val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                netName = telephonyManager.getNetworkOperatorName()
            }
        }
        return netName
    }

    /**
     * Returns "Wifi", "2G", "3G" or "LTE" from the telephony network type. Mobile types not in the
     * lists, or no connection, give "UNKNOWN".
     */
    private fun getNetworkType(): String {
        var networkTypeStr = "UNKNOWN"
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            val netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (netInfo.state === NetworkInfo.State.CONNECTED) {
                networkTypeStr = "Wifi"
            } else {
                val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                when (telephonyManager.getNetworkType()) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS -> networkTypeStr = "2G"
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> networkTypeStr = "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> networkTypeStr = "LTE"
                }
            }
        }
        return networkTypeStr
    }

    /**
     * Starts a chain that finishes in a chosen server: client info, then getServers on completion,
     * then FindClosesServer, then populateNearestServer. The next step starts only from
     * onComplete.
     */
    private fun getClientInfo() {
        if (nearestServer != null) {
            populateNearestServer()
        } else {
            serverName.text = getString(R.string.find_server)
            // Clears only the underline bit, because populateNearestServer sets it and a later
            // search must not look like a link.
            serverName.paintFlags = serverName.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            nextChangeServer.visibility = View.GONE
            serverInfoText.visibility = View.GONE
            serverStatus.setImageResource(R.drawable.ic_loading)
            serverName.setTextColor(ContextCompat.getColor(this, R.color.colorWhiteText))
            val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise)
            // The spinning icon runs until populateNearestServer or showServerNotFound clears it.
            serverStatus.startAnimation(rotateAnim)

            val mObservable = ApiClient.client.getClientInfo()
            requests.add(mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Responses.ClientResponse>() {
                        val TAG = "ClientInfo"

                        override fun onNext(clientResponse: Responses.ClientResponse) {
                            // Only the client is stored here. The search that reads it starts in
                            // onComplete, after this value is set.
                            myInfo = clientResponse.client
                        }

                        // On an error onComplete is not called, so the chain stops: the loading
                        // icon stops and the label says no server was found. The next resume
                        // tries again.
                        override fun onError(e: Throwable) {
                            Log.e(TAG, "Error : " + e.message)
                            showServerNotFound()
                        }

                        override fun onComplete() {
                            // The server list is fetched only after the client info has arrived,
                            // because the search needs both.
                            getServers()
                        }
                    }))
        }
    }

    private fun getServers() {
        val mServerObservable = ApiClient.client.getServers()
        requests.add(mServerObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Responses.ServerResponse>() {
                    val TAG = "ServersInfo"

                    override fun onNext(serverResponse: Responses.ServerResponse) {
                        // The list is replaced, not merged, each time a response arrives.
                        servers = serverResponse.servers
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Error : " + e.message)
                        showServerNotFound()
                    }

                    override fun onComplete() {
                        findNearestServer = FindClosesServer()
                        // The search runs on the AsyncTask background thread, and its result comes
                        // back on the UI thread in onPostExecute.
                        findNearestServer?.execute()
                    }
                }))
    }

    /**
     * Stops the spinner and shows the not-found text, but the other server views keep their
     * loading state.
     */
    private fun showServerNotFound() {
        serverStatus.clearAnimation()
        serverName.text = getString(R.string.server_not_found)
    }

    internal inner class FindClosesServer : AsyncTask<Void, Void, Int>() {

        /**
         * Needs myInfo set and at least one server. It scans linearly from servers[0] and keeps
         * the index with the smallest straight-line distance in metres from Location.distanceTo.
         */
        override fun doInBackground(vararg voids: Void): Int? {
            val markerLocation1 = Location("Source")
            markerLocation1
                    .latitude = myInfo!!.latitude
            markerLocation1
                    .longitude = myInfo!!.longitude

            val server = servers[0]
            var markerLocation2 = Location("Dest")
            markerLocation2.latitude = server.latitude
            markerLocation2.longitude = server.longitude
            var shortestDistance = markerLocation1.distanceTo(markerLocation2)
            var selectedServer = 0

            for (index in 1 until servers.size) {
                val serverItem = servers[index]
                markerLocation2 = Location("Dest")
                markerLocation2.latitude = serverItem.latitude
                markerLocation2.longitude = serverItem.longitude
                val distance = markerLocation1.distanceTo(markerLocation2)

                // Only a strictly smaller distance replaces the current choice, so an exact tie
                // keeps the earlier server unless the sponsor rule below matches.
                if (distance < shortestDistance) {
                    shortestDistance = distance
                    selectedServer = index
                } else if (distance == shortestDistance) {
                    // on a tie, prefer a server whose sponsor name matches the current network name
                    val splitNetworkName = serverItem.sponsorName.split(" ")
                    for (networkNamePart in splitNetworkName) {
                        // Suppose two servers are both 1200 m away, the second one's sponsor is
                        // "Blue River" and networkName is "blue mobile". Then "blue" matches and
                        // the second server is chosen.
                        if (networkName.toLowerCase().contains(networkNamePart.toLowerCase())) {
                            shortestDistance = distance
                            selectedServer = index
                        }
                    }
                }
                // Checked after each server, so a search cancelled from onDestroy stops early and
                // returns -1, which onPostExecute ignores.
                if (isCancelled) {
                    return -1
                }
            }
            return selectedServer
        }

        override fun onPostExecute(selectedServer: Int) {
            super.onPostExecute(selectedServer)
            if (selectedServer > -1) {
                // The reference is cleared before the result is used, so onDestroy no longer tries
                // to cancel a task that has finished.
                findNearestServer = null
                nearestServer = servers[selectedServer]
                populateNearestServer()
            }
        }
    }


    /**
     * Turns the label into an underlined link colour and shows the change-server and info views,
     * so the test can start and the dialog can open.
     */
    private fun populateNearestServer() {
        serverName.text = nearestServer?.sponsorName
        serverName.paintFlags = serverName.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        serverLocationText.text = nearestServer?.serverLocation

        nextChangeServer.visibility = View.VISIBLE
        serverInfoText.visibility = View.VISIBLE
        serverLocationText.visibility = View.VISIBLE
        serverStatus.clearAnimation()
        serverStatus.setImageResource(R.drawable.ic_server_name)
        serverName.setTextColor(Color.parseColor("#00bbf3"))
    }

    fun changeServer(mView: View) {
        // Opens the dialog only when a server is chosen, the list is not empty and no test is
        // running.
        if (nearestServer != null && servers.any() && !speedTestRunning) {
            ServerDialogs(this).show()
        }
    }

    /**
     * Drops the client info and server list requests still in flight and cancels a server search
     * still in progress, so none of them touches views or starts the next step after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        requests.dispose()
        if (findNearestServer != null) {
            findNearestServer?.cancel(true)
        }
    }

    /**
     * Lists the servers in a dialog with their distance from the client, and a pick replaces
     * nearestServer.
     */
    internal inner class ServerDialogs(private val mContext: Context) : AppCompatDialog(mContext), ServerListAdapter.ServerSelectionListener {
        var mServerListAdapter: ServerListAdapter? = null

        override fun onCreate(save: Bundle?) {
            super.onCreate(save)
            // Needs myInfo, which is set before any server is chosen, and the adapter uses it to
            // measure distances.
            val myLocation = Location("Source")
            myLocation
                    .latitude = myInfo!!.latitude
            myLocation
                    .longitude = myInfo!!.longitude
            // requestWindowFeature must come before setContentView, or the window rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.server_dialog_layout)
            mServerListAdapter = ServerListAdapter(mContext, servers, nearestServer!!, myLocation)
            if (mServerListAdapter != null) {
                mServerListAdapter!!.setOnServerSelectionListener(this)
            }
            serverRecyclerView.adapter = mServerListAdapter
            // Typing filters the list through ServerSearchWatcher, which reaches back into this
            // dialog's adapter.
            userInput.addTextChangedListener(ServerSearchWatcher(this))
        }

        override fun onServerSelect(server: Server) {
            // Only the activity's choice changes here. The servers list and the search result stay
            // as they are.
            nearestServer = server
            populateNearestServer()
            dismiss()
        }
    }

    /**
     * Narrows the dialog's list, as its search text changes, to the servers whose sponsor name or
     * location holds that text, ignoring case. Empty text lists them all.
     */
    internal inner class ServerSearchWatcher(private val dialog: ServerDialogs) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val text = s.toString()
            // The filter always runs over the full servers list and not over the last result, so
            // deleting text widens the list again.
            dialog.mServerListAdapter?.updateList(servers.filter {
                it.sponsorName.contains(text, true) || it.serverLocation.contains(text, true)
            })
        }
    }

    private fun blinkAnimation(viewToAnimate: View) {
        // Alpha goes from 0.5 to 0 in 500 ms and then reverses without end, so one blink takes a
        // second. Each test stops it with clearAnimation when it ends.
        val anim = AlphaAnimation(0.5f, 0.0f)
        anim.duration = 500
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.REVERSE
        viewToAnimate.startAnimation(anim)
    }


    /**
     * Posted 700 ms after the first scale-out, so that the second ring starts after the first.
     */
    inner class scaleOutAnimation1Runabble : Runnable {
        override fun run() {
            scaleOutAnimation2()
        }
    }


    /**
     * Starts one idle cycle: the pulse on pulseView and the staggered ring scale-outs. When the
     * pulse ends, its listener starts pulseAnimation2 after 500 ms.
     */
    private fun pulseAnimation1() {

        if (shouldAnimate) {
            try {
                val pulse = AnimationUtils.loadAnimation(this, R.anim.pulse)
                pulseView.startAnimation(pulse)
                pulse.setAnimationListener(pulseAnimationOneListner())
                scaleOutAnimation1()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    inner class pulseAnimationOneListner : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            // A Handler made without a Looper binds to the calling thread's looper. Animation
            // callbacks arrive on the UI thread, so the posted step runs there too.
            Handler().postDelayed(pulseAnimationRunnableOne(), 500)

        }

        override fun onAnimationStart(animation: Animation?) {

        }

        inner class pulseAnimationRunnableOne : Runnable {
            override fun run() {
                pulseAnimation2()

            }
        }
    }

    /**
     * Scales the first ring and, 700 ms later, posts the step that scales the second ring.
     */
    private fun scaleOutAnimation1() {
        if (shouldAnimate) {
            try {


                val scaleout = AnimationUtils.loadAnimation(this, R.anim.scale_out)
                circleImageView.startAnimation(scaleout)
                Handler().postDelayed(scaleOutAnimation1Runabble(), 700)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    /////////////////////////////////////////////////2nd set

    private fun scaleOutAnimation2() {
        if (shouldAnimate) {
            try {
                val scaleout = AnimationUtils.loadAnimation(this, R.anim.scale_out)
                circleImageView2.startAnimation(scaleout)
                Handler().postDelayed(scaleOutAnimation2Runabble(), 400)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    class scaleOutAnimation2Runabble : Runnable {
        override fun run() {

        }
    }


    /**
     * The second pulse of the cycle uses its own listener, which sends control back to
     * pulseAnimation1 and so closes the loop.
     */
    private fun pulseAnimation2() {
        if (shouldAnimate) {
            try {
                val pulse = AnimationUtils.loadAnimation(this, R.anim.pulse)
                pulseView.startAnimation(pulse)
                pulse.setAnimationListener(pulseAnimationListnerTwo())
                scaleOutAnimation1()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    inner class pulseAnimationListnerTwo : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            Handler().postDelayed(pulseAnimationRunnableTwo(), 500)
            // Restarts the cycle with pulseAnimation1 4 s after the second pulse ends. With
            // shouldAnimate false, that call does nothing and the loop stops.
            Handler().postDelayed(myRunnableOne(), 4000)

        }

        inner class pulseAnimationRunnableTwo : Runnable {
            override fun run() {
            }
        }

        override fun onAnimationStart(animation: Animation?) {

        }

        inner class myRunnableOne : Runnable {
            override fun run() {
                pulseAnimation1()
            }
        }
    }


    companion object {

        /**
         * This field lives in the companion, so a single value is shared by every instance of the
         * activity. onCreate assigns it on each create.
         */
        var roboto_bold: Typeface? = null
    }

    override fun onBackPressed() {

        // Shows the interstitial if one has loaded. Otherwise the rate dialog opens at once.
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        } else {
            BackPressedClickOptions()

        }
        // The listener is set on every back press. When the ad closes it loads the next ad and
        // then opens the rate dialog, so the dialog always follows the ad.
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
                BackPressedClickOptions()
            }
        }
    }

    /**
     * Offers to open the app's store page. The no button finishes the activity, which is how back
     * press finally leaves the screen.
     */
    private fun BackPressedClickOptions() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialoge)
        dialog.setTitle("Rate This Appliation")
        val yesButton = dialog.findViewById(R.id.btn_yes) as Button
        yesButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // A market URI opens the store app's page for this package. Without an app that can
            // handle it, startActivity throws, and a toast is shown instead.
            intent.data = Uri.parse("market://details?id=" + this@MainActivity.packageName)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.no_app_store, Toast.LENGTH_SHORT).show()
            }
        }
        val noButton = dialog.findViewById(R.id.btn_no) as Button
        noButton.setOnClickListener { finish() }
        dialog.show()
    }
}
