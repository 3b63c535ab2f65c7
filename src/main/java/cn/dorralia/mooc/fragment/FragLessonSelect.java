/*
 * Shows the lesson chapter tree with check boxes so the user can pick catalog entries and push
 * them to a group. setupView adds a "下一步" button to the toolbar and a select-all toggle overlaid
 * at the bottom of the activity content. On next, the checked entries, minus certain types, are
 * joined into a comma-separated id list and passed with the course id to the group list screen.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LessonCatalog;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import java.util.List;

public class FragLessonSelect extends FragLessonChapter {

    @Override
    public void initViews(View view) {
        // Set before super.initViews runs so the flag is already in place when the parent builds
        // its tree views.
        showCheck = true;
        super.initViews(view);
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        setupRightTv();
        setupBottom();
    }

    private void setupBottom() {
        // The bar is added to the activity's content frame rather than the fragment's layout, so
        // it spans the full width at the bottom over the page.
        FrameLayout rootBackView = (FrameLayout) getActivity().findViewById(android.R.id.content);
        final View bottomLyt = LayoutInflater.from(getActivity()).inflate(R.layout.view_bottom_btn, null);
        final TextView button = (TextView) bottomLyt.findViewById(R.id.comm_long_btn);
        FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parmas.gravity = Gravity.CENTER |Gravity.BOTTOM;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupSelctListener(button);

            }
        });
        rootBackView.addView(bottomLyt, parmas);
    }

    private void setupSelctListener(TextView button) {
        // The button's current label is the select state: "全选" checks every node, "取消全选" clears
        // them; any other label changes nothing.
        if (button.getText().equals("全选")) {
            //进行全选
            button.setText("取消全选");
            List<LessonCatalog> allNodes = treeViewAdapter.getAllNodes();
            for (LessonCatalog catalog : allNodes) {
                catalog.setHasCheck(true);
            }
        } else if (button.getText().equals("取消全选")) {
            //进行取消全选
            button.setText("全选");
            List<LessonCatalog> allNodes = treeViewAdapter.getAllNodes();
            for (LessonCatalog catalog : allNodes) {
                catalog.setHasCheck(false);
            }
        }
        // Every node's check flag changed, so the whole tree is redrawn.
        treeViewAdapter.notifyDataSetChanged();
    }

    private void setupRightTv() {
        ToolbarFragment toolbarFrag = mwf.get().getToolbarFrag();
        // Nothing is added when the toolbar fragment or its view is not available.
        if (toolbarFrag == null || toolbarFrag.getView() == null)
            return;
        TextView next = (TextView) toolbarFrag.getView().findViewById(R.id.title_right);
        next.setVisibility(View.VISIBLE);
        next.setText("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryNextLogic();
            }
        });
    }

    private void entryNextLogic() {
        boolean hasSelct = false;
        StringBuffer selectIdList = new StringBuffer();
        List<LessonCatalog> allNodes = treeViewAdapter.getAllNodes();
        for (LessonCatalog catalog : allNodes) {
            // A node counts only when checked and its type string is not contained in "0789"; for
            // example type "7" is skipped while type "1" is kept.
            if (catalog.isHasCheck() && !"0789".contains(catalog.getType())){
                selectIdList.append(catalog.getId()).append(",");
                hasSelct = true;
            }
        }
        // Drops the trailing comma, so ids 3 and 5 give "3,5".
        if (selectIdList.length() > 0)
            selectIdList.deleteCharAt(selectIdList.length() - 1);
        if (hasSelct) {
            Bundle bundle = new Bundle();
            //传递选择的资料信息
            bundle.putString("flag_data", selectIdList.toString());
            //传递所属课程信息
            bundle.putString("courseId",String.valueOf(mEntity.getBookId()));
            JumpUtils.entryJunior(getActivity(), "我的群组", FragGroupList.class, bundle);
        } else Toastor.showToast("^_^请先选择要推送的内容吧");
    }
}
