/*
 * Builds the student's personal-space menu: two fixed rows, each an icon and a label, in a list
 * with pull-to-refresh turned off, plus a new-content marker on the second row. setupView pairs
 * icons and texts by index into MoocSpcEntiy rows, binds them with a CommonAdapter and sends
 * clicks to JumpUtils.entryJunior. The public methods setMsgMark and hideMsgMark switch the marker
 * on that row and redraw. Both do nothing until setupView has created the adapter.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.MoocSpcEntiy;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragStudierSpc extends FragBaseRecy {

    /**
     * Parallel to texts: entry i of each forms row i. The loop in setupView runs over
     * texts.length, so this array must be at least as long.
     */
    private int[] icons = new int[] {
            R.mipmap.ic_my_course, R.mipmap.ic_my_push
    };
    private String[] texts = new String[] {
            "我的课程", "教师推送内容"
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
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
                // shift when it toggles. Each bind sets the marker one way or the other, so a
                // recycled holder never keeps a stale state.
                if (moocSpcEntiy.isNew()){
                    holder.getView(R.id.mooc_new_msg).setVisibility(View.VISIBLE);
                } else{
                    holder.getView(R.id.mooc_new_msg).setVisibility(View.INVISIBLE);
                }
            }
        };
        xRecyclerView.setAdapter(mCommonAdpter);
        mCommonAdpter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions here start at 1 for the first row. Position 1 opens OursLessonFragment
                // with its own title, position 2 opens AllPushFragment titled with texts[1], and
                // any other position does nothing.
                if (position == 1) {
                    JumpUtils.entryJunior(getActivity(), "全部课程", OursLessonFragment.class);
                    return;
                } else if (position == 2){
                    JumpUtils.entryJunior(getActivity(), texts[position - 1], AllPushFragment.class);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
    }

    public void setMsgMark(){
        // A stored count above zero marks the row: for example, 3 sets the marker and 0 clears it.
        final int number = DorraliaPrefs.getPref().getInt("push.number");
        boolean isNew = (number > 0) ? true : false;
        if (mCommonAdpter != null){
            // Index 1 is the second row, the teacher push entry.
            mCommonAdpter.getDatas().get(1).setNew(isNew);
            mCommonAdpter.notifyDataSetChanged();
        }
    }

    public void hideMsgMark(){
        if (mCommonAdpter != null){
            mCommonAdpter.getDatas().get(1).setNew(false);
            mCommonAdpter.notifyDataSetChanged();
        }
    }
}
