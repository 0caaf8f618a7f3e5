/*
 * Declares the Room database whose only table holds QuizUserResponse rows, at schema version 1
 * with no exported schema file; applicationDao() is the only way in to those rows.
 */
package com.talnenia.connect.persistance

import androidx.room.Database
import androidx.room.RoomDatabase
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao

/**
 * The app's local database of quiz answers.
 */
@Database(entities = [QuizUserResponse::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun applicationDao(): ApplicationDao
}
