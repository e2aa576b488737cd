/*
 * Generic RecyclerView adapter: each row shows text(item) in one label, and a tap calls onClick
 * with the item and its index; the default onClick does nothing.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

// One text row per item (notifications, services, invoices).
class TextRowsAdapter<T>(val items: ArrayList<T>, private val text: (T) -> String, private val onClick: (T, Int) -> Unit = { _, _ -> })
    : RecyclerView.Adapter<TextRowsAdapter<T>.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_drawer_text, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<VazirTextView>(R.id.textView_text).text = text(items[position])
        // adapterPosition is read at tap time, not the bound position, so a row moved after
        // binding reports its current index and item.
        holder.itemView.setOnClickListener { onClick(items[holder.adapterPosition], holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
