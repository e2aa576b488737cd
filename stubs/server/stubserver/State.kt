// Stand-in for the app's own server, which can't be had here: its in-memory state, seeded from
// stubs/server/seed.json (times there are relative to the server's start), and small helpers.
package stubserver

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Random
import kotlin.math.*

class User(
    var id: Int = 0, var name: String = "", var mobile: String = "", var password: String = "",
    var mcode: String = "", var verified: Boolean = false, var photo: String? = null, var email: String? = null,
    var subAccounts: MutableList<String> = mutableListOf(), var roles: List<String> = listOf("client"),
    var createdDaysAgo: Long = 0
) {
    var created = 0L; var updated = 0L; var lastLogin = 0L; var pendingMobile: String? = null
}

class Usage(var id: Int = 0, var code: String = "", var title: String = "")

class Point(val lat: Double, val lng: Double, val time: Long, val speed: Int)

class Tracer(
    var id: Int = 0, var userId: Int = 0, var title: String = "", var usageId: Int = 1, var type: String = "gt06",
    var dataColor: String = "red", var expiresInDays: Long = 365, var driverName: String = "", var serial: String = "",
    var simNumber: String = "", var fuelUsage: String = "0", var satCount: Int = 0,
    var track: List<List<Double>> = listOf()
) {
    var points = listOf<Point>(); var pos = 0; var step = 1; var course = 0f; var lastSent = 0L; var expiresAt = 0L
}

class Service(
    var id: Int = 0, var tracerId: Int = 0, var groupId: Int = 0, var title: String = "",
    var startedDaysAgo: Long = 0, var duration: Int = 0
) { var startedAt = 0L }

class Group(var id: Int = 0, var title: String = "")

class Notification(
    var id: Int = 0, var tracerId: Int = 0, var type: Int = 0, var title: String = "", var message: String = "",
    var createdMinutesAgo: Long = 0, var opened: Int = 0
) { var createdAt = 0L }

class Invoice(var id: Int = 0, var userId: Int = 0, var title: String = "", var amount: Long = 0, var createdDaysAgo: Long = 0) {
    var createdAt = 0L
}

class Report(val userId: Int, val tracerId: Int, val from: Long, val to: Long, val raw: Boolean) { var checks = 0 }
class Command(val userId: Int, val tracerId: Int, val command: String) { var checks = 0 }

class State(private val seed: JsonObject) {
    val start = now()
    private val g = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private inline fun <reified T> list(key: String): MutableList<T> =
        g.fromJson(seed.get(key), object : TypeToken<MutableList<T>>() {}.type)

    val users = list<User>("users")
    val usages = list<Usage>("usages")
    val tracers = list<Tracer>("tracers")
    val groups = list<Group>("service_groups")
    val services = list<Service>("services")
    val notifications = list<Notification>("notifications")
    val invoices = list<Invoice>("invoices")
    val tokens = HashMap<String, Int>()          // token -> user id
    val codes = HashMap<String, String>()        // mobile -> code still to be used
    val sent = HashMap<String, String>()         // mobile -> last code texted (for tests)
    val subscriptions = HashMap<String, Int>()   // md5 of device key -> user id
    val reports = HashMap<String, Report>()
    val commands = HashMap<String, Command>()
    private val rnd = Random()

    init {
        val day = 86_400_000L
        users.forEach { it.created = start - it.createdDaysAgo * day; it.updated = it.created; it.lastLogin = it.created }
        tracers.forEach { t ->
            t.points = t.track.map { Point(it[0], it[1], start - it[2].toLong() * 60_000, it[3].toInt()) }.sortedBy { it.time }
            t.expiresAt = start + t.expiresInDays * day
            t.pos = max(0, t.points.size - 1)
            t.lastSent = t.points.lastOrNull()?.time ?: start
            t.points.zipWithNext().lastOrNull { (a, b) -> dist(a, b) > 1 }?.let { (a, b) -> t.course = bearing(a, b) }
        }
        services.forEach { it.startedAt = start - it.startedDaysAgo * day }
        notifications.forEach { it.createdAt = start - it.createdMinutesAgo * 60_000 }
        invoices.forEach { it.createdAt = start - it.createdDaysAgo * day }
    }

