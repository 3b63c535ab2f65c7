/*
 * Shows a RecyclerView list with a fixed header row at position 0 and one row per entry of the
 * model's list after it, each row showing a name, a cover image loaded through FrescoHelper and a
 * marker when it is the model's selected entry. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and onBindViewHolder binds only item rows, shifting the adapter
 * position by one to index the list. Unlike the kind list, every row here can be selected. A click
 * forwards the raw adapter position to the shared OnItemClickListener.
 */
package cn.dorralia.mooc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SearchMajorListModel;
import cn.dorralia.mooc.model.SearchSelectorMajorBean;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.widget.OnItemClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

public class SearchSelectorMajorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type ids for item and header rows; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;
    private SearchMajorListModel model;
    private OnItemClickListener onItemClickListener;

    public SearchSelectorMajorAdapter(SearchMajorListModel model, OnItemClickListener onItemClickListener) {
        this.model = model;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_selector_major, parent, false);
            holder = new ViewHolder(itemView, onItemClickListener);
        } else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_selector_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        }
        else {
            // Only hit if getItemViewType returns something outside the two constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows get their label in the constructor and need no per-position binding.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Position minus one skips the header: adapter position 1 binds list index 0.
            viewHolder.updateView(model.getList().get(position - 1), model.getSelectedPosition());
        }
    }

    @Override
    public int getItemCount() {
        // Count includes the header, so an empty list still renders the header alone.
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
            ((TextView) itemView.findViewById(R.id.search_selector_header_content)).setText("专业");
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener onItemClickListener;
        private TextView textView;
        private View selectedView;
        private SimpleDraweeView imageView;

        public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.onItemClickListener = onItemClickListener;
            textView = (TextView) itemView.findViewById(R.id.item_search_selector_major_content);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_search_selector_major_image);
            selectedView = itemView.findViewById(R.id.item_search_selector_major_selected);
            itemView.setOnClickListener(this);
        }

        void updateView(SearchSelectorMajorBean bean, int selectedPosition) {
            // Compare against the list index, not the adapter position: with selected index 2,
            // only the row at adapter position 3 shows the marker.
            boolean isSelected = selectedPosition == getAdapterPosition() - 1;
            textView.setText(bean.getName());
            textView.setSelected(isSelected);
            selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            // The image is reloaded on every bind, so a recycled row never keeps the previous
            // entry's cover.
            FrescoHelper.loadImage(bean.getCoverUrl(), imageView);
        }

        @Override
        public void onClick(View v) {
            // Sends the adapter position including the header offset; the third argument is fixed
            // at 0.
            onItemClickListener.onItemClick(v, getAdapterPosition(), 0);
        }
    }
}
