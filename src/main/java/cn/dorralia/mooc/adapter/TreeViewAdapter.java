/*
 * Renders the visible rows of a lesson catalog tree in a ListView: topNodes holds the rows
 * currently shown, allNodes the whole flattened tree, and both are handed out live to
 * TreeViewItemClickListener, which inserts and removes rows in topNodes on expand and collapse.
 * getView recycles a ViewHolder stored in the view tag, then sets the optional checkbox, icon,
 * media area, indentation proportional to level, the access badge on leaf nodes and the expand
 * arrow on parent nodes. Ticking a box flips that node's flag and copies it to the run of
 * following nodes whose code contains its code.
 */
package cn.dorralia.mooc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LessonCatalog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点控制
 */
public class TreeViewAdapter extends BaseAdapter {
    /**
     * 所有的节点信息
     */
    private List<LessonCatalog> allNodes = new ArrayList<>();
    /**
     * 控件展现的节点信息
     */
    private List<LessonCatalog> topNodes = new ArrayList<>();

    /**
     * 布局填充器
     */
    private LayoutInflater inflater;
    /**
     * 树形图左移的基础数值
     */
    private int indentionBase;

    /**
     * 是否显示勾选框
     */
    private boolean showCheck = false;

    /**
     * leftBaseValue is the indent width per tree level in pixels; showOption fixes for the
     * adapter's lifetime whether rows show checkboxes.
     */
    public TreeViewAdapter(LayoutInflater underInflater, int leftBaseValue, boolean showOption) {
        inflater = underInflater;
        indentionBase = leftBaseValue;
        showCheck = showOption;
    }

    /**
     * Returns the list itself, so callers that edit it must call notifyDataSetChanged.
     */
    public List<LessonCatalog> getTopNodes() {
        return topNodes;
    }

    public List<LessonCatalog> getAllNodes() {
        return allNodes;
    }


    @Override
    public int getCount() {
        return topNodes.size();
    }

