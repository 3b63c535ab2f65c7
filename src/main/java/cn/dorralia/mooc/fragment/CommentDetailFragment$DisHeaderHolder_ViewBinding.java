/*
 * Looks up the header holder's views inside a source view and stores them in the holder's fields,
 * failing if a required view is absent. It also gives the like view a debouncing click listener
 * that calls the holder's clickLike. unbind reverses this: it nulls every field, removes that
 * listener, and throws IllegalStateException on a second call. The like view is kept in its own
 * field so unbind can still reach it after the holder's fields are cleared.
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

public class CommentDetailFragment$DisHeaderHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which uses its null state to detect a repeated unbind.
   */
  private CommentDetailFragment.DisHeaderHolder target;

  /**
   * Reference to the like view, kept so unbind can detach its click listener.
   */
  private View view2131755743;

  @UiThread
  public CommentDetailFragment$DisHeaderHolder_ViewBinding(final CommentDetailFragment.DisHeaderHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvThemeDisHTitle = Utils.findRequiredViewAsType(source, R.id.tv_theme_dis_h_title, "field 'tvThemeDisHTitle'", TextView.class);
    target.tvThemeDisHContent = Utils.findRequiredViewAsType(source, R.id.tv_theme_dis_h_content, "field 'tvThemeDisHContent'", TextView.class);
    target.ivDisAvatar = Utils.findRequiredViewAsType(source, R.id.iv_dis_avatar, "field 'ivDisAvatar'", SimpleDraweeView.class);
    target.tvDisUserName = Utils.findRequiredViewAsType(source, R.id.tv_dis_user_name, "field 'tvDisUserName'", TextView.class);
    target.tvDisReleaseTime = Utils.findRequiredViewAsType(source, R.id.tv_dis_release_time, "field 'tvDisReleaseTime'", TextView.class);
    // Looked up once as a plain View, so the same instance is both cast into the field and given
    // the listener.
    view = Utils.findRequiredView(source, R.id.tv_dis_theme_like, "field 'tvDisThemeLike' and method 'clickLike'");
    target.tvDisThemeLike = Utils.castView(view, R.id.tv_dis_theme_like, "field 'tvDisThemeLike'", TextView.class);
    view2131755743 = view;
    // Debouncing listener, so closely repeated taps do not each reach clickLike.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLike(p0);
      }
    });
    target.tvDisCommentHeader = Utils.findRequiredViewAsType(source, R.id.tv_dis_comment_header, "field 'tvDisCommentHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDetailFragment.DisHeaderHolder target = this.target;
    // A second unbind fails fast here instead of acting on a holder that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvThemeDisHTitle = null;
    target.tvThemeDisHContent = null;
    target.ivDisAvatar = null;
    target.tvDisUserName = null;
    target.tvDisReleaseTime = null;
    target.tvDisThemeLike = null;
    target.tvDisCommentHeader = null;

    // Detaching the listener drops its reference to target, which the anonymous class captured.
    view2131755743.setOnClickListener(null);
    view2131755743 = null;
  }
}
