/*
 * Shows a RecyclerView list with one fixed header row followed by one row per entry of the model's
 * list, so adapter position p maps to list index p - 1. getItemViewType gives the header type only
 * to position 0, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills item
 * rows from the model plus its selected index. Rows whose bean has isMajor equal to 1 are enabled
 * and can show the selected marker; all other rows are disabled and drawn unselected. Clicks go to
 * the shared OnItemClickListener with the raw adapter position, header slot included.
 */
package cn.dorralia.mooc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SearchKindBean;
import cn.dorralia.mooc.model.SearchKindListModel;
import cn.dorralia.mooc.widget.OnItemClickListener;

public class SearchSelectorKindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType; any other value reaching onCreateViewHolder makes
     * it throw.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    private SearchKindListModel model;
    private OnItemClickListener onItemClickListener;

    public SearchSelectorKindAdapter(SearchKindListModel model, OnItemClickListener onItemClickListener) {
        this.model = model;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_selector_kind, parent, false);
            holder = new ViewHolder(itemView, onItemClickListener);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_selector_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        }
        else {
            // Reached only if getItemViewType yields something other than the two type constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder sets its text once when created, so only item rows need binding here.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Subtract one to step past the header: adapter position 3 reads list index 2.
            viewHolder.updateView(model.getList().get(position - 1), model.getSelectedPosition());
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still gives a count of 1 and shows only
        // the header.
        return model.getList().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.search_selector_header_content)).setText("专业大类");
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener onItemClickListener;
        private TextView textView;
        private View selectedView;
        private View itemView;

        public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.item_search_selector_kind_content);
            selectedView = itemView.findViewById(R.id.item_search_selector_kind_selected);
            itemView.setOnClickListener(this);
        }

        void updateView(SearchKindBean bean, int selectedPosition) {
            // Only beans with isMajor equal to 1 count as selectable.
            boolean enable = bean.getIsMajor() == 1;
            textView.setText(bean.getName());
            itemView.setEnabled(enable);
            if (enable) {
                // The model's selected position is a list index, so the adapter position is
                // shifted the same way; with a selected index of 0, the row at adapter position 1
                // is marked.
                boolean isSelected = selectedPosition == getAdapterPosition() - 1;
                textView.setSelected(isSelected);
                selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            } else {
                // Disabled rows always clear the selected look, even if their index matches the
                // selected one.
                textView.setSelected(false);
                selectedView.setVisibility(View.GONE);
            }


        }

        @Override
        public void onClick(View v) {
            // Reports the unshifted adapter position, so the listener must subtract one to reach
            // the list index; the third argument is always 0.
            onItemClickListener.onItemClick(v, getAdapterPosition(), 0);
        }
    }
}
