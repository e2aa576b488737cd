// Stand-in for the app's own server, which can't be had here: the REST routes the app's
// ApiInterfaces (and its payment client) call, each answer computed from the request and the State.
package stubserver

class Req(val p: Map<String, String>, val g: List<String>, val user: User?) {
    operator fun get(k: String) = p[k]?.takeIf { it.isNotBlank() }
    fun need(k: String) = get(k) ?: throw Err(422, "فیلد $k الزامی است")
    fun int(k: String) = need(k).toIntOrNull() ?: throw Err(422, "فیلد $k باید عدد باشد")
    fun mobile(k: String = "mobile") = need(k).also { if (!it.matches(MOBILE)) throw Err(422, "شماره موبایل نامعتبر است") }
    val u get() = user!!
}

/** auth: 0 none, 1 "Authorization: Bearer <token>", 2 "?token=<token>" (payment client). */
class Route(val method: String, val re: Regex, val auth: Int, val h: State.(Req) -> Any?)

val MOBILE = Regex("09\\d{9}")
/** REST port (setting stub.port, default 8090); socket.io listens on the next port. */
val PORT = System.getProperty("stub.port", "8090").toInt()
val HTTP = "http://127.0.0.1:$PORT"
val SOCKET = "http://127.0.0.1:${PORT + 1}"
private val OK = mapOf("message" to "انجام شد")

