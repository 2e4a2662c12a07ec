/*
 * Generates audio sessions through the API and caches the finished files on disk and in the
 * database. requestSession starts generation and returns an id. observeSession then polls that id
 * every pollIntervalMs, emitting progress states until ensureDownloaded writes the file and its
 * row is upserted, or until generation fails. A 401 surfaces as AuthException or AuthError.
 */
package com.velnelin.hypno.data

import com.velnelin.hypno.api.GoalContext
import com.velnelin.hypno.api.HypnoApi
import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

class SessionRepo(
    private val api: HypnoApi,
    private val cacheDir: File,
    private val db: AppDb,
    private val pollIntervalMs: Long = 5_000,
    private val maxDownloadRetries: Int = 3,
) {
    /**
     * Rows are tried newest download first; entries with missing or empty files are skipped.
     */
    suspend fun latestCached(goalId: String): File? =
        db.sessionDao().forGoal(goalId)
            .asSequence()
            .map { File(it.filePath) }
            .firstOrNull { it.exists() && it.length() > 0 }

    suspend fun requestSession(ctx: GoalContext): String {
        try {
            return api.create(ctx).id
        } catch (e: HttpException) {
            // Turning a 401 into AuthException lets callers tell expired auth apart from other
            // HTTP errors, which propagate unchanged.
            if (e.code() == 401) throw AuthException()
            throw e
        }
    }

    fun observeSession(id: String, ctx: GoalContext): Flow<SessionState> = flow {
        // When a stored row's file still exists, polling is skipped: the flow emits Ready once and
        // completes.
        val cached = db.sessionDao().cached(id)?.let { File(it.filePath) }
        if (cached != null && cached.exists()) {
            emit(SessionState.Ready(cached))
            return@flow
        }
        // Counts download failures across polls, so with maxDownloadRetries 3 the fourth
        // IOException ends the flow with Failed.
        var downloadFailures = 0
        while (true) {
            val status = try {
                api.status(id)
            } catch (e: HttpException) {
                if (e.code() == 401) {
                    emit(SessionState.AuthError)
                    return@flow
                }
                throw e
            }
            when (status.status) {
                "queued" -> emit(SessionState.Queued)
                "generating" -> emit(SessionState.Generating)
                "rendering" -> emit(SessionState.Rendering)
                "ready" -> try {
                    val file = ensureDownloaded(id)
                    db.sessionDao().upsert(SessionCache(id, ctx.goalId, file.absolutePath, ctx.sleepSession, System.currentTimeMillis()))
                    emit(SessionState.Ready(file))
                    return@flow
                } catch (e: IOException) {
                    downloadFailures++
                    if (downloadFailures > maxDownloadRetries) {
                        emit(SessionState.Failed("download failed: ${e.message}"))
                        return@flow
                    }
                    // Re-emitting Rendering keeps the state in progress while the loop waits and
                    // then retries the status call.
                    emit(SessionState.Rendering)
                }
                "failed" -> {
                    emit(SessionState.Failed(status.error ?: "generation failed"))
                    return@flow
                }
                else -> emit(SessionState.Generating)
            }
            // Every non-terminal outcome, including a failed download, waits one pollIntervalMs
            // before the next status request.
            delay(pollIntervalMs)
        }
    }

    /** Downloads fresh audio to a .part file, verifies against Content-Length,
     *  and only then renames to <id>.mp3. Deletes the partial on any failure. */
    suspend fun ensureDownloaded(id: String): File {
        val target = File(cacheDir, "$id.mp3")
        // An existing non-empty mp3 is reused without any network call.
        if (target.exists() && target.length() > 0) return target
        val part = File(cacheDir, "$id.part")
        try {
            val body = api.audio(id)
            val expected = body.contentLength()
            body.byteStream().use { input ->
                part.outputStream().use { out ->
                    input.copyTo(out)
                    out.fd.sync()
                }
            }
            // A negative contentLength means no length was reported, so the check is skipped; 900
            // bytes written against 1000 expected throws.
            if (expected >= 0 && part.length() != expected) {
                throw IOException("truncated: got ${part.length()} of $expected bytes")
            }
            // Renaming only after the size check keeps a truncated download from ever appearing as
            // the mp3 that the reuse check accepts.
            if (!part.renameTo(target)) throw IOException("rename failed")
        } finally {
            part.delete() // no-op after successful rename
        }
        return target
    }
}
