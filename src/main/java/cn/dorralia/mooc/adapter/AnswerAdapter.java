/*
 * Feeds an answer-sheet grid with one cell per AnswerBean. Each cell is labelled with its 1-based
 * position and styled blue with white text when an answer is set, gray otherwise. setList replaces
 * the backing list and refreshes the grid.
 */
package cn.dorralia.mooc.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.AnswerBean;

import java.util.ArrayList;

/**
 * 答题卡的网格：每格为题号（从1开始），已作答（answer 不为 null）的题号为蓝底白字，未作答为灰底
 */
public class AnswerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before setList. setList may store null, which getCount treats
     * as empty.
     */
    private ArrayList<AnswerBean> list = new ArrayList<>();

    public AnswerAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<AnswerBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvNum;
        if (convertView == null) {
            // Inflates only when no recycled view is supplied. A recycled cell is fully restyled
            // below whatever its previous item was.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_card, parent, false);
        }
        tvNum = (TextView) convertView.findViewById(R.id.tv_answer_card_num);
        tvNum.setText(String.valueOf(position + 1));
        // Background and text color are both set on every call so a recycled cell never keeps
        // another item's style. For example, position 4 shows "5" and is blue only if that bean's
        // answer is non-null.
        boolean answered = list.get(position).getAnswer() != null;
        tvNum.setBackgroundResource(answered ? R.drawable.background_blue_round : R.drawable.background_button_gray_round);
        tvNum.setTextColor(ContextCompat.getColor(context, answered ? R.color.white : R.color.normal_text_black));
        return convertView;
    }
}
