/*
 * Shows one passage in review form: the passage, up to four questions under it with up to four
 * options each, and marks on correct and picked options. newInstance packs the QuestionS and a
 * number into the arguments, and onViewCreated reads them and runs three marking passes in a set
 * order. If nothing was answered, correct options are marked; then each answered question's first
 * response is marked right or wrong by its marks; last, every correct option is marked again.
 * setUpOptionsText then fills the question and option WebViews, and the passage body loads last.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.nbs.connect.R
import com.orhanobut.logger.Logger
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * Fragment for one passage item in review form. Build it through newInstance so the arguments are
 * set. Its layout, fragment_question_passage_review, must contain every id looked up below for all
 * four question slots, because the found views are used at once and a missing id throws when its
 * view is touched.
 */
class QuestionPASSAGEReviewFragment : Fragment() {

    /**
     * Read from the arguments at the start of onViewCreated and used by everything after it,
     * including setUpOptionsText. Because it is lateinit, touching it before that assignment
     * throws. A new view for the same instance assigns it again from the same arguments.
     */
    private lateinit var question_data: QuestionS
    /**
     * Koin's inject() is lazy, so Utils and DetectHtml are resolved on first use in the
     * text-loading code, not when the fragment is built.
     */
    private val utils : Utils by inject()
    private val detectHtml: DetectHtml by inject()
    /**
     * Question ids appended in order by setUpOptionsText. The list is a fragment field and
     * outlives the view, and nothing here clears it, so a second onViewCreated on the same
     * instance appends the same ids again.
     */
    private val questionIdList = mutableListOf<String>()

