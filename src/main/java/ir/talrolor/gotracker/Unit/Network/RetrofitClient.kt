package ir.talrolor.gotracker.Unit.Network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // Settings: the server on this machine; SplashPresenter replaces them from init.
    var BASE_URL = "http://127.0.0.1:8090/api/"
    var BASE_URL_SOCKET = "http://127.0.0.1:8091"
    var PAYMENT_URL = "http://127.0.0.1:8090/payment/"

    val client: Retrofit get() = build(BASE_URL)
    val paymentClient: Retrofit get() = build(PAYMENT_URL)

    // Callbacks run on the main thread, as presenters touch views from them.
    private fun build(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(Handler(Looper.getMainLooper())::post).build()
}
