/*
 * Builds the teacher's personal-space menu of four fixed rows, each an icon and a label, in a list
 * with pull-to-refresh turned off. setupView pairs icons and texts by index into MoocSpcEntiy rows
 * and binds them with a CommonAdapter. A tapped row maps to a screen class, which
 * JumpUtils.entryJunior opens with that row's label as the title.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.MoocSpcEntiy;
import cn.dorralia.mooc.fragment.teacher.FragPushRespEntry;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragTeacherSpc extends FragBaseRecy {

    /**
     * Parallel to texts: entry i of each forms row i. The loop runs over texts.length, so this
     * array must be at least as long.
     */
    private int[] icons = new int[] {
            R.mipmap.ic_my_course, R.mipmap.ic_my_author,
            R.mipmap.ic_my_push, R.mipmap.ic_my_study_resp
    };
    private String[] texts = new String[] {
            "自建课程", "授权课程", "我的推送", "推送学习反馈"
    };
    private CommonAdapter<MoocSpcEntiy> mCommonAdpter;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void setupView(View sender) {
        super.setupView(sender);
        xRecyclerView.setPullRefreshEnabled(false);
        final List<MoocSpcEntiy> moocSpcEntiys = new ArrayList<>();
        final int len = texts.length;
        for (int i = 0; i < len; i++){
            MoocSpcEntiy entiy = new MoocSpcEntiy();
            entiy.setText(texts[i]);
            entiy.setIcon(icons[i]);
            moocSpcEntiys.add(entiy);
        }

        mCommonAdpter = new CommonAdapter<MoocSpcEntiy>(getActivity(), R.layout.view_space_item, moocSpcEntiys) {
            @Override
            protected void convert(ViewHolder holder, MoocSpcEntiy moocSpcEntiy, int position) {
                ImageView icon = holder.getView(R.id.view_space_icon);
                icon.setImageResource(moocSpcEntiy.getIcon());
                TextView text = holder.getView(R.id.view_space_name);
                text.setText(moocSpcEntiy.getText());
            }
        };
        xRecyclerView.setAdapter(mCommonAdpter);
        mCommonAdpter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Class fragClazz = null;
                // Incoming positions start at 1 for the first row, so subtracting 1 gives the
                // index into texts. For example, tapping position 3 gives 2, which opens
                // AllPushFragment titled "我的推送".
                position -= 1;
                if (position == 0) {
                    fragClazz = FragMyLessons.class;
                } else if (position == 1){
                    fragClazz = FragAuthorLessons.class;
                } else if (position == 2) {
                    fragClazz = AllPushFragment.class;
                } else if (position == 3) {
                    fragClazz = FragPushRespEntry.class;
                }
                // Positions outside 1 to 4 leave fragClazz null and open nothing, which also keeps
                // texts[position] in range.
                if (fragClazz != null) {
                    JumpUtils.entryJunior(getActivity(), texts[position], fragClazz);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
    }
}
