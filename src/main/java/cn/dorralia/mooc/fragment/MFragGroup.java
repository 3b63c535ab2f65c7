/*
 * Shows the signed-in user's groups as a paged, pull-to-refresh list loaded from the group list
 * endpoint, and shows a local help web page with a login hook when nobody is signed in. The field
 * type holds the stored user type once the list adapter is built, and -1 otherwise. onResume,
 * onHiddenChanged and onActivityResult compare it with the stored prefs to decide whether to
 * rebuild the adapter, reload, or switch to the logged-out page. initAdapter creates the adapter
 * that loginFrag attaches, so it runs first.
 */
package cn.dorralia.mooc.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;
import cn.dorralia.mooc.widget.ProgressWebView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MFragGroup extends FragBaseRecy {

    /**
     * Request code passed to both creation screens and the login screen; a successful result with
     * this code makes onActivityResult rebuild and reload the list.
     */
    private static final int FLAG_REQ = 100;

    /**
     * Backing list shared with every adapter built here; loadData edits it through
     * adapter.getDatas() and then notifies.
     */
    private List<GroupModel> groupModels = new ArrayList<>();
    private CommonAdapter<GroupModel> adapter;

    private Toolbar mToolbar;
    private TextView rithMenu;
    /**
     * -1 means the logged-in list is not set up, or was torn down on logout; otherwise it is the
     * user type the current data was loaded for, and it is sent as the userType request parameter.
     */
    private int type = -1;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_title_recycle_list;
    }

    @Override
    public void onResume() {
        // Builds the list on return when it is not yet set up and the stored user type is nonzero,
        // for example after a login finished elsewhere; with type 0 nothing happens here.
        super.onResume();
        int currType = DorraliaPrefs.getPref().getUserType();
        if (type == -1 && currType != 0) {
            initAdapter();
            loginFrag();
        }
    }

    @Override
    public void initData() {
        // Builds the adapter only when logged in; setupGroup decides whether the list or the help
        // page is attached.
        if (DorraliaPrefs.getPref().hasLogin()){ initAdapter(); }
    }

    /**
     * Creates a fresh adapter over the shared groupModels, records the current user type and loads
     * page 1. The adapter is not attached here; loginFrag attaches it.
     */
    private void initAdapter(){
        adapter = new CommonAdapter<GroupModel>(getActivity(), R.layout.item_group, groupModels) {
            @Override
            protected void convert(ViewHolder holder, GroupModel model, int position) {
                SimpleDraweeView imageView = holder.getView(R.id.item_group_image);
                TextView textView = holder.getView(R.id.item_group_name);
                textView.setText(model.getGroupName());
                imageView.setImageURI(model.getgCoverUrl());
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position handed in is one past the data index, so position 1 opens the first
                // group; the group id travels to the detail screen under "flag_data".
                GroupModel model = adapter.getDatas().get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", model.getGroupId());
                JumpUtils.entryJunior(getActivity(), model.getGroupName(), FragGroupDetail.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        type = DorraliaPrefs.getPref().getUserType();
        page = 1;
        loadData(type);
    }

    /**
     * Posts userType, page and pageSize; page belongs to the base class, so callers set it before
     * calling. The reply is handled using whatever page holds when it arrives.
     */
    private void loadData(final int type){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userType", String.valueOf(type));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpUtils.execPostReq(this, "/group/getGroupList", params, new JsonCallback<LzyResponse<List<GroupModel>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<GroupModel>>> response) {
                // Page 1 replaces the data, as on a refresh or first load, and ends the
                // pull-refresh animation; an empty first page shows the empty-state message.
                if (page == 1) {
                    adapter.getDatas().clear();
                    adapter.getDatas().addAll(response.body().rows);
                    xRecyclerView.refreshComplete();
                    if (adapter.getDatas().size() == 0){
                        setEmptyView("您还没有加入相关群组呢");
                    }
                } else {
                    adapter.getDatas().addAll(response.body().rows);
                }

                // A short page means the server has nothing more; with pageSize 10 and 4 rows
                // returned, load-more ends, and no-more is flagged only once the total exceeds
                // maxItem. A full page re-enables load-more.
                if (response.body().rows.size() < pageSize){
                    xRecyclerView.loadMoreComplete();
                    if (adapter.getDatas().size() > maxItem) {
                        xRecyclerView.setNoMore(true);
                    }
                } else {
                    xRecyclerView.setNoMore(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<GroupModel>>> response) {
                super.onError(response);
                // A failed first page shows a retry view that reloads with the same type; a failed
                // later page keeps the loaded rows and arms the footer to retry. page is not
                // rolled back, so a retry asks for the same page that failed.
                if (page == 1) {
                    setErrorView("点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setLoadView("正在加载...");
                            loadData(type);
                        }
                    });
                    xRecyclerView.refreshComplete();
                } else {
                    footView.setFailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData(type);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setupView(View contentView) {
        // The toolbar is set up first, so rithMenu exists before loginFrag sets its visibility.
        super.setupView(contentView);
        setupTitleMenu(contentView);
        setupGroup();
    }

    /**
     * On Lollipop and up, the getDrawable overload that takes a theme is used; showBack uses the
     * single-argument call for older versions. Both make the navigation icon call onBackPressed on
     * the object from mwf.get().
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBack21(){
        Drawable drawable = getResources().getDrawable(R.mipmap.back, null);
        mToolbar.setNavigationIcon(drawable);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showBack(){
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        mToolbar.setNavigationIcon(drawable);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mwf.get().onBackPressed();
            }
        });
    }

    /**
     * The back arrow appears only when the arguments carry "type" equal to 2; missing arguments or
     * a missing key default to 0, which shows no arrow.
     */
    private void setupTitleMenu(View view){
        Bundle bundle = getArguments();
        int showBack = 0;
        if (null != bundle){
            showBack = bundle.getInt("type", 0);
        }
        mToolbar = view.findViewById(R.id.toolbar);
        if (showBack == 2){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showBack21();
            } else {
                showBack();
            }
        }

        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("群组");

        rithMenu = view.findViewById(R.id.title_right);
        // 设置分类图标
        ImageSpan imageSpan = new ImageSpan(getActivity(), R.mipmap.classifier);
        // The single space is the character the image span covers, so the text view shows only the
        // icon.
        SpannableString spannableString= new SpannableString(" ");
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rithMenu.setText(spannableString);
        rithMenu.setOnClickListener(new View.OnClickListener() {

            // Kept as a listener field so the menu item handlers, created before it is assigned,
            // can dismiss it; each click builds a new popup.
            private PopupWindow mPopupWindow;

            @Override
            public void onClick(View view) {
                View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.view_group_menu, null);
                View classStudy = menuView.findViewById(R.id.classStudy);
                View teachDiscuss = menuView.findViewById(R.id.teachDiscuss);

                classStudy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Values 1 and 2 under "flag_data" tell the two creation entries apart,
                        // matching their titles.
                        bundle.putInt("flag_data", 1);
                        JumpUtils.entryJunior(getActivity(), "创建班级学习群", FragStudyDiscuss.class, bundle, new int[]{FLAG_REQ});
                        mPopupWindow.dismiss();
                    }
                });

                teachDiscuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag_data", 2);
                        JumpUtils.entryJunior(getActivity(), "创建教学交流群", FragStudyDiscuss.class, bundle, new int[]{FLAG_REQ});
                        mPopupWindow.dismiss();
                    }
                });

                mPopupWindow = new PopupWindow(getActivity());
                // 设置显示内容
                mPopupWindow.setContentView(menuView);
                // A background drawable together with outside-touchable and focusable lets a tap
                // outside close the popup.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setWidth((int)getResources().getDimension(R.dimen.item_width_120));
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayMetrics metrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
                // Offsets are scaled against 480 dpi: at 480 dpi the popup sits 300 px left of the
                // anchor and 60 px below it; at 240 dpi f is 0.5, giving -150 and 30.
                float f = metrics.densityDpi / 480f;
                mPopupWindow.showAsDropDown(view, -(int)(300f * f), (int)(60 * f));
            }
        });

        // Here the menu is shown from the stored user type; loginFrag and onHiddenChanged later
        // set it from the field type instead.
        int curr = DorraliaPrefs.getPref().getUserType();
        if (curr == 1){
            rithMenu.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Picks between the paged list and the help page by login state alone.
     */
    private void setupGroup(){
        if (DorraliaPrefs.getPref().hasLogin()){
            loginFrag();
        }else {
            notLoginFrag();
        }
    }

    /**
     * Enables both refresh and load-more. Refresh resets to page 1 and load-more advances page
     * before loading; both send the type field as it is at the time of the gesture.
     */
    private void loginFrag(){
        if (type == 1) {
            rithMenu.setVisibility(View.VISIBLE);
        } else {
            rithMenu.setVisibility(View.INVISIBLE);
        }
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData(type);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadData(type);
            }
        });
    }

    private void notLoginFrag(){
        // The one blank string exists only so the adapter renders one row holding the web view;
        // refresh and paging are turned off for it.
        List<String> list = new ArrayList<>();
        list.add("");
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setAdapter(new CommonAdapter<String>(getActivity(), R.layout.fragment_helper, list) {

            @Override
            protected void convert(ViewHolder holder, String o, int position) {
                ProgressWebView webView = holder.getView(R.id.progress_web_view);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                webView.setLayoutParams(lp);
                webView.getSettings().setJavaScriptEnabled(true);
                // Registers the adapter itself as "android", so page script calling
                // android.login() reaches the login method below.
                webView.addJavascriptInterface(this, "android");
                webView.loadUrl("file:///android_asset/mygroup.html");
            }

            // Called from the page's script off the main thread, so it posts to the UI thread
            // before navigating; a detached fragment returns early.
            @JavascriptInterface
            public void login(){
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JumpUtils.entryJunior(getActivity(), " ", LoginFragment.class, new int[]{FLAG_REQ});
                    }
                });
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            OkLogger.e(getClass().getSimpleName() + "onHiddenChanged");
            if (DorraliaPrefs.getPref().hasLogin()){
                if (type == -1){
                    initAdapter();
                    loginFrag(); // 支持登录刷新
                } else {
                    // 用户类型变化时重新加载
                    int curr = DorraliaPrefs.getPref().getUserType();
                    if (type != curr){
                        type = curr;
                        page = 1;
                        loadData(type);
                    }
                    if (type == 1) {
                        rithMenu.setVisibility(View.VISIBLE);
                    } else {
                        rithMenu.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (type != -1){
                    type = -1;
                    notLoginFrag();
                    rithMenu.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FLAG_REQ){
                initAdapter();
                loginFrag(); // 支持登录刷新
            } else if (requestCode == FLAG_REQ) {
                loadData(1);
            }
        }
    }

}
