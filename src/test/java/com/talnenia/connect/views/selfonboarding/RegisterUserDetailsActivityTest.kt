/*
 * Fills the self-registration form of RegisterUserDetailsActivity and presses Request OTP,
 * checking field errors and the activity that gets started. open passes batch and institute codes
 * in the intent. fill sets all four fields before every click, so each attempt starts from fresh
 * text. The single test goes from a missing name, to a bad email, to valid details, which start
 * RegisterUserOtpActivity carrying the codes and the entered details.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Intent
import android.widget.Button
import com.google.android.material.textfield.TextInputEditText
import com.nbs.connect.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterUserDetailsActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun open(): RegisterUserDetailsActivity {
        val intent = Intent().putExtra("batchcode", "B-7").putExtra("institutecode", "I-3")
        return Robolectric.buildActivity(RegisterUserDetailsActivity::class.java, intent).setup().get()
    }

    private fun RegisterUserDetailsActivity.fill(name: String, mobile: String, email: String, city: String) {
        findViewById<TextInputEditText>(R.id.etName).setText(name)
        findViewById<TextInputEditText>(R.id.etMno).setText(mobile)
        findViewById<TextInputEditText>(R.id.etEmail).setText(email)
        findViewById<TextInputEditText>(R.id.etCity).setText(city)
        // The click is what runs validation; setting text alone starts nothing.
        findViewById<Button>(R.id.btRequestOtp).performClick()
    }

    @Test
    fun validationStopsAtTheFirstBadFieldAndGoodDetailsOpenTheOtpScreen() {
        val activity = open()
        // An empty name with every other field valid gives the name error and starts nothing.
        activity.fill("", "9876543210", "asha@example.com", "Pune")
        assertEquals("Name is Mandatory", activity.findViewById<TextInputEditText>(R.id.etName).error)
        assertNull(shadowOf(activity).nextStartedActivity)

        // The name is now valid, so the error moves on to the email; an address with no dot after
        // the @ is rejected.
        activity.fill("Asha", "9876543210", "asha@example", "Pune")
        assertEquals("Email Format is Invalid", activity.findViewById<TextInputEditText>(R.id.etEmail).error)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A hyphen in the domain is accepted, so this attempt passes and starts the OTP screen.
        activity.fill("Asha", "9876543210", "asha@my-school.in", "Pune")
        // nextStartedActivity takes the oldest start off the queue, so the two earlier null checks
        // show that no start came from those clicks.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RegisterUserOtpActivity::class.java.name, started.component!!.className)
        val extras = listOf("batchcode", "institutecode", "u_name", "u_mno", "u_email", "u_city")
            .map { started.getStringExtra(it) }
        assertEquals(listOf("B-7", "I-3", "Asha", "9876543210", "asha@my-school.in", "Pune"), extras)
    }
}
