package com.telvirio.shared.data

/** 一道单选题。[answer] 是正确选项在 [options] 里的下标（从 0 起）。 */
data class Question(
    val subjectName: String,
    val stem: String,
    val options: List<String>,
    val answer: Int,
    val explain: String,
)