val routes = mutableListOf<Route>().apply {
    fun r(method: String, path: String, auth: Int = 1, h: State.(Req) -> Any?) =
        add(Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), auth, h))

    // Auth / init
    r("GET", "v1/clients/init", 0) {
        mapOf("data" to mapOf(
            "android" to mapOf("URL" to "$HTTP/download", "update_message" to "نسخه جدید برنامه آماده است",
                "version" to System.getProperty("stub.version", "1.8.2"),
                "force" to (System.getProperty("stub.force", "0").toIntOrNull() ?: 0)),
            "base_url" to "$HTTP/api/", "base_url_socket_v2" to SOCKET, "iran_time_difference" to 12600))
    }
    r("POST", "v2/auth/login", 0) { q ->
        val u = users.find { it.mobile == q["mobile"] }
        if (u == null || u.password != q["password"]) throw Err(401, "شماره موبایل یا رمز عبور اشتباه است")
        if (!u.verified) { sms(u.mobile); throw Err(403, "شماره موبایل شما تایید نشده است") }
        login(u)
    }
    r("POST", "v2/auth/register", 0) { q ->
        val mobile = q.mobile(); val pass = q.need("password"); val name = q.need("name"); val mcode = mcode(q)
        var u = users.find { it.mobile == mobile }
        if (u?.verified == true) throw Err(422, "این شماره موبایل قبلا ثبت شده است")
        if (u == null) u = User(id = (users.maxOfOrNull { it.id } ?: 0) + 1, mobile = mobile).also { it.created = now(); users += it }
        u.name = name; u.password = pass; u.mcode = mcode; u.updated = now(); u.lastLogin = u.created
        sms(mobile)
        mapOf("token" to "", "data" to profile(u))
    }
    r("POST", "v2/auth/otp/verify", 0) { q ->
        val u = byMobile(q.mobile()); useCode(u.mobile, q["otp"]); u.verified = true; login(u)
    }
    r("POST", "v2/auth/otp/resend", 0) { q -> sms(byMobile(q.mobile()).mobile); mapOf("message" to "کد تایید ارسال شد") }
    r("POST", "v2/auth/password/forget", 0) { q -> sms(byMobile(q.mobile()).mobile); mapOf("message" to "کد بازیابی ارسال شد") }
    r("POST", "v2/auth/password/reset", 0) { q ->
        val u = byMobile(q.mobile()); val pass = q.need("password"); useCode(u.mobile, q["forget_token"])
        u.password = pass; u.updated = now(); mapOf("message" to "رمز عبور تغییر کرد")
    }

    // Profile
    r("GET", "v2/profile") { mapOf("data" to profile(it.u)) }
    r("PUT", "v1/profile") { q ->
        val m = q.mobile(); taken(m, q.u); q.u.name = q.need("name"); q.u.mobile = m; q.u.updated = now()
        mapOf("data" to profile(q.u))
    }
    r("PUT", "v1/profile/photo") { q -> q.u.photo = q.need("photo"); q.u.updated = now(); OK }
    r("PATCH", "v2/profile/update") { q ->
        val name = q.need("name"); val mcode = mcode(q)
        q.u.name = name; q.u.mcode = mcode; q["email"]?.let { q.u.email = it }; q.u.updated = now()
        mapOf("data" to profile(q.u))
    }
    r("PATCH", "v2/profile/mobile") { q ->
        val m = q.mobile(); taken(m, q.u); q.u.pendingMobile = m; sms(m); mapOf("data" to profile(q.u))
    }
    r("POST", "v2/profile/mobile/verify") { q ->
        val m = q.u.pendingMobile ?: throw Err(422, "درخواست تغییر شماره موبایل ثبت نشده است")
        useCode(m, q["otp"]); taken(m, q.u)
        q.u.mobile = m; q.u.pendingMobile = null; q.u.updated = now()
        mapOf("status" to 1, "message" to "شماره موبایل تغییر کرد", "data" to "98" + m.drop(1))
    }
    r("POST", "v2/profile/sub-accounts") { q ->
        val m = q.mobile(); val subs = q.u.subAccounts
        if (m == q.u.mobile || m in subs) throw Err(422, "این شماره قبلا اضافه شده است")
        subs += m; mapOf("status" to 1, "message" to "زیرحساب اضافه شد", "data" to subs)
    }
    r("DELETE", "v2/profile/sub-accounts/{mobile}") { q ->
        if (!q.u.subAccounts.remove(q.g[0])) throw Err(404, "زیرحساب پیدا نشد")
        mapOf("status" to 1, "message" to "زیرحساب حذف شد", "data" to q.u.subAccounts)
    }
    r("POST", "v1/profile/password") { q ->
        if (q["current_password"] != q.u.password) throw Err(422, "رمز عبور فعلی اشتباه است")
        q.u.password = q.need("password"); q.u.updated = now(); mapOf("message" to "رمز عبور تغییر کرد")
    }

    // Tracers
    r("GET", "v2/clients/tracers") { q -> mapOf("tracers" to tracers.filter { it.userId == q.u.id }.map { tracer(it) }) }
    r("GET", "v2/clients/tracers/imei/{imei}") { q ->
        val imei = q.g[0]
        if (!imei.matches(Regex("\\d{15}"))) throw Err(422, "IMEI باید ۱۵ رقم باشد")
        if (tracers.any { it.serial == imei }) throw Err(422, "این ردیاب قبلا ثبت شده است")
        mapOf("data" to mapOf("serial" to imei, "starter" to starter(imei)))
    }
    r("POST", "v1/clients/tracers") { q ->
        val serial = q.need("serial")
        if (q["starter"] != starter(serial)) throw Err(422, "کد فعال سازی اشتباه است")
        if (tracers.any { it.serial == serial }) throw Err(422, "این ردیاب قبلا ثبت شده است")
        val t = Tracer(id = (tracers.maxOfOrNull { it.id } ?: 0) + 1, userId = q.u.id, serial = serial)
        t.expiresAt = now() + 365 * 86_400_000L; t.lastSent = now()
        tracers += edit(t, q); mapOf("data" to tracer(t))
    }
    r("PUT", "v1/clients/tracers/{id}") { q -> mapOf("data" to tracer(edit(own(q), q))) }
    r("DELETE", "v1/clients/tracers/{id}") { q ->
        val t = own(q); tracers.remove(t); services.removeIf { it.tracerId == t.id }; OK
    }
    r("POST", "v1/clients/tracers/{id}/commands/custom/send") { q ->
        val t = own(q); val token = token()
        commands[token] = Command(q.u.id, t.id, q.need("command")); mapOf("data" to mapOf("request_token" to token))
    }
    r("GET", "v1/clients/tracers/{id}/commands/check/{token}") { q ->
        val t = own(q)
        val c = commands[q.g[1]]?.takeIf { it.tracerId == t.id } ?: throw Err(404, "فرمان پیدا نشد")
        mapOf("data" to if (++c.checks == 1) mapOf("status" to 0, "response" to null)
        else mapOf("status" to 1, "response" to answer(t, c.command)))
    }

    // Services
    r("GET", "v1/clients/tracers/services") { q ->
        val mine = tracers.filter { it.userId == q.u.id }.map { it.id }
        mapOf("data" to services.filter { it.tracerId in mine }.take(q["limit"]?.toIntOrNull() ?: 100).map { service(it) })
    }
    r("GET", "v1/clients/tracers/services/groups") { mapOf("data" to groups.map { mapOf("id" to it.id, "title" to it.title) }) }
    r("POST", "v1/clients/tracers/{id}/services") { q ->
        val t = own(q); val gid = q.int("group_id")
        if (groups.none { it.id == gid }) throw Err(422, "گروه سرویس پیدا نشد")
        val s = Service(id = (services.maxOfOrNull { it.id } ?: 0) + 1, tracerId = t.id, groupId = gid,
            title = q.need("title"), duration = q.int("duration"))
        s.startedAt = parseTime(q.need("started_at")) ?: throw Err(422, "تاریخ شروع نامعتبر است")
        services += s; mapOf("data" to service(s))
    }
    r("PUT", "v1/clients/tracers/{id}/services/{sid}") { q ->
        val s = ownService(q); s.title = q.need("title"); s.duration = q.int("duration"); mapOf("data" to service(s))
    }
    r("DELETE", "v1/clients/tracers/{id}/services/{sid}") { q -> services.remove(ownService(q)); OK }

    // Notifications
    r("GET", "v1/clients/notifications") { q ->
        val mine = tracers.filter { it.userId == q.u.id }.map { it.id }
        val from = q["from_date"]?.let { parseTime(it) ?: throw Err(422, "from_date نامعتبر است") }
        val to = q["to_date"]?.let { parseTime(it, true) ?: throw Err(422, "to_date نامعتبر است") }
        val list = notifications.filter {
            it.tracerId in mine && (q["type"] == null || it.type.toString() == q["type"]) &&
                (q["tracer_id"] == null || it.tracerId.toString() == q["tracer_id"]) &&
                (from == null || it.createdAt >= from) && (to == null || it.createdAt <= to)
        }.sortedByDescending { it.createdAt }
        val page = maxOf(1, q["page"]?.toIntOrNull() ?: 1)
        mapOf("data" to list.drop((page - 1) * 10).take(10).map {
            mapOf("id" to it.id, "tracer_id" to it.tracerId, "type" to it.type, "title" to it.title,
                "message" to it.message, "created_at" to iso(it.createdAt), "opened" to it.opened)
        }, "current_page" to page, "last_page" to maxOf(1, (list.size + 9) / 10), "total" to list.size)
    }
    r("PUT", "v1/clients/notifications/open") { q ->
        val mine = tracers.filter { it.userId == q.u.id }.map { it.id }
        notifications.filter { it.tracerId in mine }.forEach { it.opened = 1 }; OK
    }
    r("PUT", "v1/clients/notifications/{id}/open") { q ->
        val n = notifications.find { it.id.toString() == q.g[0] && tracers.any { t -> t.id == it.tracerId && t.userId == q.u.id } }
            ?: throw Err(404, "اعلان پیدا نشد")
        n.opened = 1; OK
    }
    r("POST", "v1/clients/notifications/subscribe") { q ->
        val key = md5(q.need("key")); subscriptions[key] = q.u.id; mapOf("data" to mapOf("key_md5" to key))
    }
    r("DELETE", "v1/clients/notifications/subscribe/{key}") { q ->
        if (subscriptions[q.g[0]] != q.u.id) throw Err(404, "اشتراک پیدا نشد")
        subscriptions.remove(q.g[0]); OK
    }

    // Reports
    r("GET", "v2/clients/reports/location/request") { q -> requestReport(q) }
    r("GET", "v1/clients/reports/{type}/request") { q -> requestReport(q) }
    r("GET", "v1/clients/reports/location/check/{token}") { q ->
        val r = reports[q.g[0]]?.takeIf { it.userId == q.u.id } ?: throw Err(404, "گزارش پیدا نشد")
        mapOf("data" to if (++r.checks == 1) null else report(r))
    }

    // Test hooks behind StubServer.lastCode / reset when another class loader or process runs the server
    r("GET", "stub/code/{mobile}", 0) { mapOf("code" to sent[it.g[0]]) }
    r("POST", "stub/reset", 0) { StubServer.reset(); OK }

    // Payment (billing stand-in: every invoice is unpaid)
    r("GET", "payment/user-invoices", 2) { q ->
        mapOf("data" to invoices.filter { it.userId == q.u.id }.map {
            mapOf("id" to it.id, "title" to it.title, "amount" to it.amount, "status" to "unpaid", "created_at" to iso(it.createdAt))
        })
    }
    r("GET", "payment", 2) { q ->
        "<html><body dir=\"rtl\"><h3>صورتحساب‌ها (نسخه آزمایشی)</h3>" + invoices.filter { it.userId == q.u.id }
            .joinToString("") { "<p>${it.title}: ${it.amount} ریال - پرداخت نشده</p>" } +
            "<p>پرداخت در این سرور آزمایشی ممکن نیست.</p></body></html>"
    }
}

