/*
 * Shows the grade options from a SearchGradeListModel as a single-choice list, marking the row
 * whose position equals the model's selected position. The position of a tapped row goes to the
 * OnItemClickListener given at construction. The adapter never changes the selection itself, so
 * the marks move only when the model's selected position changes and the rows are bound again.
 */
package cn.dorralia.mooc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.SearchGradeListModel;
import cn.dorralia.mooc.model.SearchSelectorBean;
import cn.dorralia.mooc.widget.OnItemClickListener;

public class SearchSelectorGradeAdapter extends RecyclerView.Adapter<SearchSelectorGradeAdapter.ViewHolder> {


  private OnItemClickListener onItemClickListener;
  private SearchGradeListModel model;

  public SearchSelectorGradeAdapter(SearchGradeListModel model, OnItemClickListener onItemClickListener) {
    this.model = model;
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
            .item_search_selector_grade, parent, false), onItemClickListener);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Passes the model's current selected position on every bind, so the mark follows the model at
    // each rebind.
    holder.updateView(model.getGradeList().get(position), model.getSelectedPosition());
  }

  @Override
  public int getItemCount() {
    return model.getGradeList().size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnItemClickListener onItemClickListener;
    private View itemView;
    private TextView textView;

    public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
      super(itemView);
      this.onItemClickListener = onItemClickListener;
      this.itemView = itemView;
      textView = (TextView) this.itemView.findViewById(R.id.item_search_selector_grade_content);
      itemView.setOnClickListener(this);
    }

    void updateView(SearchSelectorBean bean, int selectedPosition) {
      textView.setText(bean.getName());
      // Compares against the holder's current position. Both the text and the row are marked
      // selected, so either can style the chosen row. For example, with selectedPosition 2 only
      // the third row is marked.
      boolean selected = selectedPosition == getAdapterPosition();
      textView.setSelected(selected);
      itemView.setSelected(selected);
    }


    @Override
    public void onClick(View v) {
      // Sends the row's position at click time, with a fixed 0 as the third argument.
      onItemClickListener.onItemClick(v, getAdapterPosition(), 0);
    }
  }
}
