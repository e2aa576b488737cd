/*
 * status is the row's marker-visibility choice, changed by the list's check box.
 */
package ir.talrolor.gotracker.DataModel

data class HomeTracerListModel(val title: String, val id: Int, var status: Boolean)

data class MapItemModel(val title: String, var status: Boolean)
