/*
 * Drives the high-risk assessment against the test server, both through its screens and through
 * CustomerManage directly. It checks how the chosen options add up to a score and a level. submit
 * answers the current question list by cutting each question down to one option and posting it,
 * and results reads the stored list back, newest first.
 */
package com.solrelin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.pw.R;
import com.solrelin.health.api.member.CustomerManage;
import com.solrelin.health.model.HighRiskAssessmentResult;
import com.solrelin.health.model.Option;
import com.solrelin.health.model.Question;
import com.solrelin.health.model.Result;
import com.solrelin.health.view.activity.HighRiskAssessmentActivity;
import com.solrelin.health.view.activity.HighRiskAssessmentQuestionActivity;
import com.solrelin.health.view.adapter.HighRiskAssessmentResultListAdapter;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 高危测评: past results and the questionnaire; the stand-in's scoring.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAssessmentTest extends AppTestBase {

    /**
     * Builds a fresh CustomerManage, bound to the Robolectric application, on each call.
     */
    private static CustomerManage manage() {
        return new CustomerManage(RuntimeEnvironment.getApplication());
    }

    /** Answers every question with the option at picks[i] (the first option when picks runs out). */
    @SuppressWarnings("unchecked")
    private static Result submit(int... picks) {
        // The list is fetched anew on each call, so cutting the options below changes only this
        // copy. For example, picks {1,1} give questions 1 and 2 their option at index 1 and the
        // other four their option 0.
        List<Question> qs = (List<Question>) manage().getHighRiskAssessmentQuestionList().getData();
        for (int i = 0; i < qs.size(); i++) {
            Question q = qs.get(i);
            q.options = Collections.singletonList(q.options.get(i < picks.length ? picks[i] : 0));
        }
        return manage().postHighRiskAssessmentResult(qs);
    }

    @SuppressWarnings("unchecked")
    private static List<HighRiskAssessmentResult> results() {
        return (List<HighRiskAssessmentResult>) manage().getHighRiskAssessmentQuestionResult().getData();
    }

    @Test
    public void questionnaireIsAnsweredOneQuestionAtATimeAndItsResultJoinsThePastOnes() {
        account("13712350001", "abc123");
        signIn("13712350001", "abc123");
        // One earlier result with every first option chosen. It scores 0 and shows as the 轻 row
        // below the new one.
        submit();
        HighRiskAssessmentActivity results = start(HighRiskAssessmentActivity.class);
        results.findViewById(R.id.btn_start_jc).performClick();
        HighRiskAssessmentQuestionActivity q = controller(HighRiskAssessmentQuestionActivity.class, nextStarted(results)).get();
        ListView options = (ListView) q.findViewById(R.id.mList);
        TextView count = (TextView) q.findViewById(R.id.tvCountAndFraction);
        waitFor(() -> options.getAdapter() != null);
        assertEquals("1/6", count.getText().toString());
        assertEquals("您的年龄是？", ((TextView) q.findViewById(R.id.tvQuestName)).getText().toString());
        // 35-39岁 (5), then the first option of the rest, but 心脏病 (20) for question 5
        int[] picks = {2, 0, 0, 0, 3, 0};
        for (int i = 0; i < picks.length; i++) {
            // The counter moves on after each click, so before click i it reads i+1 over 6; the
            // sixth click submits.
            assertEquals((i + 1) + "/6", count.getText().toString());
            options.performItemClick(options.getAdapter().getView(picks[i], null, options), picks[i], picks[i]);
        }
        assertEquals("提交成功", waitForToast());
        assertTrue(q.isFinishing());

        HighRiskAssessmentActivity again = start(HighRiskAssessmentActivity.class);
        ListView list = (ListView) again.findViewById(R.id.mResultList);
        // Rows are newest first: row 0 is this run's 5 + 20 = 25 at level 重, and row 1 is the 0
        // from the submit above.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(visibleText(list.getAdapter().getView(0, null, list))
                .matches("重：\n25\n.*\n风险较高，请尽快到医院高危门诊就诊。\n"));
        assertTrue(visibleText(list.getAdapter().getView(1, null, list)).startsWith("轻：\n0\n"));
        HighRiskAssessmentResultListAdapter ad = (HighRiskAssessmentResultListAdapter) list.getAdapter();
        List<HighRiskAssessmentResult> rows = results();
        // setDatas accepts null, and handing it the same two rows twice still leaves two rows, so
        // it replaces its list rather than adding to it.
        ad.setDatas(null);
        ad.setDatas(rows);
        ad.setDatas(rows);
        assertEquals(2, ad.getCount());
    }

    @Test
    public void scoreIsTheSumOfChosenOptionsAndLevelsStartAtTenAndTwenty() {
        account("13712350002", "abc123");
        signIn("13712350002", "abc123");
        assertTrue(submit(1, 1).isSucc());
        assertTrue(submit(1, 1, 0, 0, 0, 1).isSucc());
        assertTrue(submit(3, 3).isSucc());
        // Read back newest first: picks 3,3 score 20 (重), picks 1,1,0,0,0,1 score 15 and picks 1,1
        // score 10, both 中. With 0 at 轻 in the other test, this puts the level changes at 10 and
        // 20.
        List<HighRiskAssessmentResult> r = results();
        assertEquals(3, r.size());
        assertEquals(20, r.get(0).score);
        assertEquals("重", r.get(0).result);
        assertEquals(15, r.get(1).score);
        assertEquals("中", r.get(1).result);
        assertEquals(10, r.get(2).score);
        assertEquals("中", r.get(2).result);

        @SuppressWarnings("unchecked")
        List<Question> qs = (List<Question>) manage().getHighRiskAssessmentQuestionList().getData();
        for (Question q : qs) {
            q.options = Collections.singletonList(q.options.get(0));
        }
        // Only five of the six answered questions are posted, which draws the completeness
        // refusal.
        assertEquals("请回答全部题目", manage().postHighRiskAssessmentResult(qs.subList(0, 5)).getMsg());
        // An option id the sixth question does not offer is refused with its own message.
        Option foreign = new Option();
        foreign.optionId = 101;
        qs.get(5).options = Collections.singletonList(foreign);
        assertEquals("选项不正确", manage().postHighRiskAssessmentResult(qs).getMsg());
        // Neither refusal was stored: the count is still the three accepted submissions.
        assertEquals(3, results().size());
    }
}