    /**
     * Only inflates the layout, with attachToRoot false because the fragment manager attaches the
     * returned view itself. Every lookup waits for onViewCreated, where requireView() returns this
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_question_passage_review, container, false)

    /**
     * The lint check is suppressed for setting text from an Int turned into a String below.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast to non-null QuestionS throws if the arguments or the QUESTION entry are
        // missing, so this fragment cannot be shown without newInstance or an equal bundle.
        question_data = arguments?.getSerializable(QUESTION) as QuestionS
        // Shows the position as newInstance stored it, with no offset: position 3 shows 3.
        // Bundle.getInt returns 0 when "no" is absent.
        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text =
            arguments?.getInt("no").toString()
        // The next and previous buttons are hidden and the outer passage container stops taking
        // clicks, so these two buttons offer no stepping on this screen.
        requireView().findViewById<Button>(R.id.que_next).visibility = View.GONE
        requireView().findViewById<Button>(R.id.que_prev).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.outer_passage).isClickable = false
        // Gathers responses[0] of each answered question. Only its emptiness is tested below: it
        // is empty exactly when no question has a response. Example: responses [] and [] leave it
        // empty, while [] and ["x"] make it hold ["x"] and skip the first pass.
        val answerData = mutableListOf<String>()
        for (i in 0 until question_data.questions.size) {
            if(question_data.questions[i].responses.isNotEmpty()){
                answerData.add(question_data.questions[i].responses[0])
            }
        }

        // First pass, only when nothing was answered. Each option flagged correct in question
        // slots 0 to 3 gets the correct_green icon and the show_right background, and questions
        // past the fourth match no branch. The checks index options 0 to 3 directly, so each
        // question with any options must have at least four. A question with none is skipped
        // because the inner loop never runs.
        if(answerData.isEmpty()){
            for (i in 0 until question_data.questions.size) {
                // q is not read in the body, so the four fixed checks repeat once per option and
                // write the same resources each time; the result equals a single run.
                for (q in 0 until question_data.questions[i].options.size) {
                    // Slot 0 writes the q1 views. Option index k uses correct_or_not_q1_op(k+1)
                    // for the icon and q1option(k+1)_click_web for the background, so options[2]
                    // maps to correct_or_not_q1_op3 and q1option3_click_web.
                    if (i == 0) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q1option1_click_web)
                            // Backgrounds go through the padding helper, so switching to
                            // show_right does not change the row's inner spacing.
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q1option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q1option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q1option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }
                    }
                    // Slot 1 follows the same pattern with the q2 ids; for example, options[0]
                    // maps to correct_or_not_q2_op1 and q2option1_click_web.
                    if (i == 1) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q2option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q2option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q2option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q2option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }
                    }
                    // Slot 2 uses the q3 ids; a correct options[3] here marks
                    // correct_or_not_q3_op4 and q3option4_click_web.
                    if (i == 2) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q3option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q3option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q3option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q3option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }

                    }
                    // Slot 3 uses the q4 ids and is the last slot; no later question index has
                    // views in this layout lookup.
                    if (i == 3) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q4option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q4option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q4option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q4option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }
                    }
                }
            }
        }

        // Response pass, run for every question whether or not the first pass ran. The continue
        // skips questions without a response, which also guarantees that the responses[0] reads
        // below have an element. Only the first response counts; later entries in responses do not
        // change which option is marked.
        for (i in 0 until question_data.questions.size) {
            if (question_data.questions[i].responses.isEmpty()) continue
            // As in the first pass, the body uses fixed indexes rather than q, so it repeats once
            // per option, and a question with no options is skipped.
            for(q in 0 until question_data.questions[i].options.size) {
                if (i == 0) {
                    // The else-if chain compares responses[0] with option ids 0 to 3 in order and
                    // stops at the first equal id. If the id matches none of them, this pass
                    // changes nothing for the question.
                    if (question_data.questions[0].responses[0] == question_data.questions[0].options[0].id) {

                        // Marks above 2 count as right: the picked option gets correct_green and
                        // show_right. Otherwise it gets show_wrong and mark_incorrect. Example:
                        // with responses ["a"] and option ids a, b, c, d, marks 3 draws the first
                        // row right and marks 2 draws it wrong.
                        if (question_data.questions[0].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op1)
                                .setImageResource(R.drawable.correct_green)

                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q1option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        else{
                            // responses[0] has just matched this option's id, so the contains test
                            // holds and the picked row is drawn with the wrong background and
                            // icon.
                            if(question_data.questions[0].responses.contains(question_data.questions[0].options[0].id)){
                                val option1_click_web =requireView().findViewById<LinearLayout>(R.id.q1option1_click_web)
                                setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op1)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[0].responses[0] == question_data.questions[0].options[1].id) {
                        if (question_data.questions[0].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q1option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[0].responses.contains(question_data.questions[0].options[1].id)){
                                val option2_click_web =requireView().findViewById<LinearLayout>(R.id.q1option2_click_web)
                                setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op2)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[0].responses[0] == question_data.questions[0].options[2].id) {
                        if (question_data.questions[0].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q1option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[0].responses.contains(question_data.questions[0].options[2].id)){
                                val option3_click_web =requireView().findViewById<LinearLayout>(R.id.q1option3_click_web)
                                setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op3)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[0].responses[0] == question_data.questions[0].options[3].id) {
                        if (question_data.questions[0].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q1option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)

                        }
                        else{
                            if(question_data.questions[0].responses.contains(question_data.questions[0].options[3].id)){
                                val option4_click_web =requireView().findViewById<LinearLayout>(R.id.q1option4_click_web)
                                setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op4)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    }


                }
                // Slot 1 repeats the slot 0 rule on questions[1] with the q2 ids. It runs only
                // when i is 1, and by then the continue has confirmed that questions[1] has a
                // response.
                if (i == 1) {
                    if (question_data.questions[1].responses[0] == question_data.questions[1].options[0].id) {

                        if (question_data.questions[1].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q2option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[1].responses.contains(question_data.questions[1].options[0].id)) {
                                val option1_click_web =requireView().findViewById<LinearLayout>(R.id.q2option1_click_web)
                                setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_wrong )

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op1)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[1].responses[0] == question_data.questions[1].options[1].id) {
                        if (question_data.questions[1].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q2option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[1].responses.contains(question_data.questions[1].options[1].id)) {
                                val option2_click_web =requireView().findViewById<LinearLayout>(R.id.q2option2_click_web)
                                setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op2)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[1].responses[0] == question_data.questions[1].options[2].id) {
                        if (question_data.questions[1].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q2option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
}
                        else{
                            if(question_data.questions[1].responses.contains(question_data.questions[1].options[2].id)){
                                val option3_click_web =requireView().findViewById<LinearLayout>(R.id.q2option3_click_web)
                                setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op3)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[1].responses[0] == question_data.questions[1].options[3].id) {
                        if (question_data.questions[1].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q2option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[1].responses.contains(question_data.questions[1].options[3].id)){
                                val option4_click_web =requireView().findViewById<LinearLayout>(R.id.q2option4_click_web)
                                setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_wrong)


                                requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op4)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    }


                }
                // Slot 2 applies the same rule with the q3 ids: marks over 2 draws the picked q3
                // row right, otherwise wrong.
                if (i == 2) {
                    if (question_data.questions[2].responses[0] == question_data.questions[2].options[0].id) {

                        if (question_data.questions[2].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q3option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[2].responses.contains(question_data.questions[2].options[0].id)) {
                                val option1_click_web =requireView().findViewById<LinearLayout>(R.id.q3option1_click_web)
                                setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op1)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[2].responses[0] == question_data.questions[2].options[1].id) {
                        if (question_data.questions[2].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q3option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[2].responses.contains(question_data.questions[2].options[1].id)){
                                val option1_click_web =requireView().findViewById<LinearLayout>(R.id.q3option2_click_web)
                                setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op2)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[2].responses[0] == question_data.questions[2].options[2].id) {
                        if (question_data.questions[2].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q3option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)}
                        else{
                            if(question_data.questions[2].responses.contains(question_data.questions[2].options[2].id)){
                                val option3_click_web =requireView().findViewById<LinearLayout>(R.id.q3option3_click_web)
                                setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op3)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[2].responses[0] == question_data.questions[2].options[3].id) {
                        if (question_data.questions[2].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q3option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)

                        }
                        else{
                            if(question_data.questions[2].responses.contains(question_data.questions[2].options[3].id)){
                                val option4_click_web =requireView().findViewById<LinearLayout>(R.id.q3option4_click_web)
                                setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op4)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    }


                }
                // Slot 3, with the q4 ids, ends the response pass; any answered question past the
                // fourth has no branch and is not marked.
                if (i == 3) {
                    if (question_data.questions[3].responses[0] == question_data.questions[3].options[0].id) {

                        if (question_data.questions[3].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q4option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        else{
                            if(question_data.questions[3].responses.contains(question_data.questions[3].options[0].id)) {
                                val option1_click_web =requireView().findViewById<LinearLayout>(R.id.q4option1_click_web)
                                setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op1)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[3].responses[0] == question_data.questions[3].options[1].id) {
                        if (question_data.questions[3].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q4option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)}
                        else{
                            if(question_data.questions[3].responses.contains(question_data.questions[3].options[1].id)){
                                val option2_click_web =requireView().findViewById<LinearLayout>(R.id.q4option2_click_web)
                                setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op2)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[3].responses[0] == question_data.questions[3].options[2].id) {
                        if (question_data.questions[3].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q4option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)}
                        else{
                            if(question_data.questions[3].responses.contains(question_data.questions[3].options[2].id)){
                                val option3_click_web =requireView().findViewById<LinearLayout>(R.id.q4option3_click_web)
                                setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op3)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    } else if (question_data.questions[3].responses[0] == question_data.questions[3].options[3].id) {
                        if (question_data.questions[3].marks > 2) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q4option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)}
                        else{
                            if(question_data.questions[3].responses.contains(question_data.questions[3].options[3].id)){
                                val option4_click_web =requireView().findViewById<LinearLayout>(R.id.q4option4_click_web)
                                setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_wrong)

                                requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op4)
                                    .setImageResource(R.drawable.mark_incorrect)
                            }
                        }
                    }


                }
            }
        }

        // This pass must stay after the response pass. It repaints every correct option green with
        // show_right, replacing both the icon and the background. So a correct option the learner
        // picked but scored at 2 or less still ends up green. An incorrect pick keeps its red
        // marking. Unanswered questions get their correct options painted as well.
        for (i in 0 until question_data.questions.size) {
            // Example for one question whose options[1] and options[3] are correct and whose pick
            // was options[0] with marks 0: the response pass drew op1 wrong, and this pass turns
            // op2 and op4 green while op1 stays red and op3 is untouched.
            for(q in 0 until question_data.questions[i].options.size) {
                // Slot mapping is the same as in the first pass: slot 0 writes the q1 ids, and
                // option index k writes op(k+1) and option(k+1)_click_web.
                if (i == 0) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q1option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q1option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q1option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q1_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q1option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)
                        }
                    }
                    // Slot 1: correct options get the q2 icons and backgrounds, overwriting any
                    // wrong look the response pass gave them.
                    if (i == 1) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q2option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)
                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q2option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q2option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q2_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q2option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)

                        }
                    }
                    // Slot 2 does the same with the q3 ids.
                    if (i == 2) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q3option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q3option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q3option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q3_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q3option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)

                        }
                    }
                    // Slot 3 does the same with the q4 ids; this is the last write to any option
                    // row's icon or background.
                    if (i == 3) {
                        if (question_data.questions[i].options[0].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op1)
                                .setImageResource(R.drawable.correct_green)
                            val option1_click_web = requireView().findViewById<LinearLayout>(R.id.q4option1_click_web)
                            setViewBackgroundWithoutResettingPadding(option1_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[1].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op2)
                                .setImageResource(R.drawable.correct_green)
                            val option2_click_web = requireView().findViewById<LinearLayout>(R.id.q4option2_click_web)
                            setViewBackgroundWithoutResettingPadding(option2_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[2].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op3)
                                .setImageResource(R.drawable.correct_green)
                            val option3_click_web = requireView().findViewById<LinearLayout>(R.id.q4option3_click_web)
                            setViewBackgroundWithoutResettingPadding(option3_click_web,R.drawable.show_right)

                        }
                        if (question_data.questions[i].options[3].correct) {
                            requireView().findViewById<ImageView>(R.id.correct_or_not_q4_op4)
                                .setImageResource(R.drawable.correct_green)
                            val option4_click_web = requireView().findViewById<LinearLayout>(R.id.q4option4_click_web)
                            setViewBackgroundWithoutResettingPadding(option4_click_web,R.drawable.show_right)

                        }
                    }
            }
        }

        // Question body WebViews in slot order. setUpOptionsText writes question i into index i,
        // so the list covers four questions.
        val webViews = mutableListOf<WebView>()
        webViews.add(requireView().findViewById(R.id.question1_html))
        webViews.add(requireView().findViewById(R.id.question2_html))
        webViews.add(requireView().findViewById(R.id.question3_html))
        webViews.add(requireView().findViewById(R.id.question4_html))

        // Options of the first question, in option order. optionsWebView2 to optionsWebView4 hold
        // the second to fourth questions the same way.
        val optionsWebView1 = mutableListOf<WebView>()
        // Option q of the first question loads into index q, so this order ties options[0] to
        // q1option1_html.
        optionsWebView1.add(requireView().findViewById(R.id.q1option1_html))
        optionsWebView1.add(requireView().findViewById(R.id.q1option2_html))
        optionsWebView1.add(requireView().findViewById(R.id.q1option3_html))
        optionsWebView1.add(requireView().findViewById(R.id.q1option4_html))

        val optionsWebView2 = mutableListOf<WebView>()
        optionsWebView2.add(requireView().findViewById(R.id.q2option1_html))
        optionsWebView2.add(requireView().findViewById(R.id.q2option2_html))
        optionsWebView2.add(requireView().findViewById(R.id.q2option3_html))
        optionsWebView2.add(requireView().findViewById(R.id.q2option4_html))


        val optionsWebView3 = mutableListOf<WebView>()
        optionsWebView3.add(requireView().findViewById(R.id.q3option1_html))
        optionsWebView3.add(requireView().findViewById(R.id.q3option2_html))
        optionsWebView3.add(requireView().findViewById(R.id.q3option3_html))
        optionsWebView3.add(requireView().findViewById(R.id.q3option4_html))




        val optionsWebView4 = mutableListOf<WebView>()
        optionsWebView4.add(requireView().findViewById(R.id.q4option1_html))
        optionsWebView4.add(requireView().findViewById(R.id.q4option2_html))
        optionsWebView4.add(requireView().findViewById(R.id.q4option3_html))
        optionsWebView4.add(requireView().findViewById(R.id.q4option4_html))

        // Runs after all marking and only loads text and shows the question blocks, so it does not
        // affect the marks. It reads question_data, so it must stay after the assignment above.
        setUpOptionsText(webViews,optionsWebView1,optionsWebView2,optionsWebView3,optionsWebView4)

        // set passage html
        if(detectHtml.isHtml(question_data.body)){
            requireView().findViewById<WebView>(R.id.passage_html).loadData(
                question_data.body, "text/html; charset=UTF-8", null
            )
        }else{
            requireView().findViewById<WebView>(R.id.passage_html).loadData(utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null)
        }

    }


    companion object {
        /**
         * Argument key for the question, written by newInstance and read by onViewCreated. The
         * "no" key is instead a literal in both places, so a change to it must be made in both.
         */
        private const val QUESTION = "question_key"

