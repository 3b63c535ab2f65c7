/*
 * Binds a list of SpecialtyModel entries to grid or list rows that each show a major name and a
 * cover image loaded through FrescoHelper. The adapter uses a single view type, its count is the
 * list size, and each row reports taps to the ItemClickListener with its adapter position. The
 * list is held by reference as passed in, so the owner must notify the adapter after changing it.
 */
package cn.dorralia.mooc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SpecialtyModel;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.widget.ItemClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SpecialtyAdapter extends RecyclerView.Adapter<SpecialtyAdapter.SpecialtyViewHolder> {

    private static final int MAX_LENGTH = 8;
    private List<SpecialtyModel> specialtyModels;
    private boolean enable;
    ItemClickListener itemClickListener;

    public SpecialtyAdapter(List<SpecialtyModel> specialtyModels, ItemClickListener itemClickListener) {
        // Stores the caller's list itself; later edits to it show up only after a notify call.
        this.specialtyModels = specialtyModels;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public SpecialtyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SpecialtyViewHolder viewHolder = new SpecialtyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_specialty, parent, false), itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SpecialtyViewHolder holder, int position) {
        // Adapter position maps straight to list index, as there is no header row.
        holder.setData(specialtyModels.get(position));
    }

    @Override
    public int getItemCount() {
        // Count equals the list size, so an empty list shows no rows.
        return getLength();
    }

    private int getLength() {
        return specialtyModels.size();
    }

    public void linesEnable(boolean enable) {
        this.enable = enable;
    }

    static class SpecialtyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        SimpleDraweeView imageView;
        ItemClickListener itemClickListener;

        public SpecialtyViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_home_specialty_name);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_home_specialty_image);
            itemView.setOnClickListener(this);
            // Held per row so onClick can reach it without going back to the adapter.
            this.itemClickListener = itemClickListener;
        }

        public void setData(SpecialtyModel model) {
            textView.setText(model.getMajorName());
            // Loaded on every bind so recycled rows replace the prior cover.
            FrescoHelper.loadImage(model.getCoverUrl(), imageView);
        }

        @Override
        public void onClick(View v) {
            // Passes the adapter position, which matches the list index here.
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
