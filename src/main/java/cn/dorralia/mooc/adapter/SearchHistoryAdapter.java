/*
 * Lists saved search strings, one text row each, and reports the position of a tapped row to the
 * ItemClickListener given at construction. Each holder registers itself as its row's click
 * listener, so a tap reaches the shared listener directly from the holder.
 */
package cn.dorralia.mooc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.widget.ItemClickListener;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {

  /**
   * Read at bind time for both the row count and the row text. Changes the caller makes to this
   * list show only after the adapter is notified.
   */
  List<String> historyModels;
  ItemClickListener listener;

  public SearchHistoryAdapter(List<String> historyModels, ItemClickListener listener) {
    this.historyModels = historyModels;
    this.listener = listener;
  }

  @Override
  public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    HistoryViewHolder viewHolder = new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
            .item_search_history, parent, false),
            listener);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(HistoryViewHolder holder, int position) {
    holder.setHistory(historyModels.get(position));
  }

  @Override
  public int getItemCount() {
    return historyModels.size();
  }

  static class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView textView;
    ItemClickListener listener;

    public HistoryViewHolder(View itemView, ItemClickListener listener) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.item_search_history_content);
      this.listener = listener;
      itemView.setOnClickListener(this);
    }

    public void setHistory(String model) {
      textView.setText(model);
    }

    @Override
    public void onClick(View v) {
      // Reports the row's position at click time, which may be RecyclerView.NO_POSITION (-1) while
      // a layout change is pending.
      listener.onItemClick(v, getAdapterPosition());
    }
  }
}