    fun token(): String = md5("${rnd.nextLong()}${System.nanoTime()}")

    /** The SMS gateway stand-in: the code goes to the log and to [sent]. */
    fun sms(mobile: String): String {
        val c = (100000 + rnd.nextInt(900000)).toString()
        codes[mobile] = c; sent[mobile] = c
        println("SMS to $mobile: $c")
        return c
    }

    fun useCode(mobile: String, code: String?) {
        if (code.isNullOrBlank() || codes[mobile] != code.trim()) throw Err(422, "کد وارد شده اشتباه است")
        codes.remove(mobile)
    }

    fun expired(t: Tracer) = t.expiresAt < now()

    /** One step along the stored track, back and forth, as the live feed shows it. */
    fun advance(t: Tracer) {
        if (t.points.size < 2) return
        if (t.pos + t.step !in t.points.indices) t.step = -t.step
        val prev = t.points[t.pos]
        t.pos += t.step
        val p = t.points[t.pos]
        if (dist(prev, p) > 1) t.course = bearing(prev, p)
        t.lastSent = now()
    }

    companion object {
        fun load(): State {
            val f = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
                .map { File(it, "stubs/server/seed.json") }.firstOrNull { it.exists() }
                ?: error("stubs/server/seed.json not found above the working directory")
            return State(GsonBuilder().create().fromJson(f.readText(), JsonObject::class.java))
        }
    }
}

class Err(val code: Int, msg: String) : Exception(msg)

fun now() = System.currentTimeMillis()

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)
fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms / 1000 * 1000))

private val DT = Regex("""(\d{1,4})[-/](\d{1,2})[-/](\d{1,2})(?:[ T](\d{1,2}):(\d{1,2})(?::(\d{1,2}))?(?:\.\d+)?)?\s*(Z?)""")

/** "yyyy-M-d H:m:s", ISO, or a date alone (this JVM's zone unless "Z"); a year below 1700 is a Jalali date. */
fun parseTime(s: String?, endOfDay: Boolean = false): Long? = runCatching {
    val v = DT.matchEntire(s!!.trim())!!.groupValues
    val (y, m, d) = Triple(v[1].toInt(), v[2].toInt(), v[3].toInt())
    val date = if (y < 1700) jalaliToGregorian(y, m, d) else LocalDate.of(y, m, d)
    val time = if (v[4].isEmpty()) (if (endOfDay) LocalTime.MAX else LocalTime.MIDNIGHT)
    else LocalTime.of(v[4].toInt(), v[5].toInt(), v[6].ifEmpty { "0" }.toInt())
    date.atTime(time).atZone(if (v[7] == "Z") ZoneOffset.UTC else ZoneId.systemDefault()).toInstant().toEpochMilli()
}.getOrNull()

/** Arithmetic (33-year cycle) Jalali calendar, counted from 1403/1/1 = 2024-03-20. */
fun jalaliToGregorian(y: Int, m: Int, d: Int): LocalDate {
    require(m in 1..12 && d in 1..31)
    fun days(y: Int, m: Int, d: Int): Long {
        val a = y + 1595L
        return 365 * a + a / 33 * 8 + (a % 33 + 3) / 4 + (if (m < 7) (m - 1) * 31 else 186 + (m - 7) * 30) + d
    }
    return LocalDate.of(2024, 3, 20).plusDays(days(y, m, d) - days(1403, 1, 1))
}

fun dist(a: Point, b: Point): Double {
    val dLat = Math.toRadians(b.lat - a.lat); val dLng = Math.toRadians(b.lng - a.lng)
    val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(h))
}

fun bearing(a: Point, b: Point): Float {
    val (l1, l2) = Math.toRadians(a.lat) to Math.toRadians(b.lat)
    val dl = Math.toRadians(b.lng - a.lng)
    val deg = Math.toDegrees(atan2(sin(dl) * cos(l2), cos(l1) * sin(l2) - sin(l1) * cos(l2) * cos(dl)))
    return ((deg + 360) % 360).toFloat()
}

fun md5(s: String): String =
    MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
