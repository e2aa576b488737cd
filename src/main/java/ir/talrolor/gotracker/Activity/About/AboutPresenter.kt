/*
 * Maps each tap that AboutView reports to one AboutModel call with a fixed string resource. The
 * website, the channel, the social link and the messaging contacts open as links, and the three
 * support phone numbers open the dialer. onCreate must run once after construction, because it is
 * what hands this presenter to the view through setPresenter.
 */
package ir.talrolor.gotracker.Activity.About

import ir.talrolor.gotracker.R

class AboutPresenter(private val view: AboutView, private val model: AboutModel) :
    AboutView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
    }

    override fun onWeb() = model.startLinkIntent(R.string.acc_website)

    override fun onTelegramChanel() = model.startLinkIntent(R.string.acc_telegram_channel)

    override fun onInstagram() = model.startLinkIntent(R.string.acc_instagram)

    override fun onSupportPhone1() = model.startDialIntent(R.string.acc_support_phone1)

    override fun onSupportPhone2() = model.startDialIntent(R.string.acc_support_phone2)

    override fun onSupportPhone3() = model.startDialIntent(R.string.acc_support_phone3)

    override fun onSupportWhatsApp1() = model.startLinkIntent(R.string.acc_support_whatsapp1)

    override fun onSupportWhatsApp2() = model.startLinkIntent(R.string.acc_support_whatsapp2)

    override fun onSupportTele1() = model.startLinkIntent(R.string.acc_support_telegram1)

    override fun onSupportTele2() = model.startLinkIntent(R.string.acc_support_telegram2)
}
