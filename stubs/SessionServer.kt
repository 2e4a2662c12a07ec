/* Stand-in for the session server, which can't be had here: a small working replacement written from HypnoApi,
 * GoalContext, SessionRecord, IdResponse and SessionRepo. It serves POST v1/sessions, GET v1/sessions/{id} and
 * GET v1/sessions/{id}/audio on 127.0.0.1 over OkHttp's MockWebServer, checks the bearer token it was started with,
 * moves a session one state per poll (queued, generating, rendering, ready) and renders the audio with a plain
 * renderer stand-in: a PCM WAV tone whose length follows the affirmation. Not part of the app. */
package stubs

import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.api.IdResponse
import com.velnelin.hypno.api.SessionRecord
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class SessionServer(private val token: String, port: Int = 0) : Dispatcher() {
    private class Session(val ctx: GoalContext, var polls: Int = 0)

    private val states = listOf("queued", "generating", "rendering", "ready")
    private val json = Json { ignoreUnknownKeys = true }
    private val sessions = ConcurrentHashMap<String, Session>()
    private val ids = AtomicInteger()
    private val server = MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), port)
    }

    /** The origin to type into Settings, without a trailing slash. */
    val url: String get() = "http://127.0.0.1:${server.port}"

    /** Requests answered so far, refused ones included. */
    val requestCount: Int get() = server.requestCount

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (request.getHeader("Authorization") != "Bearer $token") return MockResponse().setResponseCode(401)
        val path = request.requestUrl!!.encodedPath.split("/").filter { it.isNotEmpty() }
        if (path.take(2) != listOf("v1", "sessions")) return MockResponse().setResponseCode(404)
        if (request.method == "POST" && path.size == 2) {
            val id = "s${ids.incrementAndGet()}"
            sessions[id] = Session(json.decodeFromString<GoalContext>(request.body.readUtf8()))
            return jsonBody(json.encodeToString(IdResponse(id)))
        }
        val session = sessions[path.getOrNull(2)] ?: return MockResponse().setResponseCode(404)
        return when {
            request.method == "GET" && path.size == 3 -> jsonBody(json.encodeToString(poll(session)))
            request.method == "GET" && path.getOrNull(3) == "audio" && session.polls >= states.size ->
                MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(renderWav(session.ctx.affirmation)))
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Each status request moves the session one state on; a goal it cannot use fails. */
    private fun poll(session: Session): SessionRecord = synchronized(session) {
        if (session.ctx.affirmation.isBlank()) return SessionRecord("failed", "the affirmation is blank")
        session.polls++
        SessionRecord(states[minOf(session.polls, states.size) - 1])
    }

    private fun jsonBody(text: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(text)
}

/** Renderer stand-in: 16-bit mono PCM at 8 kHz, 60 ms of tone for each character, its pitch following the character. */
fun renderWav(text: String, rate: Int = 8000): ByteArray {
    val perChar = rate * 60 / 1000
    val dataSize = text.length * perChar * 2
    val wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
    wav.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
    wav.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
    wav.put("data".toByteArray()).putInt(dataSize)
    for (c in text) {
        val hz = 220.0 + c.code % 48 * 10
        for (i in 0 until perChar) wav.putShort((sin(2 * PI * hz * i / rate) * 6000).toInt().toShort())
    }
    return wav.array()
}

/** Starts the stand-in on its own: arguments are the port (8080) and the token (dev-token). */
fun main(args: Array<String>) {
    val token = args.getOrElse(1) { "dev-token" }
    val server = SessionServer(token, args.getOrElse(0) { "8080" }.toInt())
    println("Session server stand-in at ${server.url}, token $token")
    Thread.currentThread().join()
}
