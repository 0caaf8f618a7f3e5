package com.talnenia.connect.utils.events

/**
 * Asks the practice host to pause its timer.
 */
class PauseTimer
