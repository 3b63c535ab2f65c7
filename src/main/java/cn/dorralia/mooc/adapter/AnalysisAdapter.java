/*
 * Feeds a ListView with one row per QuestionsBean. Each new row inflates item_analysis once and
 * keeps its five child views in a holder stored as the row's tag, so recycled rows reuse them.
 * Only the question title is bound, and it is rendered as HTML in a WebView. setList replaces the
 * whole list and redraws the rows.
 */
package cn.dorralia.mooc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.QuestionsBean;
import cn.dorralia.mooc.views.ExpListView;

import java.util.ArrayList;

public class AnalysisAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Starts empty, so getCount returns 0 before setList is called. A null passed to setList is
     * also counted as 0 rows.
     */
    ArrayList<QuestionsBean> list=new ArrayList<>();

    public AnalysisAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes later show only after another
     * notify.
     */
    public void setList(ArrayList<QuestionsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnalysisHolder holder;
        // A fresh row is inflated and its views looked up once. A recycled row gets the same views
        // back from its tag, so findViewById is not repeated on each scroll.
        if (convertView==null){
            holder=new AnalysisHolder();
            convertView= LayoutInflater.from(activity).inflate(R.layout.item_analysis,null);
            holder.wb_title_name= (WebView) convertView.findViewById(R.id.wb_title_name);
            holder.lv_item_analysis= (ExpListView) convertView.findViewById(R.id.lv_item_analysis);
            holder.wb_my_answer= (WebView) convertView.findViewById(R.id.wb_my_answer);
            holder.wb_true_answer= (WebView) convertView.findViewById(R.id.wb_true_answer);
            holder.wb_analysis= (WebView) convertView.findViewById(R.id.wb_analysis);
            convertView.setTag(holder);
        }else {
            holder= (AnalysisHolder) convertView.getTag();
        }
        // A null title loads an empty page, so the reused WebView does not keep what it showed before.
        if (list.get(position).getTitle()!=null){
            // The empty base and history URLs, with text/html and utf-8, make the title string
            // render as a page of markup.
            holder.wb_title_name.loadDataWithBaseURL("",list.get(position).getTitle(),"text/html","utf-8","");
        }else {
            holder.wb_title_name.loadDataWithBaseURL("","","text/html","utf-8","");
        }
        return convertView;
    }
    /**
     * Holds one row's views so that getView can reach them again through the row's tag.
     */
    class AnalysisHolder{
        WebView wb_title_name;
        ExpListView lv_item_analysis;
        WebView wb_my_answer;
        WebView wb_true_answer;
        WebView wb_analysis;
    }
}
