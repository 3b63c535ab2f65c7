/*
 * Lists photo paths as square thumbnails with a tick box and tracks which paths the user has
 * ticked, up to five. Ticks are stored by path in selectedPhotos, not on the views, so each bind
 * resets a recycled tick box and then restores it from that list. After each change the new count
 * goes to the listener set with setSelectedListener. getSelectedPhotos returns that same list.
 */
package cn.dorralia.mooc.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.PhotoPickerActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoPickerViewHolder> {
  private List<String> photoDirectories;
  // 保存选中的数据
  private ArrayList<String> selectedPhotos = new ArrayList<>();
  /**
   * Receives the number of ticked photos after each change. It must be set before the first tick
   * is toggled.
   */
  private PhotoPickerActivity.OnSelectedListener selectedListener;

  public PhotoPickerAdapter(List<String> list) {
    this.photoDirectories = list;
  }

  @Override
  public PhotoPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
    DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
    // Fits three tiles across the screen; for example, 1080 px gives 360 px squares.
    int width = (int) dm.widthPixels / 3;
    ViewGroup.LayoutParams lp = v.getLayoutParams();
    lp.width = width;
    lp.height = width;
    v.setLayoutParams(lp);
    return new PhotoPickerViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final PhotoPickerViewHolder holder, final int position) {
    Uri uri = Uri.fromFile(new File(photoDirectories.get(position)));
    if (uri != null) {
      holder.setImageUri(uri);
    }
    holder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Once five paths are held, a new tick is refused with a toast. Unticking is always
        // allowed, because a selected box skips this branch.
        if (!holder.checkBox.isSelected() && selectedPhotos.size() >= 5) {
          Toast.makeText(v.getContext(), v.getContext().getString(R.string.photo_picker_selected_max_prompt, 5), Toast
              .LENGTH_SHORT).show();
        } else {
          if (holder.checkBox.isSelected()) {
            holder.checkBox.setSelected(false);
            // Removes by path value, so the matching entry goes whatever order the photos were
            // ticked in.
            selectedPhotos.remove(photoDirectories.get(position));
          } else {
            holder.checkBox.setSelected(true);
            selectedPhotos.add(photoDirectories.get(position));
          }
          selectedListener.onSelected(selectedPhotos.size());
        }
      }
    });
    // Cleared first because the holder may come from a ticked row, then ticked again only if this
    // row's path is in selectedPhotos.
    holder.checkBox.setSelected(false);
    for (int i = 0; i < selectedPhotos.size(); i++) {
      if (photoDirectories.get(position).equals(selectedPhotos.get(i))) {
        holder.checkBox.setSelected(true);
      }
    }
  }

  @Override
  public int getItemCount() {
    int count = photoDirectories.size();
    return count;
  }

  public void setShowCamera(boolean b) {

  }

  public static final class PhotoPickerViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView imageView;
    View checkBox;

    public PhotoPickerViewHolder(View itemView) {
      super(itemView);
      imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_photo_picker_image);
      checkBox = itemView.findViewById(R.id.item_photo_picker_select);
      checkBox.setSelected(false);
    }

    public void setImageUri(@NonNull Uri uri) {
      // Asks Fresco to decode at 100 by 100, so thumbnails of large files are loaded at a reduced
      // size.
      ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions
          (100, 100)).build();
      DraweeController controller = Fresco.newDraweeControllerBuilder()
          .setImageRequest(imageRequest)
          .setAutoPlayAnimations(true)
          .build();
      imageView.setController(controller);
    }

    /**
     * Passing true hides the tick box; passing false shows it.
     */
    public void hideSelect(boolean state) {
      checkBox.setVisibility(state ? View.GONE : View.VISIBLE);
    }
  }

  // 获取当前选择的图片集合
  public ArrayList<String> getSelectedPhotos() {
    // Returns the adapter's own list, so the caller sees later ticks, and changes the caller makes
    // affect the adapter.
    return selectedPhotos;
  }

  public void setSelectedListener(PhotoPickerActivity.OnSelectedListener selectedListener) {
    this.selectedListener = selectedListener;
  }
}
