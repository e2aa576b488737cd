/*
 * Builds the notifications list from the drawer-list layout and turns toolbar and link clicks into
 * presenter calls. Each clickable view carries a ClickedItemType tag that onClick switches on. The
 * presenter creates the adapter once through setNotificationsAdapter. After that it appends pages
 * with addNotifications and sets read flags with setRead and setAllRead, and all three need the
 * adapter to exist first.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.TextRowsAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.NotificationModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.TimeServices

class NotificationsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType { BACK, READ_ALL, MORE }

    private lateinit var presenter: NotificationsPresenter
    private lateinit var notificationsAdapter: TextRowsAdapter<NotificationModel>

    init {
        inflate(context, R.layout.activity_drawer_list, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "پیام ها"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        // ServicesView uses the same layout and leaves this link as the layout defines it. Only
        // this screen shows it.
        findViewById<VazirTextView>(R.id.textView_readAll).visibility = View.VISIBLE
        findViewById<VazirTextView>(R.id.textView_readAll).tag = ClickedItemType.READ_ALL
        findViewById<VazirTextView>(R.id.textView_readAll).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_more).tag = ClickedItemType.MORE
        findViewById<VazirTextView>(R.id.textView_more).setOnClickListener(this)
    }

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Only the views tagged in init reach here, and each gets its tag before its listener.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.READ_ALL -> presenter.onReadAll()
            ClickedItemType.MORE -> presenter.onMore()
        }
    }

    fun setNotificationsAdapter(tracers: List<TracerModel>) {
        // The list starts empty and is filled by addNotifications. Each row holds the title, the
        // message, and the creation time in Jalali followed by the title of the tracer with the
        // same id, which is blank when no tracer matches. The last line reads read or unread,
        // chosen by opened == 1. A click passes the notification id and the row position to the
        // presenter.
        notificationsAdapter = TextRowsAdapter(arrayListOf(), { n ->
            n.title + "\n" + n.message + "\n" + TimeServices.isoToJalali(n.createdAt) + "  " +
                    (tracers.find { it.id == n.tracerId }?.title ?: "") + "\n" +
                    context.getString(if (n.opened == 1) R.string.drw_read else R.string.drw_unread)
        }, { n, position -> presenter.onNotificationClicked(n.id, position) })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = notificationsAdapter
    }

    fun addNotifications(notifications: List<NotificationModel>, hasMore: Boolean) {
        // Pages are appended, not swapped in, so the list keeps every loaded page in load order.
        notificationsAdapter.items.addAll(notifications)
        notificationsAdapter.notifyDataSetChanged()
        findViewById<VazirTextView>(R.id.textView_more).visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    fun setRead(position: Int) {
        // Rows are only ever appended, so the index captured at click time still points at the
        // same item when the reply arrives.
        notificationsAdapter.items[position].opened = 1
        notificationsAdapter.notifyItemChanged(position)
    }

    fun setAllRead() {
        // Every row's text may change, so the whole list is redrawn rather than single items.
        notificationsAdapter.items.forEach { it.opened = 1 }
        notificationsAdapter.notifyDataSetChanged()
    }

    interface OnViewActionListener {
        fun onMore()
        fun onNotificationClicked(notificationId: Int, position: Int)
        fun onReadAll()
    }
}
