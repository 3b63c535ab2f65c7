/*
 * Handles taps on TreeViewAdapter rows: leaf rows are passed to the callback, while parent rows
 * toggle expansion by editing the adapter's topNodes list in place and then refreshing the
 * adapter. Collapsing drops the whole visible subtree below the node; expanding inserts only its
 * direct children from allNodes, each collapsed.
 */
package cn.dorralia.mooc.adapter;

import android.view.View;
import android.widget.AdapterView;

import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.LessonCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击事件
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * 适配器
     */
    private TreeViewAdapter treeViewAdapter;
    /**
     * 点击事件
     */
    private IDataCallback iTreeCallback;

    /**
     * 有参构造器
     *
     * @param treeViewAdapter 适配器
     * @param callback        回调接口
     */
    public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter, IDataCallback<LessonCatalog> callback) {
        this.treeViewAdapter = treeViewAdapter;
        iTreeCallback = callback;
    }

    /**
     * 点击有子节点的item时展开或收起，点击叶子节点时回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         *  获取该item对应的数据内容，并展开item对应的下层数据
         */
        LessonCatalog treeNode = treeViewAdapter.getItem(position);
        List<LessonCatalog> topNodes = treeViewAdapter.getTopNodes();// 当前展示的节点
        List<LessonCatalog> allNodes = treeViewAdapter.getAllNodes();// 所有的节点
        // A node without children is a leaf; it is handed to the callback, which may be null, and
        // the tree is left unchanged.
        if (!treeNode.isHasChild()) { //非文件夹
            if (iTreeCallback != null) {
                iTreeCallback.onItemClick(treeNode);
            }
            return;
        } else if (treeNode.isExpanded()) {
            treeNode.setExpanded(false);
            List<LessonCatalog> elementsToDel = new ArrayList<>();

            // Removes each following row that is deeper than the tapped node, stopping at the
            // first row at the same or a shallower level; this takes out the whole visible
            // subtree.
            for (int i = position + 1;
                 i < topNodes.size()
                         && treeNode.getLevel() < topNodes.get(i).getLevel();
                 i++) {
                elementsToDel.add(topNodes.get(i));
            }
            topNodes.removeAll(elementsToDel);
            treeViewAdapter.notifyDataSetChanged();

        } else {
            treeNode.setExpanded(true);
            int offset = 1;
            // Scans allNodes in order and inserts each direct child right after the tapped row;
            // tapping position 2 with two children puts them at 3 and 4.
            for (LessonCatalog e : allNodes) {
                if ((e.getpId()).equals(treeNode.getId())) {
                    // Children start collapsed, matching the removal of their own visible subtrees
                    // on the last collapse.
                    e.setExpanded(false);
                    topNodes.add(position + offset, e);
                    offset++;
                }
            }
            treeViewAdapter.notifyDataSetChanged();
        }
    }
}
