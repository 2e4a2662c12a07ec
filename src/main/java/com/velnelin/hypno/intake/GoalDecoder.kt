/*
 * Scans a free-text goal for words from a per-language list and picks a suggested positive
 * rewording. The language code chooses one token list and one rewrite list. Each token is matched
 * case-insensitively as a whole word, and the first rewrite whose pattern matches supplies the
 * suggestion.
 */
package com.velnelin.hypno.intake

import java.text.Normalizer

object GoalDecoder {
    private val tokensEn = listOf(
        "not", "n't", "never", "no one", "nobody", "try", "hope", "maybe", "someday", "lose", "loss", "stop", "quit"
    )
    private val tokensPt = listOf(
        "não", "nunca", "jamais", "nada", "ninguém", "tentar", "talvez", "perder", "perda", "parar", "largar"
    )
    private data class Rewrite(val pattern: Regex, val suggestion: String)
    private val rewritesEn = listOf(
        Rewrite(Regex("\\blose\\s+weight\\b", RegexOption.IGNORE_CASE),
            "I am healthy and slim — I burn fat and release it"),
        Rewrite(Regex("\\b(stop|quit)\\s+smoking\\b", RegexOption.IGNORE_CASE),
            "My lungs are clear and my breath is easy"),
        Rewrite(Regex("\\b(stop|quit)\\s+drinking\\b", RegexOption.IGNORE_CASE),
            "I am clear-headed and strong; fresh choices satisfy me"),
        Rewrite(Regex("\\bnot\\s+be\\s+anxious|anxiety\\b", RegexOption.IGNORE_CASE),
            "I am calm and steady through my day")
    )
    private val rewritesPt = listOf(
        Rewrite(Regex("\\bperder\\s+peso\\b", RegexOption.IGNORE_CASE),
            "Estou saudável e em forma — queimo gordura e a libero"),
        Rewrite(Regex("\\bparar\\s+de\\s+fumar\\b", RegexOption.IGNORE_CASE),
            "Meus pulmões estão limpos e minha respiração é leve"),
        Rewrite(Regex("ansiedade", RegexOption.IGNORE_CASE),
            "Estou calmo e firme ao longo do meu dia")
    )

    fun decode(raw: String, lang: String): Decoded {
        val text = Normalizer.normalize(raw, Normalizer.Form.NFC)
        // Any code starting with "pt", such as "pt-BR", selects Portuguese; every other value
        // falls back to English.
        val isPt = lang.lowercase().startsWith("pt")
        val tokens = if (isPt) tokensPt else tokensEn
        val rewrites = if (isPt) rewritesPt else rewritesEn

        val flagged = tokens.filter { t ->
            if (t == "n't") Regex("\\w+n't\\b", RegexOption.IGNORE_CASE).containsMatchIn(text)
            else Regex("\\b" + Regex.escape(t) + "\\b", RegexOption.IGNORE_CASE).containsMatchIn(text)
        }
        // The first matching rewrite in list order wins, and null means none matched.
        val suggestion = rewrites.firstOrNull { it.pattern.containsMatchIn(text) }?.suggestion
        return Decoded(flagged, suggestion)
    }
}
