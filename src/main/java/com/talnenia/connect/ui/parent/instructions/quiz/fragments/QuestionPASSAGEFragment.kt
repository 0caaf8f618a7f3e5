/*
 * Shows one passage question, a passage body plus up to four multiple-choice sub-questions of four
 * options each, all rendered in WebViews, and records each chosen option. newInstance packs the
 * question and page data into the arguments bundle. onViewCreated reads that bundle, restores
 * earlier highlights from the local DAO, loads the HTML and wires the option clicks. A click
 * highlights the option, then prepResponse sends the answer through QuizFetchViewModel, stores it
 * locally and recomputes the passage's own answered status. A one-second interval started by
 * setMenuVisibility counts into timeTaken, which prepResponse reports and then resets, so each
 * reported time covers the span since the previous answer.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.gson.GsonBuilder
import com.nbs.connect.R
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

/**
 * Create it through newInstance, whose bundle keys must match the ones read in onViewCreated.
 * Built with the bare constructor, the fragment has null arguments, and onViewCreated fails at its
 * first arguments!!.
 */
class QuestionPASSAGEFragment : Fragment() {
    /**
     * Koin-injected helper that supplies the regular font, wraps plain text in HTML, and provides
     * the current attempt and quiz ids sent with each response.
     */
    private val utils: Utils by inject()

    /**
     * Passage question taken from the arguments; its questions list holds the sub-questions, which
     * every view list and listener below indexes 0 to 3. It is set in onViewCreated, so click
     * handlers and prepResponse rely on that having run first.
     */
    private lateinit var question_data : Question
    /**
     * Starts at 1 and prepResponse resets it to 0, so the first answer reports one second more
     * than the ticks counted. Example: answering after five ticks sends 6, and answering again
     * three ticks later sends 3.
     */
    private var timeTaken:Int = 1

    /**
     * Request body for the latest answer; prepResponse builds a new map on every call instead of
     * refilling the old one.
     */
    private lateinit var map: HashMap<String, Any>

    /**
     * Decides whether a body or option value is already HTML, which chooses between loading it as
     * is and wrapping it with utils.getHtmlString first.
     */
    private val detectHtml: DetectHtml by inject()

    /**
     * Receives each answer map through sendResponseToServer; it is obtained with Koin inject, not
     * from a ViewModelProvider.
     */
    private val quizFetchViewModel: QuizFetchViewModel by  inject()
    /**
     * Refilled by setUpOptionsText for each view and saved to Hawk under the passage id.
     */
    private val questionIdList = java.util.ArrayList<String>()

    /**
     * Local store of per-question status rows keyed by question id, read to restore highlights and
     * written on every answer. Its calls here run on the main thread, from onViewCreated and from
     * click listeners.
     */
    private val applicationDao: ApplicationDao by inject()

