/*
 * Shows the invoice list in a shared list layout, under a titled toolbar whose back arrow closes
 * the screen. The presenter calls setInvoicesAdapter once the invoices arrive. Until then the list
 * has no layout manager or adapter and shows nothing.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.TextRowsAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R

class InvoicesView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType { BACK }

    init {
        inflate(context, R.layout.activity_drawer_list, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "صورتحساب ها"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
        }
    }

    fun setInvoicesAdapter(invoices: List<InvoiceModel>) {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Each row has three lines: the title, the amount formatted by drw_amount, and the status.
        // A status of exactly unpaid is replaced by the drw_unpaid string, and any other status is
        // shown as it came from the server.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = TextRowsAdapter(ArrayList(invoices), { i ->
            i.title + "\n" + context.getString(R.string.drw_amount, i.amount) + "\n" +
                    (if (i.status == "unpaid") context.getString(R.string.drw_unpaid) else i.status)
        })
    }
}
