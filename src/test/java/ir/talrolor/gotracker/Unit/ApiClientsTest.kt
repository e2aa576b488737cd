package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.freshStart
import ir.talrolor.gotracker.signIn
import ir.talrolor.gotracker.waitFor
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.HTTP
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApiClientsTest {

    /** What a call handed its ResponseInterface. */
    class Answer : ResponseInterface {
        var data: Any? = null; var code: Int? = null; var body: ResponseBody? = null
        /**
         * Setting code to 200 on success lets code serve as the one "answered" flag for both
         * callbacks.
         */
        override fun onSuccess(data: Any?) { this.data = data; code = 200 }
        override fun onError(errorCode: Int, errorBody: ResponseBody?) { code = errorCode; body = errorBody }
        /**
         * waitFor gives up after 10 s without failing. If nothing arrived, code!! in message()
         * then throws.
         */
        fun await() = also { waitFor { code != null } }
        fun message() = RetrofitErrorHandler(code!!, body).message
    }

    @Before
    fun setUp() = freshStart()

    @Test
    fun successHandsTheTypedBody() {
        signIn()
        val tracers = (Answer().also { ApiClients.getTracers(it) }.await().data as TracersResponse).tracers
        assertEquals(listOf(1, 2, 3), tracers.map { it.id })
        assertEquals(listOf("car", "motorcycle", "personal"), tracers.map { it.usage.code })
        assertEquals(listOf("green", "blue", "red"), tracers.map { it.dataColor })
        assertEquals(listOf("gt06", "m700", "gt06"), tracers.map { it.type.code })
        assertEquals(listOf(0, 0, 1), tracers.map { it.isExpired() })
        assertEquals("09121000002", tracers[1].simNumber)
        assertEquals(35.7227, tracers[1].lastLat!!.toDouble(), 1e-6)
    }

    @Test
    fun httpErrorsHandCodeAndServerMessage() {
        val wrong = Answer().also { ApiClients.login("09120000000", "9999", it) }.await()
        assertEquals(401, wrong.code)
        assertEquals("شماره موبایل یا رمز عبور اشتباه است", wrong.message())
        // A made-up token, unlike null, is still sent, and the server answers 401.
        Auth.token = "not-a-token"
        val bad = Answer().also { ApiClients.getTracers(it) }.await()
        assertEquals(401, bad.code)
        assertEquals("Unauthenticated.", bad.message())
    }

    @Test
    fun noConnectionGivesMinusOne() {
        signIn()
        // ServerSocket(0) takes a free port, and use closes it again, so a connection there is
        // refused unless the port is reused meanwhile.
        val closed = ServerSocket(0).use { it.localPort }
        RetrofitClient.PAYMENT_URL = "http://127.0.0.1:$closed/payment/"
        try {
            val a = Answer().also { ApiClients.getInvoices(it) }.await()
            assertEquals(-1, a.code)
            assertNull(a.body)
            assertEquals("خطا در اتصال به اینترنت", a.message())
        } finally {
            // RetrofitClient's URL is shared state, so it is put back even when an assertion
            // fails.
            RetrofitClient.PAYMENT_URL = "$HTTP/payment/"
        }
    }

    @Test
    fun noTokenGivesMinusOneAtOnce() {
        // freshStart left Auth.token null, and there is no await, so both calls must report -1
        // before they return.
        for (call in listOf<(ResponseInterface) -> Unit>(ApiClients::getTracers, ApiClients::subscribeNotification)) {
            val a = Answer().also(call)
            assertEquals(-1, a.code)
            assertNull(a.body)
        }
    }
}
