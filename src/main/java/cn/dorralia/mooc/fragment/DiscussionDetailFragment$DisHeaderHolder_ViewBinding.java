/*
 * Binds the header holder's six views from the inflated header layout and sends debounced clicks
 * on the like view to the holder's clickLike. The like view is also kept in its own field. unbind
 * reverses this only once: it nulls each holder field, then detaches the click listener.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class DiscussionDetailFragment$DisHeaderHolder_ViewBinding implements Unbinder {
  private DiscussionDetailFragment.DisHeaderHolder target;

  /**
   * Kept apart from the target's field so that unbind can still detach the listener after the
   * holder's field has been nulled.
   */
  private View tvDisThemeLikeView;

  @UiThread
  public DiscussionDetailFragment$DisHeaderHolder_ViewBinding(final DiscussionDetailFragment.DisHeaderHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvThemeDisHTitle = Utils.findRequiredViewAsType(source, R.id.tv_theme_dis_h_title, "field 'tvThemeDisHTitle'", TextView.class);
    target.tvThemeDisHContent = Utils.findRequiredViewAsType(source, R.id.tv_theme_dis_h_content, "field 'tvThemeDisHContent'", TextView.class);
    target.ivDisAvatar = Utils.findRequiredViewAsType(source, R.id.iv_dis_avatar, "field 'ivDisAvatar'", SimpleDraweeView.class);
    target.tvDisUserName = Utils.findRequiredViewAsType(source, R.id.tv_dis_user_name, "field 'tvDisUserName'", TextView.class);
    target.tvDisReleaseTime = Utils.findRequiredViewAsType(source, R.id.tv_dis_release_time, "field 'tvDisReleaseTime'", TextView.class);
    // Fetched as a plain View first so the same reference serves the typed field cast, the kept
    // field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_dis_theme_like, "field 'tvDisThemeLike' and method 'clickLike'");
    target.tvDisThemeLike = Utils.castView(view, R.id.tv_dis_theme_like, "field 'tvDisThemeLike'", TextView.class);
    tvDisThemeLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLike(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscussionDetailFragment.DisHeaderHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvThemeDisHTitle = null;
    target.tvThemeDisHContent = null;
    target.ivDisAvatar = null;
    target.tvDisUserName = null;
    target.tvDisReleaseTime = null;
    target.tvDisThemeLike = null;

    // Clearing the listener drops the anonymous listener's hold on the holder, so taps no longer
    // reach clickLike.
    tvDisThemeLikeView.setOnClickListener(null);
    tvDisThemeLikeView = null;
  }
}
