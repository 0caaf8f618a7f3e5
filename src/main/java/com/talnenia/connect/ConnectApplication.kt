/*
 * Sets up the process at launch: Prefs and Hawk are initialised first, then Koin starts with one
 * module. That module gives out one shared Utils, DetectHtml, ToolbarHelper, ImageHelper and
 * database DAO, but a new view model on every injection, so view model state never carries over
 * from one injection to the next.
 */
package com.talnenia.connect

import android.app.Application
import androidx.room.Room
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.persistance.AppDatabase
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** The app's start: preferences, Hawk's store and the classes the screens inject. */
class ConnectApplication : Application() {

    private val appModule = module {
        single { Utils(androidContext()) }
        single { DetectHtml() }
        single { ToolbarHelper() }
        single { ImageHelper() }
        // Only the DAO is registered, and the database is built lazily the first time it is
        // requested; allowMainThreadQueries stops Room from throwing when the DAO is called on the
        // main thread.
        single {
            Room.databaseBuilder(androidContext(), AppDatabase::class.java, "connect.db")
                .allowMainThreadQueries()
                .build()
                .applicationDao()
        }
        factory { QuizFetchViewModel() }
        factory { AskDoubtViewModel() }
        factory { DashBoardViewModel() }
    }

    override fun onCreate() {
        super.onCreate()
        Prefs.Builder().setContext(this).build()
        Hawk.init(this).build()
        // Koin starts after Prefs and Hawk, so definitions resolved later can already use both.
        startKoin {
            androidContext(this@ConnectApplication)
            modules(appModule)
        }
    }
}
