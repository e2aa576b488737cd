package ir.talrolor.gotracker.Activity.Splash

import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.freshStart
import ir.talrolor.gotracker.launch
import ir.talrolor.gotracker.nextStarted
import ir.talrolor.gotracker.signIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun withoutStoredLoginGoesToLogin() {
        launch<SplashActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun storedLoginLogsInAgainAndGoesToMain() {
        signIn()
        launch<SplashActivity>()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
