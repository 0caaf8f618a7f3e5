/*
 * Sets the layout, lets the injected ToolbarHelper fill in the heading and wire the back button,
 * then shows the number. The toolbar step must follow setContentView, because it finds its views
 * in that layout.
 */
package com.talnenia.connect.views.selfonboarding

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.nbs.connect.R
import com.talnenia.connect.utils.ToolbarHelper
import org.koin.android.ext.android.inject

/**
 * The OTP step of self-registration; for now it only shows the mobile number it was given in "u_mno".
 */
class RegisterUserOtpActivity : AppCompatActivity() {

    /**
     * Koin resolves this lazily, on its first use in onCreate.
     */
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user_otp)
        toolbarHelper.setToolbarBackButton(this, "Verify Mobile Number", true)
        // If the extra is absent, getStringExtra returns null and the TextView shows nothing.
        findViewById<TextView>(R.id.tvMobile).text = intent.getStringExtra("u_mno")
    }
}
