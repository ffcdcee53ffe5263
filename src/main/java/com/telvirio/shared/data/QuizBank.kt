/*
 * Builds the bundled question bank by reading and parsing the quiz_bank.json asset on every
 * subjects call, with nothing cached. Each subject object becomes a Subject holding its id and its
 * Question list, and every question is stamped with its subject's name. A missing explain becomes
 * an empty string through optString, while a missing id, name, stem, options or answer makes
 * org.json throw.
 */
package com.telvirio.shared.data

import android.content.Context
import org.json.JSONArray

/** App 自带的小题库，读 assets/quiz_bank.json：科目数组，每科 id、name 和若干单选题。 */
object QuizBank {

    class Subject(val id: String, val questions: List<Question>)

    fun subjects(context: Context): List<Subject> {
        /**
         * The use block closes the reader even when reading fails, so the whole file is held as
         * one string before parsing.
         */
        val text = context.assets.open("quiz_bank.json").bufferedReader().use { it.readText() }
        val arr = JSONArray(text)
        return (0 until arr.length()).map { i ->
            val s = arr.getJSONObject(i)
            val name = s.getString("name")
            val qs = s.getJSONArray("questions")
            Subject(s.getString("id"), (0 until qs.length()).map { k ->
                val q = qs.getJSONObject(k)
                val opts = q.getJSONArray("options")
                Question(name, q.getString("stem"), (0 until opts.length()).map { opts.getString(it) },
                    q.getInt("answer"), q.optString("explain"))
            })
        }
    }
}
