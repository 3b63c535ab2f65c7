/*
 * Shows a grid of numbered cells for jumping between questions. initData builds count placeholder
 * entries from the fragment arguments and records the current position in shared preferences under
 * "change". A tap overwrites that key and finishes the hosting activity, so the caller can read
 * the new value.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.dorralia.library.common.MyGridView;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.AnswerAdapter;
import cn.dorralia.mooc.entities.AnswerBean;
import cn.dorralia.mooc.net.DorraliaPrefs;

import java.util.ArrayList;

public class AnalyzeCardFragment extends JuniorBaseFrag implements AdapterView.OnItemClickListener {


    private MyGridView lv_answer_code;



    @Override
    public int setFragLayoutId() {
        return R.layout.fragment_analyze_card;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        lv_answer_code= (MyGridView) view.findViewById(R.id.gridview_answer_card_frag);
    }

    @Override
    public void initData() {
        super.initData();

        // getArguments() must be non-null here; absent keys read as 0, which gives an empty grid.
        int count=getArguments().getInt("count");
        int current=getArguments().getInt("current");
        DorraliaPrefs.getPref().putString("change",String.valueOf(current));


        AnswerAdapter answerAdapter=new AnswerAdapter(getActivity());
        ArrayList<AnswerBean> list=new ArrayList<AnswerBean>();
        for (int i = 0; i <count ; i++) {
            AnswerBean answerBean=new AnswerBean();
            // Each placeholder uses its zero-based index as both id and answer, so a count of 3
            // yields "0", "1" and "2".
            answerBean.setqId(String.valueOf(i));
            answerBean.setAnswer(String.valueOf(i));
            list.add(answerBean);

        }
        lv_answer_code.setAdapter(answerAdapter);
        answerAdapter.setList(list);
        lv_answer_code.setOnItemClickListener(this);



    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The stored value is one-based: tapping the third cell (position 2) writes "3".
        DorraliaPrefs.getPref().putString("change",String.valueOf(position+1));

        getActivity().finish();

    }
}
