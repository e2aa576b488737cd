/*
 * Supplies rows for an adapter-backed list from a list of MapItemModel, one row layout for every
 * item. getView reuses recycled rows through a holder kept in the row's tag, so view lookups run
 * once per inflated row. update swaps in a new list and asks the list to redraw.
 */
package ir.talrolor.gotracker.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.R

class MapsListAdapter(private var items: ArrayList<MapItemModel>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        val viewHolder: ViewHolder

        if (convertView == null) {
            // The row is inflated with attachToRoot false because the list view attaches it
            // itself.
            view = LayoutInflater.from(parent.context).inflate(R.layout.row_main_maps_list, parent, false)
            viewHolder = ViewHolder(view)
            view?.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val itemMap = items[position]

        if (viewHolder.title != null)
            viewHolder.title?.text = itemMap.title

        // Both icons are set in each branch, so a recycled row never keeps the icons of the item
        // it showed before.
        if (itemMap.status) {
            viewHolder.selected?.setImageResource(R.drawable.icon_selected)
            viewHolder.status?.setImageResource(R.drawable.icon_connected)
        } else {
            viewHolder.selected?.setImageResource(R.drawable.icon_unselected)
            viewHolder.status?.setImageResource(R.drawable.icon_disconnected)
        }

        return view!!
    }

    override fun getItem(i: Int): MapItemModel {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is the position, so after update the same id can refer to a different item.
        return i.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun update(newItems: ArrayList<MapItemModel>) {
        // The list reference is kept, not copied, so later changes to newItems appear on the next
        // redraw.
        items = newItems
        notifyDataSetChanged()
    }

    /**
     * The fields are nullable; a missing view id leaves its field null, and binding skips it.
     */
    private class ViewHolder constructor(row: View?) {
        var title: TextView? = row?.findViewById(R.id.textView_mapTitle)
        var selected: ImageView? = row?.findViewById(R.id.iv_selected)
        var status: ImageView? = row?.findViewById(R.id.iv_status)
    }
}
