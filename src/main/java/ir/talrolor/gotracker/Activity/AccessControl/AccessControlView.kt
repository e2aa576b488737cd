/*
 * Shows the access control screen: a toolbar with a back button, an add button, and a list of
 * sub-account mobile numbers. Toolbar and add clicks reach onClick through their enum tags, and
 * delete taps on list rows arrive through onDeleteClick. Both paths forward to the presenter,
 * which must be set first.
 */
package ir.talrolor.gotracker.Activity.AccessControl

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.UsersAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_access_control.*

class AccessControlView(private val activity: Activity) : BaseView(activity), View.OnClickListener, UsersAdapter.OnListItemClickedListener {

    private lateinit var presenter: AccessControlPresenter
    // This is assigned only in setUsersAdapter and replaced on every call.
    private lateinit var usersAdapter: UsersAdapter


    init {

        LinearLayout.inflate(context, R.layout.activity_access_control, this)


        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "مدیریت دسترسی"

        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        lin_add.tag = ClickedItemType.Add

        lin_add.setOnClickListener(this)
        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)

    }

    // Each call builds a new adapter from the given list and sets it on the RecyclerView, so all
    // rows are replaced rather than updated in place. The fixed size and layout manager are set
    // again on every call.
    fun setUsersAdapter(mobiles: List<String>) {
        val arrayListMobiles = mobiles.toMutableList() as ArrayList<String>
        usersAdapter = UsersAdapter(arrayListMobiles, this)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = usersAdapter
    }

    fun setPresenter(presenter: AccessControlPresenter) {
        this.presenter = presenter
    }

    private enum class ClickedItemType {
        Add, BACK
    }


    interface OnViewActionListener {
        fun add()
        fun delete(mobile: String)
    }

    override fun onClick(v: View?) {
        val type = v?.tag as ClickedItemType
        when (type) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.Add -> presenter.add()


        }

    }

    // Only the mobile number is passed on and the position is not used. On success, the list is
    // rebuilt from the server's reply to the delete.
    override fun onDeleteClick(mobile: String, position: Int) {
        presenter.delete(mobile)
    }
}
