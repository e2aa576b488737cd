/*
 * Shows each TracerModel as a card in a RecyclerView and passes user actions to
 * OnListItemClickedListener. Binding fills the texts, the marker icon and a static map image.
 * Read-only tracers get a masked SIM number, a hidden config area and no listeners. Expired
 * tracers only report onTracerExpired when tapped. The tracers list belongs to the caller and is
 * changed in place by addItem, setItemToPosition and removeAt, and each of these notifies the
 * adapter. Click lambdas capture the position given at bind time.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.TimeServices

class TracersAdapter(val tracers: ArrayList<TracerModel>, val onListItemClickedListener: OnListItemClickedListener)
    : RecyclerView.Adapter<TracersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TracersAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_card_tracers, parent, false))
    }

    override fun onBindViewHolder(holder: TracersAdapter.ViewHolder, position: Int) {
        holder.bindItems(tracers[position], position)
    }

    override fun getItemCount(): Int {
        return tracers.size
    }

    fun addItem(item: TracerModel) {
        tracers.add(item)
        // The whole list is rebound even though only one item is appended at the end.
        notifyDataSetChanged()
    }

    fun setItemToPosition(tracer: TracerModel, itemPosition: Int) {
        // itemPosition must be within the list, and only that row is rebound.
        tracers[itemPosition] = tracer
        notifyItemChanged(itemPosition)
    }

    fun removeAt(position: Int) {
        tracers.removeAt(position)
        notifyItemRemoved(position)
        // Every row from position onward is rebound, so their click lambdas get the new positions
        // captured in bindItems.
        notifyItemRangeChanged(position, tracers.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up with findViewById on every bind; the holder caches none of them.
         */
        fun bindItems(tracer: TracerModel, position: Int) {
            itemView.findViewById<VazirTextView>(R.id.textView_title).setText(tracer.title)
            itemView.findViewById<VazirTextView>(R.id.textView_driveName).text = tracer.driverName
            itemView.findViewById<VazirTextView>(R.id.textView_serial).text = tracer.serial
            itemView.findViewById<VazirTextView>(R.id.textView_expireDate).text = TimeServices.isoToJalaliJustDate(tracer.expiresAt)


            itemView.findViewById<VazirTextView>(R.id.textView_simNumber).text = if (tracer.readOnly)
                // Characters at indexes 4 through 8 become five asterisks, so "abcdefghijk" shows
                // as "abcd*****jk"; the number needs at least nine characters.
                tracer.simNumber.replaceRange(4,9,"*****")
            else
                tracer.simNumber

            // An empty manufacturer hides the whole label and value group.
            if (tracer.manufacturer.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.linearLayout_manufacturer).visibility = VISIBLE
                itemView.findViewById<VazirTextView>(R.id.textView_manufacturer).text = tracer.manufacturer
            } else
                itemView.findViewById<LinearLayout>(R.id.linearLayout_manufacturer).visibility = GONE

            // The remote control button appears only for type code "m700".
            if (tracer.type.code == "m700")
                itemView.findViewById<VazirTextView>(R.id.textView_remoteControl).visibility = VISIBLE
            else
                itemView.findViewById<VazirTextView>(R.id.textView_remoteControl).visibility = GONE

            // An expired tracer (isExpired() == 1) always gets the gray marker, whatever its
            // dataColor.
            itemView.findViewById<ImageView>(R.id.imageView_tracerIcon)
                .setImageResource(
                    MapIcon.getMarkerIcon(
                        tracer.usage.code,
                        if (tracer.isExpired() == 1) "gray" else tracer.dataColor
                    )
                )
            // The no-data label appears when either coordinate is null.
            itemView.findViewById<VazirTextView>(R.id.textView_noData).visibility = if (tracer.lastLat == null || tracer.lastLng == null) VISIBLE else GONE

            // fit() scales the image to the ImageView's measured size.
            Picasso.get()
                .load("https://maps.googleapis.com/maps/api/staticmap?center=" + tracer.lastLat + "," + tracer.lastLng + "&zoom=15&size=200x200&key=YOUR_GOOGLE_MAPS_API_KEY")
                .fit()
                .into(itemView.findViewById<ImageView>(R.id.imageView_map))

            if(tracer.readOnly){
                // The config area is hidden for read-only tracers and shown again otherwise,
                // because recycled rows keep their earlier visibility.
                itemView.findViewById<LinearLayout>(R.id.lin_config).visibility = GONE
            }else{
                itemView.findViewById<LinearLayout>(R.id.lin_config).visibility = VISIBLE
            }
            // A recycled row drops the listeners of the tracer it showed before.
            itemView.setOnLongClickListener(null)
            listOf<View>(itemView, itemView.findViewById(R.id.textView_tracerCharge), itemView.findViewById(R.id.textView_tracerSettings),
                itemView.findViewById(R.id.textView_remoteControl), itemView.findViewById(R.id.textView_tracerMessages)).forEach { it.setOnClickListener(null) }
            // There are three cases: read-only rows keep the cleared listeners, expired rows get
            // only a tap that reports expiry, and other rows get all six actions.
            if (!tracer.readOnly) {
                if (tracer.isExpired() == 1) {
                    itemView.setOnClickListener {
                        onListItemClickedListener.onTracerExpired()
                    }
                } else {
                    itemView.setOnClickListener {
                        onListItemClickedListener.onTracerClicked(tracer, position)
                    }
                    itemView.setOnLongClickListener {
                        onListItemClickedListener.onTracerLongClicked(tracer, position)
                        // Returning true consumes the long press, so no click fires after it.
                        true
                    }
                    itemView.findViewById<VazirTextView>(R.id.textView_tracerCharge).setOnClickListener {
                        onListItemClickedListener.onTracerChargeClicked(tracer.simNumber)
                    }
                    itemView.findViewById<VazirTextView>(R.id.textView_tracerSettings).setOnClickListener {
                        onListItemClickedListener.onTracerSettingsClicked(tracer)
                    }
                    itemView.findViewById<VazirTextView>(R.id.textView_remoteControl).setOnClickListener {
                        onListItemClickedListener.onRemoteControlClicked(tracer)
                    }
                    itemView.findViewById<VazirTextView>(R.id.textView_tracerMessages).setOnClickListener {
                        onListItemClickedListener.onTracerMessagesClicked(tracer)
                    }
                }
            }

        }
    }

    /**
     * The screen implements these callbacks, and the position passed is the adapter position at
     * the last bind.
     */
    interface OnListItemClickedListener {
        fun onTracerClicked(tracer: TracerModel, position: Int)
        fun onTracerLongClicked(tracer: TracerModel, position: Int)
        fun onTracerChargeClicked(simNumber: String)
        fun onTracerMessagesClicked(tracer: TracerModel)
        fun onTracerSettingsClicked(tracer: TracerModel)
        fun onRemoteControlClicked(tracer: TracerModel)
        fun onTracerExpired()
    }
}
