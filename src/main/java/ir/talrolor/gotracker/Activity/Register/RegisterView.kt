/*
 * Inflates the register layout into itself and sends clicks from the register, login and
 * show-password controls through one onClick handler. Each control is tagged with a
 * ClickedItemType, so onClick chooses the action by tag, not by id. Register and login go to the
 * presenter given by setPresenter, while the password toggle is handled here using
 * isPasswordShown.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class RegisterView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: RegisterPresenter
    /**
     * Records which of the two inputType states the password field is in; it starts false and
     * flips on each toggle.
     */
    private var isPasswordShown: Boolean = false

    init {
        LinearLayout.inflate(context, R.layout.activity_register, this)

        // Every view given this as its click listener needs one of these tags, because onClick
        // casts the tag to ClickedItemType.
        findViewById<VazirTextView>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<VazirTextView>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<ImageView>(R.id.imageView_showPassword).tag = ClickedItemType.SHOW_PASSWORD

        findViewById<VazirTextView>(R.id.textView_register).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_login).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)

    }

    fun setPresenter(presenter: RegisterPresenter) {
        this.presenter = presenter
    }

    private enum class ClickedItemType {
        REGISTER, LOGIN, SHOW_PASSWORD
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.REGISTER -> {
                // Field values are read at click time and passed as name, phone, meliCode and
                // password, in onRegister's parameter order.
                presenter.onRegister(findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                    findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                    findViewById<VazirEditText>(R.id.editText_meliCode).text.toString(),
                    findViewById<VazirEditText>(R.id.editText_password).text.toString())
            }
            ClickedItemType.LOGIN -> {
                presenter.onLogin()
            }
            ClickedItemType.SHOW_PASSWORD -> {
                if (isPasswordShown) {
                    findViewById<VazirEditText>(R.id.editText_password).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // Each branch also changes the hint, so the hint shows which state the field
                    // is in.
                    findViewById<VazirEditText>(R.id.editText_password).hint = "****"
                }else{
                    findViewById<VazirEditText>(R.id.editText_password).inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_password).hint = "1 2 3 4"

                }

                isPasswordShown =! isPasswordShown
            }
        }

    }


    interface OnViewActionListener {
        fun onRegister(fullName: String, phoneNumber: String, meliCode: String, password: String)

        fun onLogin()
    }

}
