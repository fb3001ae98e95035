/*
 * Fills a RecyclerView with server rows showing sponsor name, location and distance from
 * myLocation. The row whose id equals selectedServer's id is highlighted. Tapping a row passes its
 * server to the listener set through setOnServerSelectionListener. If no listener is set, taps do
 * nothing. updateList swaps in a new list and rebinds every row, while selectedServer and
 * myLocation stay fixed for the adapter's life.
 */
package com.calledex.internetspeedtest.adapters

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calledex.internetspeedtest.R
import com.calledex.internetspeedtest.models.Server

class ServerListAdapter(
    private val mContext: Context,
    private var serverList: List<Server>,
    val selectedServer: Server,
    val myLocation: Location,
) :
    RecyclerView.Adapter<ServerListAdapter.ViewHolder>() {
    
    private var serverSelectionListener: ServerSelectionListener? = null
    
    class ViewHolder(val appDetailView: View) : RecyclerView.ViewHolder(appDetailView)
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(mContext)
        return ViewHolder(
            inflater.inflate(
                R.layout.server_item_layout,
                parent,
                false
            )
        )
    }
    
    fun setOnServerSelectionListener(listener: ServerSelectionListener) {
        serverSelectionListener = listener
    }
    
    //Binding the views of the list
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The provider name "Dest" is only a label. Only latitude and longitude matter to
        // distanceTo.
        val server: Server = serverList[position]
        
        // binder view and set data
        holder.appDetailView.findViewById<TextView>(R.id.sponserName).text = server.sponsorName
        holder.appDetailView.findViewById<TextView>(R.id.sponserLocation).text =
            server.serverLocation
        
        val destinationLocation = Location("Dest")
        destinationLocation.latitude = server.latitude
        destinationLocation.longitude = server.longitude
        val distanceInMeters = myLocation.distanceTo(destinationLocation)
        // distanceTo returns metres as a Float. Example: 12345 m becomes 12.345 and shows as
        // "12.35 km" with the default locale's decimal separator.
        val distanceInKm = distanceInMeters / 1000
        
        holder.appDetailView.findViewById<TextView>(R.id.distance).text =
            String.format("%.2f km", distanceInKm)
        
        // Both branches set visibility and background because row views are recycled. Without the
        // else branch, a highlight would stay on a reused row.
        if (server.id == selectedServer.id) {
            holder.appDetailView.findViewById<View>(R.id.selection).visibility = View.VISIBLE
            holder.appDetailView.findViewById<View>(R.id.backgroundView)
                .setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.colorServerSelectionCard))
        } else {
            holder.appDetailView.findViewById<View>(R.id.selection).visibility = View.GONE
            holder.appDetailView.findViewById<View>(R.id.backgroundView)
                .setBackgroundColor(Color.TRANSPARENT)
        }
        
        // A new listener is attached on each bind so the click always reports the server now bound
        // to this row.
        holder.appDetailView.setOnClickListener {
            serverSelectionListener?.onServerSelect(server)
        }
    }
    
    //Returns how many item you want to show on list
    override fun getItemCount(): Int {
        return serverList.size
    }
    
    fun updateList(newList: List<Server>) {
        this.serverList = newList
        // Every row is rebound because no per-item change information is computed.
        notifyDataSetChanged()
    }
    
    interface ServerSelectionListener {
        fun onServerSelect(serverSelected: Server)
    }
}
