/*
 * Shows the answer sheet for an exam in progress. It reads the user's answers from the arguments
 * and shows how many are answered and unanswered above a grid of the answers. It also records the
 * question to jump to in shared preferences under "changeNum": the current question is stored when
 * the sheet opens and replaced by a tap, after which the hosting activity finishes so its caller
 * can read the key.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dorralia.library.common.MyGridView;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.AnswerAdapter;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.net.DorraliaPrefs;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AnswerCardFragment extends JuniorBaseFrag implements AdapterView.OnItemClickListener {


    private MyGridView lv_answer_code;
    private TextView tv_answer_false;
    private TextView tv_answer_true;
    /**
     * Counts the entries whose answer is non-null; an empty string still counts as answered.
     */
    private int has_num=0;


    ArrayList<AnswerBean> answerBeen=new ArrayList<>();

    ArrayList<String> has_answer=new ArrayList<>();

    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_answer_card;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        tv_answer_false= (TextView) view.findViewById(R.id.tv_answer_no_answer_card_frag);
        tv_answer_true= (TextView) view.findViewById(R.id.tv_answer_ok_answer_card_frag);
        lv_answer_code = (MyGridView) view.findViewById(R.id.gridview_answer_card_frag);
    }

    @Override
    public void initData() {
        super.initData();
        getData();
        init();


    }

    private void getData() {
        if (getActivity().getIntent() == null) {
            return;
        }
        // The arguments must be present and carry a non-null answerBeen list, since the loop below
        // dereferences both.
        Bundle bun = getArguments();
        answerBeen = (ArrayList<AnswerBean>) bun.getSerializable("answerBeen");
        int currentQuestion = bun.getInt("currentQuestion");
        DorraliaPrefs.getPref().putString("changeNum",String.valueOf(currentQuestion));
        for (int i = 0; i <answerBeen.size() ; i++) {
            has_answer.add(answerBeen.get(i).getAnswer());
            if (answerBeen.get(i).getAnswer()!=null){
                has_num++;
            }
        }
    }

    private void init() {
        AnswerAdapter answerAdapter=new AnswerAdapter(getActivity());
       // For example, 10 questions with 7 non-null answers shows 3 unanswered and 7 answered.
       int num= answerBeen.size()-has_num;
        tv_answer_false.setText(String.valueOf(num));
        tv_answer_true.setText(String.valueOf(has_num));
        lv_answer_code.setAdapter(answerAdapter);
        answerAdapter.setList(answerBeen);
        lv_answer_code.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The stored value is one-based: tapping the first cell writes "1".
        DorraliaPrefs.getPref().putString("changeNum",String.valueOf(position+1));
        getActivity().finish();

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AnswerCardFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AnswerCardFragment");
    }
}
