package com.velnelin.hypno

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Lets Robolectric's main looper and its clock run until [done] holds; fails after about five seconds. */
fun runMainUntil(done: () -> Boolean) {
    repeat(500) {
        if (done()) return
        // idleFor moves Robolectric's clock on, so delayed main-thread tasks run. The sleep gives
        // background threads real time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    // One last check after the final wait: 500 rounds of 10 ms make the five seconds.
    check(done()) { "the main looper did not get there" }
}

/** Lets the main looper run until a node with [text] shows. */
fun SemanticsNodeInteractionsProvider.awaitText(text: String) =
    runMainUntil { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
