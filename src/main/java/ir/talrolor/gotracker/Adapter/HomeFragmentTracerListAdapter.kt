/*
 * getView reuses convertView when given, binds the row's title and check box to the item at
 * position, and sends toggles and row taps to MainView by tracer id. The checked state is kept
 * both in the item and in SharedPreferenceHelper, so a rebound row shows the last choice.
 */
package ir.talrolor.gotracker.Adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Main.MainView
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

/**
 * The map screen's tracer list: the check box shows or hides a tracer's marker and keeps that choice
 * under the tracer id; tapping the row focuses the tracer.
 */
class HomeFragmentTracerListAdapter(
    private val activity: Activity,
    private val mainView: MainView,
    private val items: ArrayList<HomeTracerListModel>
) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.row_tracers_list, parent, false)
        val item = items[position]
        view.findViewById<TextView>(R.id.textView_tracerName).text = item.title
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox_tracerVisibility)
        // The old listener is removed first; otherwise setting isChecked on a recycled row would
        // fire the listener of the item the row last showed, writing this row's state into that
        // item and its saved key.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.status
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            item.status = isChecked
            SharedPreferenceHelper.setValue(item.id.toString(), isChecked)
            mainView.updateMarkerVisibility(item.id, isChecked)
        }
        view.setOnClickListener { mainView.onMarkerItemClick(item.id) }
        return view
    }

    override fun getItem(i: Int): HomeTracerListModel {
        return items[i]
    }

    override fun getItemId(i: Int): Long {
        // The id is the position, not the tracer id.
        return i.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
}
