/*
 * Shows a fixed list of three course topic entries (exercise, case and test), each with a title
 * string and an icon. initData builds the rows and the adapter, and setupView attaches that
 * adapter to a vertical recycler view. Pull to refresh is off, and the load-more callback only
 * ends the loading indicator, since the list never changes.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.CourseTopicBean;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragLessonTopic extends JuniorBaseFrag {
    private CommonAdapter adapter;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_lesson_relative;
    }

    @Override
    public void initData() {
        List<CourseTopicBean> topicList = new ArrayList<>();
        // Each row pairs a string resource with an icon resource; the row order here is the
        // display order.
        int[][] desId = {{R.string.course_exercise, R.mipmap.icon_course_exercise},
                         {R.string.course_example, R.mipmap.icon_course_case},
                         {R.string.course_test, R.mipmap.icon_course_exam}};
        for (int i=0;i<desId.length;i++){
            CourseTopicBean model = new CourseTopicBean(getString(desId[i][0]),desId[i][1]);
            topicList.add(model);
        }

        // convert fills each item view from its bean: the icon resource and the title text.
        adapter = new CommonAdapter<CourseTopicBean>(getActivity(),R.layout.item_course_clound,topicList) {
            @Override
            protected void convert(ViewHolder holder, CourseTopicBean o, int position) {
                ImageView icon = (ImageView) holder.getView(R.id.course_topic_icon);
                icon.setImageResource(o.getIcon());
                TextView title = (TextView) holder.getView(R.id.course_topic_title);
                title.setText(o.getTitle());
            }
        };
    }

    @Override
    public void setupView(View view) {
        final XRecyclerView xRecyclerView = (XRecyclerView) view.findViewById(R.id.lesson_recommend_list);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
        // Refresh is disabled because the entries are built locally and never reloaded.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {

                // There is no further data, so load more is completed right away to stop the
                // loading footer.
                xRecyclerView.loadMoreComplete();
            }
        });
    }
}
