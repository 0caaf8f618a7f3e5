package com.talnenia.connect.model

import java.io.Serializable

/**
 * A saved response of a quiz being resumed.
 */
class RespResumeQuiz : Serializable
