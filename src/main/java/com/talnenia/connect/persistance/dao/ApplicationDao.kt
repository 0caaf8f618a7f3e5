/*
 * Room generates these queries over the QuizUserResponse table, keyed by ques_id: one reads the
 * whole row or null, one reads only its status, and one inserts.
 */
package com.talnenia.connect.persistance.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talnenia.connect.data.model.quiz.QuizUserResponse

/**
 * Reads and writes the learner's stored answers.
 */
@Dao
interface ApplicationDao {
    @Query("SELECT * FROM QuizUserResponse WHERE ques_id = :id")
    fun getQuestionStatusById(id: String): QuizUserResponse?

    /** 0 also when the question has no row. */
    @Query("SELECT ques_status FROM QuizUserResponse WHERE ques_id = :id")
    fun queStatus(id: String): Int

    /**
     * REPLACE means a row that conflicts on its key is overwritten instead of the insert failing,
     * so the latest answer saved for a question is the one kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserResponse(response: QuizUserResponse)
}
