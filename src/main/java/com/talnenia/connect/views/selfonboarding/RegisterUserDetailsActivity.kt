/*
 * Collects a new user's name, mobile number, email and city, checks them, and passes them together
 * with the batch and institute codes from the launching intent to RegisterUserOtpActivity.
 * onCreate copies the incoming codes into hidden fields, wires the toolbar back button and the
 * request button, and chains keyboard actions from name to mobile to email to city. The request
 * click shows the progress bar before starting the OTP screen. onResume hides the bar, so it is
 * cleared both on first display and whenever the user comes back to this screen.
 */
package com.talnenia.connect.views.selfonboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.nbs.connect.R
import java.util.regex.Pattern

class RegisterUserDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_user_details)

        val tvHeader = findViewById<TextView>(R.id.tvToolbarHeading)
        tvHeader.text = "Register User Details"
        val btBack = findViewById<LinearLayout>(R.id.btToolbarBack)
        btBack.setOnClickListener {
            // Calls the superclass back handling directly, so the toolbar arrow acts like the
            // system back key.
            super.onBackPressed()
        }

        // getStringExtra returns null when the extra is absent, and setting null text leaves the
        // field empty, so an empty string is forwarded later.
        findViewById<TextInputEditText>(R.id.etBatchCode).setText(intent.getStringExtra("batchcode"))
        findViewById<TextInputEditText>(R.id.etInstituteCode).setText(intent.getStringExtra("institutecode"))

        // The code fields stay hidden and take no space, but their text is still forwarded to the
        // OTP screen.
        findViewById<TextInputEditText>(R.id.etBatchCode).visibility = View.GONE
        findViewById<TextInputEditText>(R.id.etInstituteCode).visibility = View.GONE

        //Move to RegisterUserOtpActivity
        findViewById<Button>(R.id.btRequestOtp).setOnClickListener {

            // Checks run in a fixed order (name, mobile, blank email, email format), and only the
            // first failing field gets an error before the click returns. The index check also
            // rejects text that starts with a space even when it is not blank, e.g. " Ann".
            if (findViewById<TextInputEditText>(R.id.etName).text!!.isBlank()
                || findViewById<TextInputEditText>(R.id.etName).text.toString()[0] == ' '){
                findViewById<TextInputEditText>(R.id.etName).error = "Name is Mandatory"
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.etMno).text!!.isBlank() ||
                findViewById<TextInputEditText>(R.id.etMno).text.toString()[0] == ' '){
                findViewById<TextInputEditText>(R.id.etMno).error = "Mobile Number is Mandatory"
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isBlank()){
                findViewById<TextInputEditText>(R.id.etEmail).error = "Email is Mandatory"
                return@setOnClickListener
            }

            // The format check runs only once the email is known to be non-blank.
            if(!checkEmailType(findViewById<TextInputEditText>(R.id.etEmail).text.toString())){
                findViewById<TextInputEditText>(R.id.etEmail).error = "Email Format is Invalid"
                return@setOnClickListener
            }


            //DISPLAY PROGRESS BAR
            val pb: ProgressBar = findViewById(R.id.progress)
            pb.visibility = View.VISIBLE

            // This local intent shadows the activity's own intent property inside the listener.
            val intent = Intent(this, RegisterUserOtpActivity::class.java)
            intent.putExtra("batchcode", findViewById<TextInputEditText>(R.id.etBatchCode).text.toString())
            intent.putExtra("institutecode", findViewById<TextInputEditText>(R.id.etInstituteCode).text.toString())
            intent.putExtra("u_name",findViewById<TextInputEditText>(R.id.etName).text.toString())
            intent.putExtra("u_mno",findViewById<TextInputEditText>(R.id.etMno).text.toString())
            intent.putExtra("u_email",findViewById<TextInputEditText>(R.id.etEmail).text.toString())
            // City is never checked, so an empty string can be forwarded.
            intent.putExtra("u_city",findViewById<TextInputEditText>(R.id.etCity).text.toString())
            startActivity(intent)
        }

        //name+mobile+mail -> jump to next element
        findViewById<TextInputEditText>(R.id.etName).setOnEditorActionListener { v, actionId, event ->
            findViewById<TextInputEditText>(R.id.etMno).requestFocus()
            findViewById<TextInputEditText>(R.id.etMno).isCursorVisible = true
            // Returning true consumes every editor action regardless of actionId, so any keyboard
            // action key moves focus forward.
            true
        }

        findViewById<TextInputEditText>(R.id.etMno).setOnEditorActionListener { v, actionId, event ->
            findViewById<TextInputEditText>(R.id.etEmail).requestFocus()
            findViewById<TextInputEditText>(R.id.etEmail).isCursorVisible = true
            true
        }

        findViewById<TextInputEditText>(R.id.etEmail).setOnEditorActionListener { v, actionId, event ->
            findViewById<TextInputEditText>(R.id.etCity).requestFocus()
            findViewById<TextInputEditText>(R.id.etCity).isCursorVisible = true
            true
        }

        //city is the last field -> close the keyboard
        findViewById<TextInputEditText>(R.id.etCity).setOnEditorActionListener { v, actionId, event ->
            hideKeyboard(window.decorView.rootView)
            // Closes the keyboard through the decor view's window token, since city has no next
            // field.
            true
        }
    }

    override fun onResume() {
        super.onResume()

        //HIDE PROGRESS BAR
        val pb: ProgressBar = findViewById(R.id.progress)
        // Also runs after the OTP screen is closed, which resets the bar shown by the request
        // click.
        pb.visibility = View.INVISIBLE
    }

    //Check regex for Email
    fun checkEmailType(email: String): Boolean {
        var patternToCheckEmailType = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
        var matchPattern = patternToCheckEmailType.matcher(email)
        if(matchPattern.matches()){
            return true
        }

        return false
    }

    protected fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 requests hiding with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
}