private fun State.login(u: User): Map<String, Any?> {
    val t = token(); tokens[t] = u.id; u.lastLogin = now()
    return mapOf("token" to t, "data" to profile(u))
}

private fun State.byMobile(m: String) = users.find { it.mobile == m } ?: throw Err(404, "کاربری با این شماره پیدا نشد")
private fun State.taken(m: String, me: User) { if (users.any { it.mobile == m && it !== me }) throw Err(422, "این شماره موبایل قبلا ثبت شده است") }
private fun mcode(q: Req) = q.need("mcode").also { if (!it.matches(Regex("\\d{10}"))) throw Err(422, "کد ملی باید ۱۰ رقم باشد") }
private fun starter(serial: String) = (md5("starter$serial").take(8).toLong(16) % 1_000_000).toString().padStart(6, '0')

private fun State.own(q: Req) =
    tracers.find { it.id.toString() == q.g[0] && it.userId == q.u.id } ?: throw Err(404, "ردیاب پیدا نشد")

private fun State.ownService(q: Req): Service {
    val t = own(q); return services.find { it.id.toString() == q.g[1] && it.tracerId == t.id } ?: throw Err(404, "سرویس پیدا نشد")
}

private fun State.edit(t: Tracer, q: Req): Tracer {
    val usage = q.int("usage_id"); if (usages.none { it.id == usage }) throw Err(422, "نوع کاربری نامعتبر است")
    t.title = q.need("title"); t.usageId = usage; t.driverName = q["driver_name"] ?: ""
    t.simNumber = q["sim_number"] ?: ""; t.fuelUsage = q["fuel_usage"] ?: "0"
    return t
}

