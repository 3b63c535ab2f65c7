/*
 * Shows chosen photos as square tiles loaded from local file paths, followed by one add tile at
 * the end. A click on the add tile goes to the listener given to setAddOnClickListener. The path
 * list is shared with the caller, and each tile's clear view removes its path from that list and
 * animates the removal. With no photos the adapter shows no rows at all, not even the add tile.
 */
package cn.dorralia.mooc.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.mooc.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
  /**
   * View type for a photo tile, used at every position before photoPaths.size().
   */
  static final int TYPE_PHOTO = 2;
  /**
   * View type for the add tile, which sits at index photoPaths.size().
   */
  static final int TYPE_ADD = 1;
  private View.OnClickListener mOnClickListener;
  private ArrayList<String> photoPaths = new ArrayList<>();

  public PhotoAdapter(ArrayList<String> paths) {
    this.photoPaths = paths;
  }

  @Override
  public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = null;
    switch (viewType) {
      case TYPE_ADD:
        v = inflater.inflate(R.layout.item_photo_add, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Reads the listener at click time, so setAddOnClickListener may be called after the
            // tiles exist.
            mOnClickListener.onClick(v);
          }
        });
        break;
      case TYPE_PHOTO:
        v = inflater.inflate(R.layout.item_photo_preview, parent, false);
        break;
    }
    DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
    // Makes each tile a square a little under a third of the screen width. For example, 1080 px /
    // 3.2 = 337.5, which is cast down to 337 px.
    int width = (int) (dm.widthPixels / 3.2);
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.width = width;
    lp.height = width;
    v.setLayoutParams(lp);
    return new PhotoViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final PhotoViewHolder holder, int position) {
    int viewType = getItemViewType(position);
    if (viewType == TYPE_PHOTO) {
      // Builds a file URI from the stored path and lets Fresco load it, playing animated images.
      Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
      DraweeController controller = Fresco.newDraweeControllerBuilder()
          .setUri(uri)
          .setAutoPlayAnimations(true)
          .build();
      holder.ivPhoto.setController(controller);
      holder.vClear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With one photo left, removing it drops the count from 2 rows to 0. So the add tile at
          // the next position is also announced as removed.
          if (photoPaths.size() == 1) {
            notifyItemRemoved(holder.getAdapterPosition() + 1);
          }
          // Uses the holder's position at click time rather than the bound position, so the right
          // path is removed even after earlier removals have shifted the tiles.
          photoPaths.remove(holder.getAdapterPosition());
          notifyItemRemoved(holder.getAdapterPosition());
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    int count = photoPaths.size();
    // An empty list gives 0 rows. Otherwise one extra row holds the add tile, so 3 paths give 4
    // rows.
    if (count > 0) {
      count += 1;
    }
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    return position == photoPaths.size() ? TYPE_ADD : TYPE_PHOTO;
  }

  public static class PhotoViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView ivPhoto;
    private View vClear;

    public PhotoViewHolder(View itemView) {
      super(itemView);
      ivPhoto = (SimpleDraweeView) itemView.findViewById(R.id.item_photo_preview_image);
      vClear = itemView.findViewById(R.id.item_photo_clear_view);
    }
  }

  public void setAddOnClickListener(View.OnClickListener listener) {
    this.mOnClickListener = listener;
  }
}