    /**
     * The tick lambda kept in here writes timeTaken, so a running subscription keeps this fragment
     * reachable until the container is cleared.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Both lists are copied from the "answered_list" and "option_list" arguments in onViewCreated;
     * being lateinit, reading them before that throws.
     */
    lateinit var attemptedQuestionsList: List<String>
    lateinit var responselist: java.util.ArrayList<RespResumeQuiz>

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all lookups and wiring wait for onViewCreated, so the later
        // requireView calls find an attached view.
        return inflater.inflate(R.layout.fragment_question_passage, container, false)
    }

    /**
     * The order matters. The Hawk list is read before setUpOptionsText writes it, so highlights
     * come from an earlier showing of this passage, and the very first showing restores nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments!! and the cast assume the bundle built by newInstance; a missing bundle or
        // a value of another type under this key fails here.
        question_data = arguments!!.getSerializable(QUESTION) as Question
        // The "no" position is shown as the question number; further down it also decides whether
        // the previous button is hidden.
        view.findViewById<RegularTextView>(com.connect.talnenia.R.id.tv_queNo).text = arguments!!.getInt("no").toString()

        // Both navigation buttons take the regular font from utils.
        view.findViewById<Button>(com.connect.talnenia.R.id.que_next).apply {
            typeface = utils.getRegularFont()
        }
        view.findViewById<Button>(com.connect.talnenia.R.id.que_prev).apply {
            typeface = utils.getRegularFont()
        }


        // newInstance stores these two lists as Serializable ArrayLists, so the unchecked casts
        // match bundles built there.
        responselist = arguments!!.getSerializable("option_list") as java.util.ArrayList<RespResumeQuiz>

        attemptedQuestionsList = arguments!!.getSerializable("answered_list") as java.util.ArrayList<String>

        // These are static fields on QuizActivity shared by every page, so they hold the passage
        // id and type of whichever fragment ran onViewCreated most recently.
        QuizActivity.flagQuestionId =  question_data.id
        QuizActivity.flagQuestionType =  question_data.questionType

        // Only the label changes on the last page; the click handler below is the same for every
        // page.
        if (arguments!!.getBoolean("last_element")) {
            (view.findViewById<Button>(com.connect.talnenia.R.id.que_next)).text = "Finish"
        }
        // Posts NextQueEvent on the default EventBus for a subscriber elsewhere to act on, then
        // stops the timer of this page.
        view.findViewById<Button>(com.connect.talnenia.R.id.que_next).setOnClickListener(View.OnClickListener {
            EventBus.getDefault().post(NextQueEvent(      ))

            // clear() stops the running interval but, unlike dispose(), leaves the container
            // usable, so a later setMenuVisibility(true) on this instance starts one that ticks.
            if (! compositeDisposable.isDisposed) {
                compositeDisposable.clear()
            }
        })

        // Position 1 is the first page, which gets no previous button.
        if (arguments!!.getInt("no") == 1){
            (view.findViewById<Button>(com.connect.talnenia.R.id.que_prev)).visibility = View.GONE
        }

        (view.findViewById<RegularTextView>(com.connect.talnenia.R.id.question_type)).text = question_data.questionType

        view.findViewById<Button>(com.connect.talnenia.R.id.que_prev).setOnClickListener(View.OnClickListener { })


        // restore the selected options of sub questions that were already shown
        val listHawk = Hawk.get<Any>(question_data.id) as List<String>?

        if (listHawk!=null){

            // listHawk holds the sub-question ids saved by setUpOptionsText. Its size sets how
            // many sub-questions j visits, and j picks which of the four branches below runs.
            for (j in listHawk.indices) {
                for (i in question_data.questions[j].options.indices) {
                    if (j == 0){
                        // pos!! requires a status row for this sub-question id. Its optionId is
                        // compared with option ids 0 to 3 in turn, and the first match is
                        // highlighted. Example: if the stored id equals options[2].id,
                        // setq1option3 runs; an id that matches none leaves all four
                        // unhighlighted.
                        var pos = applicationDao.getQuestionStatusById(question_data.questions[0].id)
                        if (pos!!.optionId
                                        .equals(question_data.questions[0].options[0].id)) {
                            setq1option1()
                        } else if (pos.optionId
                                        .equals(question_data.questions[0].options[1].id)) {
                            setq1option2()
                        } else if (pos.optionId
                                        .equals(question_data.questions[0].options[2].id)) {
                            setq1option3()
                        } else if (pos.optionId
                                        .equals(question_data.questions[0].options[3].id)) {
                            setq1option4()
                        }
                    }

                    if (j == 1){
                        // Same restore for the second sub-question, using the setq2 methods.
                        var pos = applicationDao.getQuestionStatusById(question_data.questions[1].id)
                        if ( pos!!.optionId
                                        .equals(question_data.questions[1].options[0].id)) {
                            setq2option1()
                        } else if (pos.optionId
                                        .equals(question_data.questions[1].options[1].id)) {
                            setq2option2()
                        } else if ( pos.optionId
                                        .equals(question_data.questions[1].options[2].id)) {
                            setq2option3()
                        } else if (pos.optionId
                                        .equals(question_data.questions[1].options[3].id)) {
                            setq2option4()
                        }
                    }

                    if (j == 2){
                        // Same restore for the third sub-question, using the setq3 methods.
                        var pos = applicationDao.getQuestionStatusById(question_data.questions[2].id)
                        if ( pos!!.optionId
                                        .equals(question_data.questions[2].options[0].id)) {
                            setq3option1()
                        } else if (pos.optionId
                                        .equals(question_data.questions[2].options[1].id)) {
                            setq3option2()
                        } else if (pos.optionId
                                        .equals(question_data.questions[2].options[2].id)) {
                            setq3option3()
                        } else if (pos.optionId
                                        .equals(question_data.questions[2].options[3].id)) {
                            setq3option4()
                        }
                    }

                    if (j == 3){
                        // Same restore for the fourth sub-question, using the setq4 methods.
                        var pos = applicationDao.getQuestionStatusById(question_data.questions[3].id)
                        if ( pos!!.optionId
                                        .equals(question_data.questions[3].options[0].id)) {
                            setq4option1()
                        } else if (pos.optionId
                                        .equals(question_data.questions[3].options[1].id)) {
                            setq4option2()
                        } else if (pos.optionId
                                        .equals(question_data.questions[3].options[2].id)) {
                            setq4option3()
                        } else if (pos.optionId
                                        .equals(question_data.questions[3].options[3].id)) {
                            setq4option4()
                        }
                    }
                }
            }
        }

        // Every list below is ordered by position. Index k of questionhtmlview is sub-question k,
        // and index i of each option list is option i, matching the indices setUpOptionsText uses.
        val questionhtmlview = ArrayList<WebView>()
        questionhtmlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.question1_html))
        questionhtmlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.question2_html))
        questionhtmlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.question3_html))
        questionhtmlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.question4_html))


        // Option views of the first sub-question, in option order.
        val option1hmtlview = ArrayList<WebView>()
        option1hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q1option1_html))
        option1hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q1option2_html))
        option1hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q1option3_html))
        option1hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q1option4_html))

        // Option views of the second sub-question, in option order.
        val option2hmtlview = ArrayList<WebView>()
        option2hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q2option1_html))
        option2hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q2option2_html))
        option2hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q2option3_html))
        option2hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q2option4_html))


        // Option views of the third sub-question, in option order.
        val option3hmtlview = ArrayList<WebView>()
        option3hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q3option1_html))
        option3hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q3option2_html))
        option3hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q3option3_html))
        option3hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q3option4_html))


        // Option views of the fourth sub-question, in option order.
        val option4hmtlview = ArrayList<WebView>()
        option4hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q4option1_html))
        option4hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q4option2_html))
        option4hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q4option3_html))
        option4hmtlview.add(view.findViewById<WebView>(com.connect.talnenia.R.id.q4option4_html))

        // Loads every text and saves the sub-question ids to Hawk. It runs after the restore
        // above, so the restore used the list saved on an earlier showing.
        setUpOptionsText(questionhtmlview,option1hmtlview, option2hmtlview, option3hmtlview, option4hmtlview)



        // Each option container runs two steps: a visual highlight, then prepResponse with that
        // option's id and value and the id of its sub-question. The indices are read from
        // question_data only when the click happens.
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web) .setOnClickListener(View.OnClickListener {
            setq1option1();
            prepResponse(question_data.questions[0].options[0].id,
                    question_data.questions[0].options[0].value, question_data.questions[0].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web).setOnClickListener(View.OnClickListener {
            setq1option2();
            prepResponse(question_data.questions[0].options[1].id,
                    question_data.questions[0].options[1].value, question_data.questions[0].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web).setOnClickListener(View.OnClickListener {
            setq1option3();
            prepResponse(question_data.questions[0].options[2].id,
                    question_data.questions[0].options[2].value, question_data.questions[0].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web).setOnClickListener(View.OnClickListener {
            setq1option4();
            prepResponse(question_data.questions[0].options[3].id,
                    question_data.questions[0].options[3].value, question_data.questions[0].id)
        })



        // Listeners for the second sub-question, index 1, following the same pattern.
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web).setOnClickListener(View.OnClickListener {
            setq2option1();
            prepResponse(question_data.questions[1].options[0].id,
                    question_data.questions[1].options[0].value, question_data.questions[1].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web).setOnClickListener(View.OnClickListener {
            setq2option2();
            prepResponse(question_data.questions[1].options[1].id,
                    question_data.questions[1].options[1].value, question_data.questions[1].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web).setOnClickListener(View.OnClickListener {
            setq2option3();
            prepResponse(question_data.questions[1].options[2].id,
                    question_data.questions[1].options[2].value, question_data.questions[1].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web).setOnClickListener(View.OnClickListener {
            setq2option4();
            prepResponse(question_data.questions[1].options[3].id,
                    question_data.questions[1].options[3].value, question_data.questions[1].id)
        })




        // Listeners for the third sub-question, index 2, following the same pattern.
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web).setOnClickListener(View.OnClickListener {
            setq3option1();
            prepResponse(question_data.questions[2].options[0].id,
                    question_data.questions[2].options[0].value, question_data.questions[2].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web).setOnClickListener(View.OnClickListener {
            setq3option2();
            prepResponse(question_data.questions[2].options[1].id,
                    question_data.questions[2].options[1].value, question_data.questions[2].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web).setOnClickListener(View.OnClickListener {
            setq3option3();
            prepResponse(question_data.questions[2].options[2].id,
                    question_data.questions[2].options[2].value, question_data.questions[2].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web).setOnClickListener(View.OnClickListener {
            setq3option4();
            prepResponse(question_data.questions[2].options[3].id,
                    question_data.questions[2].options[3].value, question_data.questions[2].id)
        })




        // Listeners for the fourth sub-question, index 3, following the same pattern.
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web).setOnClickListener(View.OnClickListener {
            setq4option1();
            prepResponse(question_data.questions[3].options[0].id,
                    question_data.questions[3].options[0].value, question_data.questions[3].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web).setOnClickListener(View.OnClickListener {
            setq4option2();
            prepResponse(question_data.questions[3].options[1].id,
                    question_data.questions[3].options[1].value, question_data.questions[3].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web).setOnClickListener(View.OnClickListener {
            setq4option3();
            prepResponse(question_data.questions[3].options[2].id,
                    question_data.questions[3].options[2].value, question_data.questions[3].id)
        })
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web).setOnClickListener(View.OnClickListener {
            setq4option4();
            prepResponse(question_data.questions[3].options[3].id,
                    question_data.questions[3].options[3].value, question_data.questions[3].id)
        })

        // A passage body that is already HTML goes to the WebView as is, and other text is wrapped
        // by utils.getHtmlString first. In both cases loadData gets a UTF-8 HTML mime type and a
        // null encoding.
        if (detectHtml.isHtml(question_data.body)){
            view.findViewById<WebView>(com.connect.talnenia.R.id.passage_html).loadData(question_data.body, "text/html; charset=UTF-8", null);
        } else {
            view.findViewById<WebView>(com.connect.talnenia.R.id.passage_html).loadData(utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null);
        }
    }

    companion object {
        /**
         * Bundle key for the Question. The other keys are literal strings repeated in newInstance
         * and onViewCreated, and both places must change together.
         */
        private const val QUESTION = "question_key"

        /**
         * position is shown as the question number, and a value of 1 hides the previous button.
         * lastElement relabels the next button "Finish". Both lists are stored as Serializable and
         * read back as ArrayList, as the parameter types require.
         */
        fun newInstance(question: Question, position: Int, lastElement: Boolean, respList: java.util.ArrayList<RespResumeQuiz>,attemptedQuestionList: java.util.ArrayList<String>): QuestionPASSAGEFragment {
            val fragment = QuestionPASSAGEFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, question)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            bundle.putSerializable("option_list", respList)
            bundle.putSerializable("answered_list", attemptedQuestionList)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * For each sub-question j, loads its body into questionList[j], loads each option i into the
     * j-th option list, and shows the j-th mcq container. It then saves the sub-question ids to
     * Hawk under the passage id for the next restore in onViewCreated. The view lists hold four
     * entries each, so this handles at most four sub-questions with four options each.
     */
    private fun setUpOptionsText(questionList:ArrayList<WebView>, optionList1:ArrayList<WebView>, optionList2:ArrayList<WebView>, optionList3:ArrayList<WebView>, optionList4:ArrayList<WebView>) {
        // idCount only numbers the debug log line, for example the passage id followed by
        // "passage1", then "passage2".
        var idCount = 0
        // Cleared first, so a recreated view saves this passage's ids once instead of appending
        // them to the list from a previous run.
        questionIdList.clear()
        for (j in question_data.questions.indices){
            idCount +=1
            Logger.d(question_data.id+ "passage"+idCount)
            questionIdList.add(question_data.questions[j].id)
            if (detectHtml.isHtml(question_data.questions[j].body)){
                questionList[j].loadData(question_data.questions[j].body, "text/html; charset=UTF-8", null);
            } else {
                questionList[j].loadData(utils.getHtmlString(question_data.questions[j].body), "text/html; charset=UTF-8", null);
            }
            // The container is shown inside the option loop. A sub-question with no options never
            // has its container shown here, and one with four options sets it visible four times.
            for (i in question_data.questions[j].options.indices) {
                if (j== 0){
                    if (detectHtml.isHtml(question_data.questions[0].options[i].value)){
                        optionList1[i].loadData(question_data.questions[0].options[i].value, "text/html; charset=UTF-8", null);
                    } else {
                        optionList1[i].loadData(utils.getHtmlString(question_data.questions[0].options[i].value), "text/html; charset=UTF-8", null);
                    }

                    // requireView works here because this runs from onViewCreated, after the
                    // fragment's view has been set.
                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.first_mcq).visibility =
                        View.VISIBLE
                }
                if (j== 1){
                    if (detectHtml.isHtml(question_data.questions[1].options[i].value)){
                        optionList2[i].loadData(question_data.questions[1].options[i].value, "text/html; charset=UTF-8", null);
                    } else {
                        optionList2[i].loadData(utils.getHtmlString(question_data.questions[1].options[i].value), "text/html; charset=UTF-8", null);
                    }

                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.second_mcq).visibility =
                        View.VISIBLE
                }
                if (j== 2){
                    if (detectHtml.isHtml(question_data.questions[2].options[i].value)){
                        optionList3[i].loadData(question_data.questions[2].options[i].value, "text/html; charset=UTF-8", null);
                    } else {
                        optionList3[i].loadData(utils.getHtmlString(question_data.questions[2].options[i].value), "text/html; charset=UTF-8", null);
                    }

                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.third_mcq).visibility =
                        View.VISIBLE
                }
                if (j== 3){
                    if (detectHtml.isHtml(question_data.questions[3].options[i].value)){
                        optionList4[i].loadData(question_data.questions[3].options[i].value, "text/html; charset=UTF-8", null);
                    } else {
                        optionList4[i].loadData(utils.getHtmlString(question_data.questions[3].options[i].value), "text/html; charset=UTF-8", null);
                    }

                    requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.fourth_mcq).visibility =
                        View.VISIBLE
                }
            }
        }
        // Overwrites any list stored under the passage id. Hawk is a key-value store shared across
        // the app, so this key is the passage's own question id.
        Hawk.put(question_data.id, questionIdList)
    }

    /**
     * Sends and stores one sub-question answer. The options array always holds a single id, and
     * questionType is sent as "MCQ" rather than the passage's type. After sending, timeTaken
     * restarts at 0, and the local row for the sub-question is marked answered with the chosen
     * option id.
     */
    private fun prepResponse(op: String, value: String, questionId: String) {
        map = HashMap()

        val optionsIds = ArrayList<String>()
        optionsIds.add(op)

        // Gson turns the one-element list into a JsonArray, for example ["id"], which goes into
        // the map as a JSON element rather than a Kotlin list.
        val gsonBuilder = GsonBuilder()
        val gson = gsonBuilder.create()
        val ids = gson.toJsonTree(optionsIds)
        val jsonArray = ids.asJsonArray

        map["attemptId"] = utils.currentAttemptId
        map["questionId"] = questionId
        map["questionType"] = "MCQ"
        map["responseTime"] = timeTaken
        map["options"] = jsonArray
        map["answer"] = value
        map["quizId"] = utils.currentQuizId

        // The time sent is the count up to this click, because the reset happens only after the
        // map has been handed over.
        quizFetchViewModel.sendResponseToServer(map)
        //reset timer
        timeTaken = 0

        // ques_status 1 marks the sub-question answered, and updateUserResponse writes the row
        // keyed by ques_id with the chosen optionId.
        val quizUserResponse = QuizUserResponse()
        quizUserResponse.ques_id = questionId
        quizUserResponse.ques_status = 1
        quizUserResponse.optionId =  op
        applicationDao.updateUserResponse(quizUserResponse)

        // the passage counts as answered only when all its sub questions are answered
        var flag = true
        // Example: three sub-questions with statuses 1, 0 and 1 leave flag false, and the passage
        // row gets 0. Once the middle one is answered, all three are 1, and the passage row
        // becomes 1.
        for (i in question_data.questions.indices){
            val status = applicationDao.queStatus(question_data.questions[i].id)
            if (status == 0)
                flag = false
        }
        if (flag) {
            // The passage's own status row must exist, as the !! asserts. Both branches read that
            // row, set its status and write it back; they differ only in the value, 1 or 0.
            val parentQuizUserResponse = applicationDao.getQuestionStatusById(question_data.id)
            parentQuizUserResponse!!.ques_status = 1
            applicationDao.updateUserResponse(parentQuizUserResponse)
        } else {
            val parentQuizUserResponse = applicationDao.getQuestionStatusById(question_data.id)
            parentQuizUserResponse!!.ques_status = 0
            applicationDao.updateUserResponse(parentQuizUserResponse)
        }
    }
    /**
     * Each call stops the running interval, and a call with true starts a new one-second interval
     * on the main thread that adds one to timeTaken per tick. So one interval at most runs, and
     * only while the page is shown; the next button and onDestroy also stop it.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        compositeDisposable.clear()
        if (menuVisible) {
            // interval emits on RxJava's computation scheduler. observeOn moves each tick to the
            // main thread, where prepResponse also reads and resets timeTaken.
            val disposable = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe (Consumer {
                        timeTaken++
                    })
            compositeDisposable.add(disposable)
        }

        super.setMenuVisibility(menuVisible)
    }

    /**
     * Clears the timer so ticks stop once the fragment is destroyed.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * setBackgroundResource can replace a view's padding with the padding of the new drawable. The
     * four paddings are therefore read first and put back afterwards, which keeps option content
     * from shifting when the highlight changes.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }


    /**
     * Highlights option 1 of the first sub-question with option_clicked and resets its other three
     * options to rounded_border_textview, so at most one option per sub-question looks selected.
     * Every setq method below follows this pattern.
     */
    private fun setq1option1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 2 of the first sub-question is highlighted; the order of the three resets does not
     * affect the result.
     */
    private fun setq1option2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 3 of the first sub-question is highlighted, and options 1, 2 and 4 are reset.
     */
    private fun setq1option3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 4 of the first sub-question is highlighted, and options 1 to 3 are reset.
     */
    private fun setq1option4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web),R.drawable.rounded_border_textview)
    }

    /**
     * Option 4 of the fourth sub-question is highlighted. These methods only change backgrounds;
     * the stored answer changes only when prepResponse runs.
     */
    private fun setq4option4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 3 of the fourth sub-question is highlighted, and the other three are reset.
     */
    private fun setq4option3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 2 of the fourth sub-question is highlighted, and the other three are reset.
     */
    private fun setq4option2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 1 of the fourth sub-question is highlighted, and the other three are reset.
     */
    private fun setq4option1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web),R.drawable.rounded_border_textview)
    }


    /**
     * Option 4 of the third sub-question is highlighted, and options 1 to 3 are reset.
     */
    private fun setq3option4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 3 of the third sub-question is highlighted, and the other three are reset.
     */
    private fun setq3option3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 2 of the third sub-question is highlighted, and the other three are reset.
     */
    private fun setq3option2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 1 of the third sub-question is highlighted, and the other three are reset.
     */
    private fun setq3option1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web),R.drawable.rounded_border_textview)
    }


    /**
     * Option 4 of the second sub-question is highlighted, and options 1 to 3 are reset.
     */
    private fun setq2option4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 3 of the second sub-question is highlighted, and the other three are reset.
     */
    private fun setq2option3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 2 of the second sub-question is highlighted, and the other three are reset.
     */
    private fun setq2option2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web),R.drawable.rounded_border_textview)
    }
    /**
     * Option 1 of the second sub-question is highlighted, and the other three are reset.
     */
    private fun setq2option1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web),R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web),R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web),R.drawable.rounded_border_textview)
    }



}
