package com.elrevan.testing

import com.elrevan.Env
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/**
 * The backend replacement (stubs/backend) for the tests: started once per test JVM on a free
 * loopback port, with its test hooks on; the app is pointed at it through [Env.API_BASE_URL_PROPERTY].
 * What it prints (SMS codes, reset tokens) goes to a log file that the tests read.
 */
object Backend {
    private const val PORT_PROPERTY = "elrevan.test.backendPort"
    private const val LOG_PROPERTY = "elrevan.test.backendLog"

    val baseUrl: String
        get() = "http://127.0.0.1:${ensureStarted()}"

    @Synchronized
    fun ensureStarted(): Int {
        System.getProperty(PORT_PROPERTY)?.let { return it.toInt() }
        val port = ServerSocket(0).use { it.localPort }
        val dir = File(System.getProperty("backend.dir") ?: "stubs/backend")
        val log = File.createTempFile("elrevan-backend", ".log")
        val process = ProcessBuilder("node", "server.js")
            .directory(dir)
            .redirectErrorStream(true)
            .redirectOutput(log)
            .apply {
                environment()["PORT"] = port.toString()
                environment()["ELREVAN_BACKEND_TEST_HOOKS"] = "1"
            }
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 20_000
        while (!log.readText().contains("listening")) {
            check(process.isAlive) { "backend exited: " + log.readText() }
            check(System.currentTimeMillis() < deadline) { "backend did not start: " + log.readText() }
            Thread.sleep(50)
        }
        System.setProperty(PORT_PROPERTY, port.toString())
        System.setProperty(LOG_PROPERTY, log.path)
        System.setProperty(Env.API_BASE_URL_PROPERTY, "http://127.0.0.1:$port")
        return port
    }

    /** Everything the backend has printed so far. */
    fun output(): String {
        ensureStarted()
        return File(System.getProperty(LOG_PROPERTY)!!).readText()
    }

    /** The last SMS code printed for this phone and scene. */
    fun smsCode(phone: String, scene: String): String =
        Regex("""\[sms] phone=\S*?${Regex.escape(phone)} scene=$scene code=(\d+)""")
            .findAll(output()).lastOrNull()?.groupValues?.get(1)
            ?: error("no SMS code printed for $phone/$scene")

    /** The last password-reset token printed for this e-mail address. */
    fun resetToken(email: String): String =
        Regex("""\[mail] to=${Regex.escape(email)} reset-token=(\S+)""")
            .findAll(output()).lastOrNull()?.groupValues?.get(1)
            ?: error("no reset token printed for $email")

    /** A test's own call: JSON over HTTP straight to the backend (setup and checks, not app jobs). */
    fun call(method: String, path: String, body: JsonObject? = null, token: String? = null): JsonObject {
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.readText().orEmpty()
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    /** A JSON object from key/value pairs; numbers, booleans and objects keep their JSON type. */
    fun json(vararg kv: Pair<String, Any>): JsonObject = JsonObject().apply {
        kv.forEach { (k, v) ->
            when (v) {
                is Number -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                is JsonObject -> add(k, v)
                else -> addProperty(k, v.toString())
            }
        }
    }

    /** A test's own calls: a profile (林晓, 1990-05-21 08:00, Beijing) and its chart; returns the chart id. */
    fun saveChart(u: User): Int {
        val pid = call("POST", "/api/profile/save", json("userId" to u.id, "name" to "林晓", "gender" to "女",
            "birthDate" to "1990-05-21", "birthTime" to "08:00", "dateType" to "solar", "isLeapMonth" to false,
            "relation" to "本人", "birthCountry" to "中国", "birthCity" to "北京"), u.token).getAsJsonObject("data").get("profileId").asInt
        val chart = call("POST", "/api/chart/calculate", json("date" to "1990-05-21", "time" to "08:00", "gender" to "女",
            "isLeapMonth" to false, "dateType" to "solar", "timezone" to "Asia/Shanghai", "standardLongitude" to 120.0,
            "longitude" to 116.4), u.token).getAsJsonObject("data")
        return call("POST", "/api/chart/save", json("profileId" to pid, "userId" to u.id,
            "solarDate" to chart.get("solar").asString, "lunarDate" to chart.get("lunar").asString, "time" to "08:00",
            "timeIndex" to chart.getAsJsonObject("timeCorrection").get("timeIndex").asInt, "zodiac" to chart.get("zodiac").asString,
            "sign" to chart.get("sign").asString, "chartData" to chart), u.token).getAsJsonObject("data").get("chartId").asInt
    }

    /** Only a test may mark an order paid. */
    fun markPaid(orderNo: String): JsonObject = call("POST", "/__test/orders/$orderNo/paid")

    data class User(val id: Int, val username: String, val password: String, val token: String)

    private var counter = 0

    /** A fresh account made by a test's own calls (register, then login). */
    @Synchronized
    fun newUser(): User {
        val name = "u" + System.nanoTime().toString().takeLast(9) + (counter++)
        val password = "secret123"
        call("POST", "/api/user/register", JsonObject().apply {
            addProperty("username", name)
            addProperty("password", password)
            addProperty("agreeDisclaimer", true)
            addProperty("source", "android")
        })
        val login = call("POST", "/api/user/login", JsonObject().apply {
            addProperty("username", name)
            addProperty("password", password)
            addProperty("source", "android")
        })
        return User(login.get("userId").asInt, name, password, login.get("token").asString)
    }
}
