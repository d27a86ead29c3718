/*
 * Walks through the assessment questionnaire one question at a time. questions comes from the
 * first request, chosen has one slot per question, and index marks the question on screen. A tap
 * fills chosen[index] and moves on; a tap on the last question disables the list and submits.
 * doFetchData then builds one answer per question from chosen. A failed submit moves index back to
 * the last question and re-enables the list.
 */
package com.solrelin.health.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.model.Option;
import com.solrelin.health.model.Question;
import com.solrelin.health.model.Result;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 高危测评题: the questions (10064) one at a time; a picked option answers the question, and after
 * the last one the answers are sent (10065).
 */
public class HighRiskAssessmentQuestionActivity extends WYBaseActivity implements AdapterView.OnItemClickListener {
    private TextView tvCount, tvQuestName;
    private ListView mList;
    /**
     * Null until the question list is answered; the list can only be tapped after showQuestion has
     * given it an adapter.
     */
    private List<Question> questions;
    /**
     * Parallel to questions: chosen[i] is the option picked for questions.get(i).
     */
    private Option[] chosen;
    /**
     * 0-based position of the question on screen; it equals questions.size() only while a submit
     * is pending.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_risk_assessment_question);
        initActionBar("高危测评", -1);
        tvCount = findViewById(R.id.tvCountAndFraction);
        tvQuestName = findViewById(R.id.tvQuestName);
        mList = findViewById(R.id.mList);
        mList.setOnItemClickListener(this);
        doConnection(Constant.GET_QUESTION_LIST);
    }

    private void showQuestion() {
        Question q = questions.get(index);
        // Shows 1-based progress: index 2 of 10 questions gives 3/10.
        tvCount.setText((index + 1) + "/" + questions.size());
        tvQuestName.setText(q.questName);
        List<String> names = new ArrayList<>();
        for (Option o : q.options) {
            names.add(o.optionName);
        }
        // Rows follow the order of q.options, so a tapped position indexes that list directly.
        mList.setAdapter(new ArrayAdapter<>(ct, R.layout.item_result_list, R.id.tvOptionName, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chosen[index] = questions.get(index).options.get(position);
        // Pre-increment: with 3 questions, a tap at index 2 makes it 3, which is not below 3, so
        // the answers are sent.
        if (++index < questions.size()) {
            showQuestion();
        } else {
            // Disabled so no tap can reach chosen[index] while index equals the size, which is
            // past the end of the array.
            mList.setEnabled(false);
            doConnection(Constant.POST_SUBMIT_QUESTION_RESULT);
        }
    }

    @Override
    public Result doFetchData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.GET_QUESTION_LIST:
                return new CustomerManage(ct).getHighRiskAssessmentQuestionList();
            case Constant.POST_SUBMIT_QUESTION_RESULT:
                // Each answer carries only the picked option, as postHighRiskAssessmentResult sends them all.
                List<Question> answers = new ArrayList<>();
                // Every slot of chosen is filled by now, since a submit only happens after each
                // question has had a tap.
                for (int i = 0; i < questions.size(); i++) {
                    Question a = new Question();
                    a.questId = questions.get(i).questId;
                    a.options = Collections.singletonList(chosen[i]);
                    answers.add(a);
                }
                return new CustomerManage(ct).postHighRiskAssessmentResult(answers);
            default:
                return super.doFetchData(param);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doProcessData(Object param) throws Exception {
        Result result = (Result) param;
        switch (result.getType()) {
            case Constant.GET_QUESTION_LIST:
                questions = (List<Question>) result.getData();
                chosen = new Option[questions.size()];
                // An empty list shows no question and leaves no way to submit.
                if (!questions.isEmpty()) {
                    showQuestion();
                }
                break;
            case Constant.POST_SUBMIT_QUESTION_RESULT:
                CommonUtil.makeCustomToast(ct, "提交成功");
                finish();
                break;
            default:
                super.doProcessData(param);
                break;
        }
    }

    @Override
    public void doErrorData(Object param) throws Exception {
        super.doErrorData(param);
        if (((Result) param).getType() == Constant.POST_SUBMIT_QUESTION_RESULT) {
            // The last question stays on screen; picking again sends again.
            index = questions.size() - 1;
            // Re-enabled together with the index reset, so the next tap overwrites the last answer
            // and the increment reaches the end again.
            mList.setEnabled(true);
        }
    }
}
