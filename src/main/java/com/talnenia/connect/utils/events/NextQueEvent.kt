package com.talnenia.connect.utils.events

/**
 * Asks the quiz or practice host to move to the next question.
 */
class NextQueEvent