fun State.profile(u: User) = mapOf(
    "id" to u.id, "name" to u.name, "mcode" to u.mcode, "mobile" to u.mobile, "email" to u.email,
    "status" to (if (u.verified) 1 else 0), "photo" to u.photo, "created_at" to iso(u.created),
    "updated_at" to iso(u.updated), "last_login" to iso(u.lastLogin), "sub_accounts" to u.subAccounts,
    "roles" to u.roles.map { mapOf("slug" to it) })

fun State.tracer(t: Tracer): Map<String, Any?> {
    val p = t.points.getOrNull(t.pos); val usage = usages.first { it.id == t.usageId }
    return mapOf("id" to t.id, "title" to t.title, "usage" to mapOf("id" to usage.id, "code" to usage.code, "title" to usage.title),
        "type" to mapOf("code" to t.type), "last_lat" to p?.lat?.toString(), "last_lng" to p?.lng?.toString(),
        "last_course" to t.course, "last_sent" to iso(t.lastSent), "last_speed" to (p?.speed ?: 0),
        "last_acc" to (if ((p?.speed ?: 0) > 0) 1 else 0), "last_sat_count" to t.satCount, "data_color" to t.dataColor,
        "expires_at" to iso(t.expiresAt), "driver_name" to t.driverName, "serial" to t.serial, "sim_number" to t.simNumber,
        "manufacturer" to "", "read_only" to false, "fuel_usage" to t.fuelUsage)
}

