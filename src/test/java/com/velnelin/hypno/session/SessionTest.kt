/*
 * Tests SessionRepo, both through SessionViewModel and directly, against a SessionServer that
 * accepts the token "secret". settled starts a view model over a fresh repo and lets the main
 * looper run until the state is Ready, Failed or AuthError. The cases cover a full
 * generate-and-download run followed by a cache hit, picking the newest cached file, a wrong
 * token, and a download whose body is shorter than its declared length.
 */
package com.velnelin.hypno.session

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velnelin.hypno.api.ApiFactory
import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.api.HypnoApi
import com.velnelin.hypno.api.IdResponse
import com.velnelin.hypno.api.SessionRecord
import com.velnelin.hypno.data.AppDb
import com.velnelin.hypno.data.AuthException
import com.velnelin.hypno.data.SessionCache
import com.velnelin.hypno.data.SessionRepo
import com.velnelin.hypno.data.SessionState
import com.velnelin.hypno.runMainUntil
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SessionServer
import stubs.renderWav

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val cache = TemporaryFolder()
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), AppDb::class.java).build()
    private val server = SessionServer("secret")
    private val goal = GoalContext(
        goalId = "calm-en", lang = "en", category = "calm", affirmation = "I am calm", meaningWhyFeeling = "",
        safePlaces = listOf("beach"), warmFuzzies = emptyList(), triggerPhrase = null, inductionTier = 0,
        progressNotes = emptyList(), sleepSession = false,
    )

    @After fun close() { server.stop(); db.close() }

    /**
     * pollIntervalMs = 1 keeps polling fast, and maxDownloadRetries = 2 allows three downloads in
     * all, as the truncation test counts.
     */
    private fun repo(api: HypnoApi) = SessionRepo(api, cache.root, db, pollIntervalMs = 1, maxDownloadRetries = 2)

    private fun settled(token: String): SessionState {
        // Each call builds a new repo over the same db and cache folder, so a second call can hit
        // what the first one cached.
        val vm = SessionViewModel(RepoSessionSource(repo(ApiFactory.create(server.url, token))))
        vm.start(goal)
        runMainUntil { vm.state.value.let { it is SessionState.Ready || it is SessionState.Failed || it == SessionState.AuthError } }
        return vm.state.value
    }

    @Test
    fun sessionIsGeneratedDownloadedAndThenTakenFromTheCache() {
        val file = (settled("secret") as SessionState.Ready).file
        assertEquals(renderWav("I am calm").toList(), file.readBytes().toList())
        // One request, four polls (queued, generating, rendering, ready) and one download.
        assertEquals(6, server.requestCount)
        // The second run sends no request: requestCount stays 6 and the cached file comes back as
        // Ready.
        assertEquals(SessionState.Ready(file), settled("secret"))
        assertEquals(6, server.requestCount)
    }

    @Test
    fun latestCachedIsTheNewestDownload() {
        val older = cache.newFile("old.mp3").apply { writeText("old") }
        val newer = cache.newFile("new.mp3").apply { writeText("new") }
        runBlocking {
            // Both rows share the goal and differ in their last field; the row with 2_000 is the
            // one expected back.
            db.sessionDao().upsert(SessionCache("old", goal.goalId, older.path, false, 1_000))
            db.sessionDao().upsert(SessionCache("new", goal.goalId, newer.path, false, 2_000))
            assertEquals(newer, repo(ApiFactory.create(server.url, "secret")).latestCached(goal.goalId))
        }
    }

    @Test
    fun wrongTokenEndsInTheAuthMessage() {
        // Through the view model, a wrong token settles as Failed with the auth message, while the
        // repo's own flow emits only AuthError.
        assertEquals(SessionState.Failed(AuthException().message!!), settled("wrong"))
        val states = runBlocking { repo(ApiFactory.create(server.url, "wrong")).observeSession("s1", goal).toList() }
        assertEquals(listOf(SessionState.AuthError), states)
    }

    @Test
    fun downloadShorterThanItsLengthIsRetriedThenFails() {
        var downloads = 0
        val api = object : HypnoApi {
            override suspend fun create(ctx: GoalContext) = IdResponse("x")
            override suspend fun status(id: String) = SessionRecord("ready")
            override suspend fun audio(id: String): ResponseBody = object : ResponseBody() {
                override fun contentType(): MediaType? = null
                override fun contentLength() = 10L
                override fun source() = Buffer().writeUtf8("abc")
            }.also { downloads++ }
        }
        val states = runBlocking { repo(api).observeSession("x", goal).toList() }
        val failed = SessionState.Failed("download failed: truncated: got 3 of 10 bytes")
        // Three downloads each get 3 of the declared 10 bytes. The flow emits Rendering twice,
        // then Failed with that count, and the cache folder ends empty, so no partial file is
        // kept.
        assertEquals(listOf(SessionState.Rendering, SessionState.Rendering, failed), states)
        assertEquals(3, downloads)
        assertEquals(0, cache.root.list()!!.size)
    }
}
