/*
 * Shows a caller-supplied list of mobile number strings in a RecyclerView, one inflated card row
 * per entry, and reports taps on a row's delete area through OnListItemClickedListener. The
 * adapter changes the same ArrayList it was given, so addItem and removeAt also change the
 * caller's list. A delete tap only notifies the listener; the row goes away only when removeAt is
 * called.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

import java.util.ArrayList

class UsersAdapter(private val mobiles: ArrayList<String>, val onListItemClickedListener: OnListItemClickedListener) :
    RecyclerView.Adapter<UsersAdapter.ViewHolder>() {

    public interface OnListItemClickedListener {
        fun onDeleteClick(mobile: String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_card_users, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mobile = mobiles[position]
        holder.bindItems(mobile,position)
    }

    override fun getItemCount(): Int {
        return mobiles.size
    }

    fun addItem(item: String) {
        mobiles.add(item)
        notifyDataSetChanged()
    }

    fun removeAt(position:Int) {
        mobiles.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding from the removed index onward refreshes the index each later row captured in
        // its delete handler; without it those rows would keep reporting their old, shifted index.
        notifyItemRangeChanged(position, mobiles.size);
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(mobile: String,position: Int) {
            val textViewName = itemView.findViewById(R.id.textView_mobile) as VazirTextView
            textViewName.text = mobile

             var linDelete: LinearLayout = itemView.findViewById(R.id.lin_delete)

            linDelete.setOnClickListener{
                // position is the index at bind time: after row 1 is removed, the old row 2
                // reports 1 only once it has been rebound.
                onListItemClickedListener.onDeleteClick(mobile,position)
            }
        }

    }


}
