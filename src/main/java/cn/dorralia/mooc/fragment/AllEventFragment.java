/*
 * Shows a paged, searchable list of events fetched from "/active/getActiveList" and lets the user
 * sign up for, follow or unfollow an event from its row. setupView wires a search box,
 * pull-to-refresh, load-more and a toolbar popup that switches the event category, and each of
 * these resets or advances the inherited page counter before calling initData. initData fills the
 * shared list and refreshes the adapter. A tap elsewhere on a row opens the detail page for a
 * result. onActivityResult then copies any sign-up or follow change back into that row.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.EventListModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllEventFragment extends FragBaseRecy {

    /**
     * Built in initView on top of list, so initData changes rows by editing list and then
     * notifying this adapter.
     */
    private CommonAdapter<EventListModel> adapter;
    private TextView title;
    private List<EventListModel> list = new ArrayList<>();
    /**
     * Category sent as the "operationType" request parameter: "1" all events, "4" expert events,
     * "5" other events. setCurrentTitle shows the all-events title for any other value.
     */
    private String operationType = "1";
    /**
     * Search keyword, changed only by the search box callback. While empty, no "activeTitle"
     * parameter is sent, so the list is unfiltered.
     */
    private String activeTitle = "";
    /**
     * Passed to the detail page and checked in onActivityResult so that only results from that
     * page update a row.
     */
    private final int REQUEST_CODE = 100;

    /**
     * initView must run before setAdapter, and setupTitle before anything else, because they
     * create the adapter and the title view that later steps use.
     */
    @Override
    public void setupView(View view) {
        super.setupView(view);
        setupTitle();
        initView();
        EditSearchView searchView = (EditSearchView) view.findViewById(R.id.edit_search);
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String str) {
                // A new search starts from page 1 so the results replace the list. Tag 0 makes an
                // empty result show the search-specific empty view.
                page = 1;
                activeTitle = str;
                foldKeyboard();
                initData(false, 0);
            }
        });
        initData(false, 1);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes initData clear list before adding rows. Any other page appends.
                page = 1;
                initData(false, 1);
            }

            @Override
            public void onLoadMore() {
                // The counter moves forward before the request. A failed later page leaves it
                // there, and the footer retry asks for the same page again.
                page++;
                initData(false, 1);
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions arrive one ahead of the data index, so position 1 is the first event.
                EventListModel item = adapter.getDatas().get(position - 1);
                // Sign-up is sent only while signActId is 0. Follow and unfollow are chosen by
                // collectActId 0 or 1, and other values do nothing.
                if (view.getId() == R.id.btSignUp) {
                    if (item.getSignActId() == 0) signIn(item);
                } else if (view.getId() == R.id.ivAttention) {
                    if (item.getCollectActId() == 0) {
                        collectionActivity(item);
                    } else if (item.getCollectActId() == 1) {
                        cancelActivity(item);
                    }
                } else {
                    // The row position travels with the bundle so the detail page can return it
                    // and onActivityResult can find the same row.
                    Bundle bundle = new Bundle();
                    bundle.putString("activeType", item.getActiveType());
                    bundle.putInt("activeId", item.getActiveId());
                    bundle.putInt("collectActId", item.getCollectActId());
                    bundle.putInt("signActId", item.getSignActId());
                    bundle.putInt("position", position);
                    JumpUtils.entryJunior(getActivity(), "活动专题", EventDetailFragment.class, bundle, new int[]{REQUEST_CODE});
                }
            }

            // Returning false leaves long presses unconsumed.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void setupTitle() {
        // title must be assigned before setCurrentTitle runs, because that method writes into it.
        title = (TextView) toolbar.getView().findViewById(R.id.toolbar_title);
        View parent = toolbar.getView();
        setCurrentTitle(operationType);
        final TextView right = (TextView) toolbar.getView().findViewById(R.id.title_right);
        right.setVisibility(View.VISIBLE);
        // Posted so the hit rectangle is read after layout. The area grows by 200 px to the left
        // and 30 px on the other sides. For example, a hit rect of 1000,10,1048,58 becomes
        // 800,-20,1078,88, and the parent's touch delegate forwards touches in that area to the
        // button.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                TextView delegate = right;
                delegate.getHitRect(rect);
                rect.left -= 200;
                rect.top -= 30;
                rect.bottom += 30;
                rect.right += 30;
                TouchDelegate touchDelegate = new TouchDelegate(rect, right);
                if (View.class.isInstance(delegate.getParent())) {
                    ((View) delegate.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
        // The text is a single space whose only character is covered by the image span, so the
        // button shows just the icon.
        ImageSpan imgSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        SpannableString spanString = new SpannableString(" ");
        spanString.setSpan(imgSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        right.setText(spanString);
        right.setOnClickListener(new View.OnClickListener() {
            // Replaced with a new popup on every click. The menu handlers dismiss whichever popup
            // is current.
            private PopupWindow mPopupWindow;

            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.event_classify, null);
                mPopupWindow = new PopupWindow(getActivity());
                mPopupWindow.setContentView(view);
                showRightView(view);
                // The background drawable, outside-touchable and focusable settings together let
                // the popup close on a touch outside it.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setWidth((int) getResources().getDimension(R.dimen.item_width_120));
                mPopupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Offsets are given in pixels for a 480 dpi screen and scaled by density. At 320
                // dpi the scale is about 0.667, so the popup is shifted 200 px left and 40 px down
                // from the anchor.
                float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 480.0f;
                mPopupWindow.showAsDropDown(v, -(int) (300 * scale), (int) (60 * scale));
            }

            private void showRightView(View view) {
                final TextView tvAllEvent = (TextView) view.findViewById(R.id.allEvent);
                final TextView tvExpertEvent = (TextView) view.findViewById(R.id.expertEvent);
                final TextView tvOtherEvent = (TextView) view.findViewById(R.id.otherEvent);
                View viewTwo;
                // Hides the entry for the category already shown, plus one divider. Category "1"
                // hides the all entry and view1, "4" hides expert and view2, and anything else,
                // including "5", hides other and view2.
                if ("1".equals(operationType)) {
                    tvAllEvent.setVisibility(View.GONE);
                    View viewOne = (View) view.findViewById(R.id.view1);
                    viewOne.setVisibility(View.GONE);
                } else if ("4".equals(operationType)) {
                    viewTwo = (View) view.findViewById(R.id.view2);
                    tvExpertEvent.setVisibility(View.GONE);
                    viewTwo.setVisibility(View.GONE);
                } else {
                    viewTwo = (View) view.findViewById(R.id.view2);
                    tvOtherEvent.setVisibility(View.GONE);
                    viewTwo.setVisibility(View.GONE);
                }
                tvAllEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each menu entry sets its category, restarts at page 1, updates the
                        // title, reloads with the plain empty view and closes the popup.
                        operationType = "1";
                        page = 1;
                        setCurrentTitle(operationType);
                        initData(false, 1);
                        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
                    }
                });
                tvExpertEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationType = "4";
                        page = 1;
                        setCurrentTitle(operationType);
                        initData(false, 1);
                        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
                    }
                });
                tvOtherEvent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operationType = "5";
                        page = 1;
                        setCurrentTitle(operationType);
                        initData(false, 1);
                        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
                    }
                });
            }
        });
    }

    private void setCurrentTitle(String operationType) {
        if ("4".equals(operationType)) {
            title.setText(R.string.expert_event);
        } else if ("5".equals(operationType)) {
            title.setText(R.string.other_event);
        } else {
            title.setText(R.string.all_event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 511 with data is handled. Both state extras default to 2, which counts
        // as "not reported", and a missing position defaults to -1, which skips the update.
        if (requestCode == REQUEST_CODE && resultCode == 511 && data != null) {
            int mSignActId1 = data.getIntExtra("mSignActId1", 2);
            int mCollectActId1 = data.getIntExtra("mCollectActId1", 2);
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                EventListModel eventListModel = adapter.getDatas().get(position - 1);
                // A reported value is copied only when it is not 2 and differs from the row. For
                // example, a returned sign value of 1 on a row holding 0 sets it to 1, and convert
                // then shows the disabled signed-up text.
                if (mSignActId1 != eventListModel.getSignActId() && mSignActId1 != 2) {
                    eventListModel.setSignActId(mSignActId1);
                }
                if (mCollectActId1 != eventListModel.getCollectActId() && mCollectActId1 != 2) {
                    eventListModel.setCollectActId(mCollectActId1);
                }
                // Writes the same row back at its data index, then redraws the list so the changed
                // state shows.
                adapter.getDatas().set(position - 1, eventListModel);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<EventListModel>(getActivity(), R.layout.all_event_item, list) {
            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                int[] vId = new int[]{
                        R.id.btSignUp, R.id.ivAttention
                };
                for (final int viewId : vId) {
                    viewHolder.getView(viewId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                // The position is read at click time rather than at bind time, and
                                // onItemClick reduces it by one.
                                int position = viewHolder.getAdapterPosition();
                                mOnItemClickListener.onItemClick(v, viewHolder, position);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder holder, EventListModel mEventListModel, int position) {
                SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) holder.getView(R.id.picture);
                // An empty picture address clears the image, so a recycled row does not keep the
                // previous event's picture.
                if (!StringHelper.isEmpty(mEventListModel.getActPic()))  {
                    Uri uri = Uri.parse(mEventListModel.getActPic());  // 设置图片路径
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).
                            setAutoPlayAnimations(true).build();
                    mSimpleDraweeView.setController(controller);
                } else {
                    mSimpleDraweeView.setImageURI((Uri) null);
                }

                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                tvTitle.setText(mEventListModel.getActiveTitle());

                TextView tvTimeType = (TextView) holder.getView(R.id.tvTimeType);
                tvTimeType.setText(getResources().getText(R.string.sign_up_time));

                TextView tvTimeRange = (TextView) holder.getView(R.id.tvTimeRange);
                // Both times must be longer than 10 characters. The first 10 characters of each
                // are joined with "-"; otherwise the range is left blank.
                if (mEventListModel.getActStartTime().length() > 10 && mEventListModel.getActEndTime().length() > 10) {
                    tvTimeRange.setText(mEventListModel.getActStartTime().substring(0, 10) + "-" + mEventListModel.getActEndTime().substring(0, 10));
                } else {
                    tvTimeRange.setText("");
                }

                ImageView ivAttention = (ImageView) holder.getView(R.id.ivAttention);
                TextView tvAttention = (TextView) holder.getView(R.id.tvAttention);
                tvAttention.setText(getResources().getText(R.string.attention));
                // collectActId 0 shows the empty star and 1 the selected star.
                if (mEventListModel.getCollectActId() == 0) {
                    ivAttention.setImageResource(R.mipmap.start);
                } else if (mEventListModel.getCollectActId() == 1) {
                    ivAttention.setImageResource(R.mipmap.selected_start);
                }
                TextView btSignUp = (TextView) holder.getView(R.id.btSignUp);
                // signActId 1 shows signed up and 0 shows an enabled sign-up button. Any other
                // value shows the ended text and disables the button.
                if (mEventListModel.getSignActId() == 1) {
                    btSignUp.setText(getResources().getText(R.string.already_sign_up));
                    btSignUp.setEnabled(false);
                } else if (mEventListModel.getSignActId() == 0) {
                    btSignUp.setText(getResources().getText(R.string.sign_up));
                    btSignUp.setEnabled(true);
                } else {
                    btSignUp.setText(getResources().getText(R.string.already_over));
                    btSignUp.setEnabled(false);
                }
            }
        };
    }

    /**
     * isShow is passed to JsonCallback. tag picks the empty view used when the first page comes
     * back empty: 1 gives the plain one, any other value the search icon.
     */
    private void initData(boolean isShow, final int tag) {
        Map<String, String> params = new HashMap<>(4);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("operationType", operationType);
        if (!StringHelper.isEmpty(activeTitle)) {
            params.put("activeTitle", activeTitle);
        }
        HttpUtils.execPostReq(this, "/active/getActiveList", params, new JsonCallback<LzyResponse<List<EventListModel>>>(this, isShow) {
            @Override
            public void onSuccess(Response<LzyResponse<List<EventListModel>>> response) {
                // The first page replaces the list and ends the pull-to-refresh animation. An
                // empty first page leaves the list cleared and shows the empty view.
                if (page == 1) {
                    list.clear();
                    xRecyclerView.refreshComplete();
                    if (response.body().rows.size() == 0) {
                        if (tag == 1)
                            setEmptyView(getString(R.string.no_related_content));
                        else
                            setEmptyView(getString(R.string.no_related_content), R.mipmap.icon_comm_empty_search);
                    }
                }
                // Called on every success so a pending load-more spinner stops, whichever page was
                // loaded.
                xRecyclerView.loadMoreComplete();
                if (response.body().rows.size() > 0) {
                    list.addAll(response.body().rows);
                }
                // A page shorter than pageSize is treated as the last page. After a short first
                // page the "no more" footer is set only when more than 4 items are loaded, so a
                // short list shows no footer; a short later page always sets it.
                if (response.body().rows.size() < pageSize) {
                    if (adapter.getDatas().size() > 4 || page > 1) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<EventListModel>>> response) {
                super.onError(response);
                // A failed first page replaces the list area with a tap-to-reload view. A failed
                // later page puts the retry on the footer. Both retries reload the current page
                // with tag 1.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData(false, 1);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that each visible period of this screen is recorded
        // as one page view.
        MobclickAgent.onPageStart("AllEventFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllEventFragment"); // 保证 onPageEnd 在 onPause 之前调用
    }

    /**
     * 关注
     */
    private void collectionActivity(final EventListModel item){
        // Type "1" on "/active/collectActive" follows the event. Only a successful reply changes
        // the row, and the list is redrawn without reloading it from the server.
        String activeId = String.valueOf(item.getActiveId());
        Map<String, String> map = new HashMap<>(2);
        map.put("activeId", activeId);
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/active/collectActive", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCollectActId(1);
                adapter.notifyDataSetChanged();
                Toastor.showToast("关注成功！");
            }
        });
    }

    /**
     * 报名
     */
    private void signIn(final EventListModel item){
        // Posts the sign-up to "/active/enterActive". On success the row's signActId becomes 1, so
        // convert disables the button.
        String activeId = String.valueOf(item.getActiveId());
        Map<String, String> map = new HashMap<>(2);
        map.put("activeId", activeId);
        map.put("type", "1");
        HttpUtils.execPostReq(this, "/active/enterActive", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setSignActId(1);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "报名成功！", Toast.LENGTH_LONG).show();;
            }
        });
    }

    /**
     * 取消关注
     */
    private void cancelActivity(final EventListModel item){
        // Uses the same endpoint as following, but type "2" unfollows. Success resets collectActId
        // to 0, which shows the empty star again.
        String activeId = String.valueOf(item.getActiveId());
        Map<String, String> map = new HashMap<>(2);
        map.put("activeId", activeId);
        map.put("type", "2");
        HttpUtils.execPostReq(this, "/active/collectActive", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                item.setCollectActId(0);
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "取消关注成功！", Toast.LENGTH_LONG).show();;
            }
        });
    }
}
