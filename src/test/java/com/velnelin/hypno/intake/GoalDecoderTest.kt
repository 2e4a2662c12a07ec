/*
 * Checks the pitfall words GoalDecoder flags and the suggestion it makes. The cases are a
 * contraction, a two-word phrase matched whatever its case but not across a double space, and a
 * decomposed Portuguese goal with a mixed-case language tag.
 */
package com.velnelin.hypno.intake

import java.text.Normalizer
import org.junit.Assert.assertEquals
import org.junit.Test

class GoalDecoderTest {
    @Test
    fun pitfallRules() {
        assertEquals(listOf("n't"), GoalDecoder.decode("I don't smoke", "en").flagged)
        assertEquals(listOf("no one"), GoalDecoder.decode("No one rushes me", "en").flagged)
        assertEquals(emptyList<String>(), GoalDecoder.decode("no  one rushes me", "en").flagged)
        val decomposed = Normalizer.normalize("Não quero perder peso", Normalizer.Form.NFD)
        assertEquals(
            Decoded(listOf("não", "perder"), "Estou saudável e em forma — queimo gordura e a libero"),
            GoalDecoder.decode(decomposed, "PT-br"),
        )
    }
}