    @Override
    public LessonCatalog getItem(int i) {
        return topNodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row index, so it shifts whenever rows are inserted or removed above.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for new rows; recycled rows reuse the holder stored
        // in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_lesson_chapter, null);
            viewHolder.mIndent = (TextView) view.findViewById(R.id.lesson_head_indent);
            viewHolder.iconImg = (SimpleDraweeView) view.findViewById(R.id.lesson_chapter_icon);
            viewHolder.mediaLyt = (LinearLayout) view.findViewById(R.id.lesson_chapter_media_lyt);
            viewHolder.treeText = (TextView) view.findViewById(R.id.lesson_chapter_items);
            viewHolder.extendImg = (ImageView) view.findViewById(R.id.lesson_chapter_indicator);
            viewHolder.authType = (ImageView) view.findViewById(R.id.lesson_chapter_money);
            viewHolder.checkImg = (CheckBox) view.findViewById(R.id.item_lesson_check);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final LessonCatalog itemData = topNodes.get(position);
        if (showCheck) {
            viewHolder.checkImg.setChecked(itemData.isHasCheck());
            // A new listener is set on each bind so it acts on the node now in this row, not the
            // one the recycled view showed before.
            viewHolder.checkImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemData.setHasCheck(!itemData.isHasCheck());
                    markItemCheck(itemData);
                }
            });
        } else {
            // Since showCheck never changes after construction, no row ever needs the checkbox
            // made visible again.
            viewHolder.checkImg.setVisibility(View.GONE);
        }
        /**
         *  按层级设置图标和媒体区域
         */
        int level = itemData.getLevel();
        if (level == 1) {
            // Level-1 rows never show the media area.
            viewHolder.mediaLyt.setVisibility(View.GONE);
            if (viewHolder.mediaLyt.getVisibility() == View.VISIBLE && "0".equals(itemData.getType())) {
                viewHolder.iconImg.setVisibility(View.GONE);
            } else { //否则普通case
                setupItemIcon(viewHolder, itemData);
            }
        } else if (level == 2) {
            setupItemIcon(viewHolder, itemData);
            // Level-2 rows show the media area only for media nodes.
            if (itemData.isMedia()) {
                viewHolder.mediaLyt.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mediaLyt.setVisibility(View.GONE);
            }
        } else {
            setupItemIcon(viewHolder, itemData);
            // Rows deeper than level 2 always hide the media area left over from recycling.
            if (viewHolder.mediaLyt.getVisibility() == View.VISIBLE) {
                viewHolder.mediaLyt.setVisibility(View.GONE);
            }
        }
        /**
         *  为树节点添加缩进
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indentionBase * level, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.mIndent.setLayoutParams(layoutParams);
        //设置树节点的文本
        viewHolder.treeText.setText(itemData.getName());
        /**
         * 授权逻辑
         */
        if (!itemData.isHasChild()) {
            String vs = itemData.getVisitState();
            OkLogger.d("preTxt = " + itemData.getName());
            // Visit state "1" shows one badge and "3" another; any other value, null included,
            // hides it.
            if ("1".equals(vs)) {
                viewHolder.authType.setVisibility(View.VISIBLE);
                viewHolder.authType.setImageResource(R.mipmap.lesson_auth);
            } else if ("3".equals(vs)) {
                viewHolder.authType.setVisibility(View.VISIBLE);
                viewHolder.authType.setImageResource(R.mipmap.ic_person);
            } else {
                viewHolder.authType.setVisibility(View.GONE);
            }
        } else {
            viewHolder.authType.setVisibility(View.GONE);
        }
        /**
         * 为上下箭头赋值
         */
        if (itemData.isHasChild() && !itemData.isExpanded()) {
            viewHolder.extendImg.setImageResource(R.mipmap.extend_up);
            viewHolder.extendImg.setVisibility(View.VISIBLE);
        } else if (itemData.isHasChild() && itemData.isExpanded()) {
            viewHolder.extendImg.setImageResource(R.mipmap.extend_down);
            viewHolder.extendImg.setVisibility(View.VISIBLE);
        } else if (!itemData.isHasChild()) {
            viewHolder.extendImg.setVisibility(View.GONE);
        }


        return view;
    }

    /* 设置节点图标，无图标时隐藏 */
    private void setupItemIcon(ViewHolder viewHolder, final LessonCatalog itemData) {
        int resId = itemData.getPicId();
        // A picture id of -1 means the node has no icon.
        if (resId != -1) {
            viewHolder.iconImg.setVisibility(View.VISIBLE);
            // Fresco's res scheme loads a local drawable by its resource id.
            viewHolder.iconImg.setImageURI("res:///" + resId);
        } else {
            viewHolder.iconImg.setVisibility(View.GONE);
        }
    }

    static class ViewHolder {
        TextView mIndent;
        SimpleDraweeView iconImg;
        LinearLayout mediaLyt;
        CheckBox checkImg;
        TextView treeText;

        ImageView extendImg;

        ImageView authType;
    }

    /**
     * 标记item的选中状态
     *
     * @param itemData 目标item
     */
    private void markItemCheck(LessonCatalog itemData) {
        // Only parent nodes push their state down; a leaf just changes its own flag.
        if (itemData.isHasChild()) {
            String currCode = itemData.getCode();
            //标注起始
            int start = allNodes.indexOf(itemData) + 1;
            //标注终止
            int end = allNodes.size();
            for (int n = start; n < end; n++) {
                OkLogger.d("set node times ");
                // The scan stops at the first node whose code does not contain the parent's; for
                // code "01", nodes "0101" and "0102" are marked and "02" ends the loop.
                if (allNodes.get(n).getCode().contains(currCode)) {
                    allNodes.get(n).setHasCheck(itemData.isHasCheck());
                } else {
                    //不满足条件直接退出
                    break;
                }
            }
        }
        // Redraws so every visible checkbox reflects the new flags.
        notifyDataSetChanged();
    }
}