        /**
         * Builds the fragment with its arguments in place before it is added, so onViewCreated
         * finds them. The question goes in as Serializable under QUESTION, position under "no" and
         * lastElement under "last_element".
         */
        fun newInstance(question: QuestionS, position: Int, lastElement: Boolean) =
            QuestionPASSAGEReviewFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(
                        QUESTION,
                        question
                    )
                    putInt("no", position)
                    putBoolean("last_element", lastElement)
                }
            }
    }

    /**
     * Loads question i's body into list[i] and its options into the option list for slot i, then
     * shows that slot's block, first_mcq to fourth_mcq. It reads question_data, so it must run
     * after onViewCreated assigns it. list needs one WebView per question and each option list one
     * per option, or the index lookups throw. With the four-entry lists built above, that means at
     * most four questions with four options each.
     */
    private fun setUpOptionsText(list: MutableList<WebView>,optionList1: MutableList<WebView>,optionList2: MutableList<WebView>,optionList3: MutableList<WebView>,optionList4: MutableList<WebView>){
       // Counts questions from 1, so each log line ends with i + 1. Example: for an id of 12, the
       // third question logs 12passage3.
       var passage = 0
        for(i in 0 until question_data.questions.size){
            passage += 1
            Logger.d("${question_data.id}passage$passage")
            // Ids are added in question order, so within one call questionIdList[i] belongs to
            // questions[i].
            questionIdList.add(question_data.questions[i].id)

            // Same rule as for the passage: HTML bodies load unchanged, and other text goes
            // through utils.getHtmlString first.
            if(detectHtml.isHtml(question_data.questions[i].body)){
                list[i].loadData(
                    question_data.questions[i].body, "text/html; charset=UTF-8", null
                )

            }else{
                list[i].loadData(utils.getHtmlString(question_data.questions[i].body), "text/html; charset=UTF-8", null)
            }


            // A question with no options loads its body but never enters this loop, so its block
            // is not made visible here and keeps whatever visibility the layout gives it.
            for(q in 0 until  question_data.questions[i].options.size){

                // Slot 0 fills optionList1 at index q, checking options[q] for HTML the same way
                // as the body. The block visibility is set inside the loop, once per option, with
                // the same result each time.
                if(i == 0) {
                    if(detectHtml.isHtml(question_data.questions[0].options[q].value)){
                        optionList1[q].loadData(
                            question_data.questions[0].options[q].value, "text/html; charset=UTF-8", null
                        )

                    }else{
                        optionList1[q].loadData(utils.getHtmlString(question_data.questions[0].options[q].value), "text/html; charset=UTF-8", null)

                    }


                    requireView().findViewById<LinearLayout>(R.id.first_mcq).visibility = View.VISIBLE
                }
                // Slot 1 fills optionList2 and shows second_mcq.
                if(i == 1) {
                    if(detectHtml.isHtml(question_data.questions[1].options[q].value)){
                        optionList2[q].loadData(
                            question_data.questions[1].options[q].value, "text/html; charset=UTF-8", null
                        )

                    }else{
                        optionList2[q].loadData(utils.getHtmlString(question_data.questions[1].options[q].value), "text/html; charset=UTF-8", null)

                    }
                    requireView().findViewById<LinearLayout>(R.id.second_mcq).visibility = View.VISIBLE
                }
                // Slot 2 fills optionList3 and shows third_mcq.
                if(i == 2) {
                    if(detectHtml.isHtml(question_data.questions[2].options[q].value)){
                        optionList3[q].loadData(
                            question_data.questions[2].options[q].value, "text/html; charset=UTF-8", null
                        )
                    }else{
                        optionList3[q].loadData(utils.getHtmlString(question_data.questions[2].options[q].value), "text/html; charset=UTF-8", null)
                    }

                    requireView().findViewById<LinearLayout>(R.id.third_mcq).visibility = View.VISIBLE
                }
                // Slot 3 fills optionList4 and shows fourth_mcq. list holds four entries, so this
                // is the last slot this method can fill.
                if(i == 3) {
                    if(detectHtml.isHtml(question_data.questions[3].options[q].value)){
                        optionList4[q].loadData(
                            question_data.questions[3].options[q].value, "text/html; charset=UTF-8", null
                        )
                    }else{
                        optionList4[q].loadData(utils.getHtmlString(question_data.questions[3].options[q].value), "text/html; charset=UTF-8", null)

                    }

                    requireView().findViewById<LinearLayout>(R.id.fourth_mcq).visibility = View.VISIBLE
                }
            }
       }

    }

    /**
     * setBackgroundResource can replace the view's padding with padding carried by the new
     * drawable, so the four sides are read first and written back after. Every background change
     * above goes through here, so rows keep their layout padding whether they show show_right or
     * show_wrong.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val pB = v.paddingBottom
        val pL = v.paddingLeft
        val pR = v.paddingRight
        val pT = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        // Restores the saved values in setPadding's order: left, top, right, bottom.
        v.setPadding(pL, pT, pR, pB)
    }

}
