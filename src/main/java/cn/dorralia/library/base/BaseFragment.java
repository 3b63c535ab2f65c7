/*
 * Fragment base that first shows a loading layout with a progress bar and a reset button, then
 * swaps in real content. onViewCreated wires the button to onReset and also calls onReset once
 * immediately, so a subclass starts loading there. It later calls onViewFinish with content from
 * getContentView, or onNetworkError to offer the reset button again.
 */
package cn.dorralia.library.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    private View mRootView;

    private View mProgressBar;
    private View mButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated on every call, also on restore, where a fresh instance has no root view yet.
        mRootView = inflater.inflate(R.layout.fragment_loading, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are looked up in the inflated fragment_loading layout; the reset button must
        // be present there, because its listener is set without a null check.
        if (mRootView != null) {
            mProgressBar = view.findViewById(R.id.loading_progress_bar);

            mButton = view.findViewById(R.id.loading_reset_button);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReset();
                }
            });
            onReset();
        }
    }

    protected void onViewFinish() {
        hideProgressBar();

        View contentView = getContentView();
        // With no content view, the loading layout stays in place with only the progress bar
        // hidden; for the swap, mRootView must be a ViewGroup.
        if (contentView != null) {
            ((ViewGroup) mRootView).removeAllViews();
            ((ViewGroup) mRootView).addView(contentView);
        }
    }

    protected void onReset() {
    }

    protected void onNetworkError() {
        hideProgressBar();
        showResetButton();
    }

    protected View getContentView() {
        return null;
    }

    protected View getRootView() {
        return mRootView;
    }

    private void showResetButton() {
        if (mButton != null) {
            mButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