/** A lastLocations item of the socket feed: the tracer's current point, sent now. */
fun State.live(t: Tracer): Map<String, Any?> {
    val p = t.points[t.pos]
    return mapOf("id" to t.id, "lat" to p.lat.toString(), "lng" to p.lng.toString(), "sent_at" to iso(t.lastSent),
        "speed" to p.speed, "acc" to (if (p.speed > 0) 1 else 0), "course" to t.course, "data_color" to t.dataColor)
}

private fun service(s: Service) = mapOf("id" to s.id, "tracer_id" to s.tracerId, "group_id" to s.groupId,
    "title" to s.title, "started_at" to iso(s.startedAt), "duration" to s.duration)

private fun State.answer(t: Tracer, cmd: String): String {
    val p = t.points.getOrNull(t.pos); val c = cmd.lowercase()
    return when {
        listOf("where", "loc", "gps").any { it in c } -> "${t.title}: lat=${p?.lat} lng=${p?.lng} speed=${p?.speed ?: 0}"
        "status" in c -> "GPS:OK GSM:OK ACC:${if ((p?.speed ?: 0) > 0) "ON" else "OFF"}"
        else -> "${cmd.trim()}: OK"
    }
}

private fun State.requestReport(q: Req): Map<String, Any?> {
    val t = tracers.find { it.id.toString() == q["id"] && it.userId == q.u.id } ?: throw Err(404, "ردیاب پیدا نشد")
    val from = parseTime(q.need("start_date")) ?: throw Err(422, "start_date نامعتبر است")
    val to = parseTime(q.need("end_date"), true) ?: throw Err(422, "end_date نامعتبر است")
    if (to < from) throw Err(422, "بازه زمانی نامعتبر است")
    val token = token(); reports[token] = Report(q.u.id, t.id, from, to, q["raw"] == "1")
    return mapOf("data" to mapOf("report_token" to token))
}

/** The tracer's stored points between the dates, with running distance, stops and fuel computed from them. */
private fun State.report(r: Report): Map<String, Any?> {
    val t = tracers.find { it.id == r.tracerId }
    val pts = ArrayList<Point>()
    for (p in t?.points.orEmpty().filter { it.time in r.from..r.to }) {
        val l = pts.lastOrNull()  // raw=0 drops a stopped point repeating the previous stopped one
        if (r.raw || l == null || !(p.speed == 0 && l.speed == 0 && dist(l, p) < 10)) pts += p
    }
    var total = 0.0; var stops = 0
    val traces = pts.mapIndexed { i, p ->
        if (i > 0) total += dist(pts[i - 1], p)
        val stop = if (p.speed > 0) 0 else (((pts.getOrNull(i + 1)?.time ?: minOf(r.to, now())) - p.time) / 1000).toInt()
        stops += stop
        mapOf("lat" to p.lat, "lng" to p.lng, "is_stopped" to (if (p.speed == 0) 1 else 0), "speed" to p.speed,
            "total_distance" to round(total, 1), "total_stop_duration" to stops, "stop_duration" to stop / 60, "sent_at" to iso(p.time))
    }
    val fuel = t?.fuelUsage?.toDoubleOrNull() ?: 0.0
    return mapOf("traces" to traces, "max_speed" to (pts.maxOfOrNull { it.speed } ?: 0), "min_speed" to (pts.minOfOrNull { it.speed } ?: 0),
        "total_fuel_usage" to round(total / 1000 * fuel / 100, 2), "total_distance" to round(total, 1))
}

private fun round(v: Double, digits: Int) = Math.round(v * Math.pow(10.0, digits.toDouble())) / Math.pow(10.0, digits.toDouble())
