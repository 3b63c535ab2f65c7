/*
 * Supplies the banner row of a multi-type list: loadData fetches banner entries with a GET
 * request, and the view holder hosts a ConvenientBanner that pages through them. bannerLists is
 * the one list shared by the fetch callback and the pager, so a fetch refills it in place and then
 * asks the pager to redraw. Building the holder also starts auto-paging, and attach and detach
 * restart and stop paging while pairing Umeng page start and end events. Tapping a page opens a
 * web preview when its URL is a web address.
 */
package cn.dorralia.mooc.delagates;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.model.BannerModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BannerDelatateItem extends AdapterDelegate<IMultiItem> {
    /**
     * Null until onCreateViewHolder runs; the fetch callback and the attach and detach hooks check
     * for that before using it.
     */
    private ConvenientBanner convenientBanner;
    /**
     * Handed by reference to setPages, so it is cleared and refilled rather than replaced, letting
     * the pager see new data.
     */
    private List<BannerModel> bannerLists = new ArrayList<>();
    /**
     * Empty model handed to the callback on success; isForViewType matches it as this row.
     */
    private BannerModel bannerModel = new BannerModel();

    public BannerDelatateItem(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void loadData(final IDataCallback callback) {
        // No query parameters are sent; the map stays empty.
        Map<String, String> params = new LinkedHashMap<>();
        HttpUtils.execGetReq(mFrag, "/course/getBanner", params, new
                JsonCallback<LzyResponse<List<BannerModel>>>(mFrag, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<BannerModel>>> response) {
                        // The callback is told before the rows are checked, so it fires on every
                        // success, even when no banners come back.
                        if (callback != null) {
                            callback.onItemClick(bannerModel);
                        }
                        // A null or empty rows list leaves the previous banners in place instead
                        // of clearing them.
                        if (response.body().rows != null) {
                            if (response.body().rows.size() > 0) {
                                if (bannerLists.size() != 0) {
                                    bannerLists.clear();
                                }
                                bannerLists.addAll(response.body().rows);
                                // If the view is not built yet, setPages later receives the
                                // already filled list.
                                if (convenientBanner != null) {
                                    convenientBanner.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<BannerModel>>> response) {
                        super.onError(response);
                        if (callback != null) {
                            // On failure the callback still fires, but with a String value in
                            // place of the placeholder model.
                            callback.onItemClick("BannerModel");
                        }
                    }
                });
    }

    @Override
    protected boolean isForViewType(@NonNull IMultiItem items, int position) {
        // Matches any BannerModel, including the placeholder passed out by loadData.
        return items instanceof BannerModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.createViewHolder(mFrag.getActivity(), parent, R.layout
                .fragment_banner);
        setupPager(viewHolder);
        return viewHolder;
    }

    private void setupPager(ViewHolder viewHolder) {
        convenientBanner = (ConvenientBanner) viewHolder.getView(R.id.convenientBanner);
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, bannerLists).setPageIndicator(new int[]{R.drawable.ic_page_indicator,
                R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes bannerLists directly, the same list the pager displays.
                        BannerModel bannerModel = bannerLists.get(position);
                        if (bannerModel != null) {
                            String url = bannerModel.getUrl();
                            // An empty URL shows an error toast; a non-empty URL that fails the
                            // web address pattern is ignored without feedback.
                            if (!StringHelper.isEmpty(url)) {
                                if (Patterns.WEB_URL.matcher(url).matches()) {
                                    Context context = convenientBanner.getContext();
                                    Bundle bundle = new Bundle();
                                    // The URL is passed under the flag_data key, with the banner
                                    // name passed alongside it.
                                    bundle.putString("flag_data", url);
                                    JumpUtils.entryJunior(context, bannerModel.getBannerName(),
                                            PreviewWebViewFragment.class, bundle);
                                }
                            } else {
                                Toastor.showToast("数据错误！");
                            }
                        }
                    }
                });
        // Paging starts as soon as the holder is built, every 3000 ms, without waiting for the
        // attach callback.
        convenientBanner.startTurning(3000);
    }

    /**
     * 加载进来时
     */
    @Override
    public void onViewAttachedToWindow() {
        if (convenientBanner != null) {
            //开启自动翻页
            convenientBanner.startTurning(3000);
        }
        // Paired with onPageEnd in onViewDetachedFromWindow under the same page name.
        MobclickAgent.onPageStart("BannerFragment");
    }

    /**
     * 移除时
     */
    @Override
    public void onViewDetachedFromWindow() {
        if (convenientBanner != null) {
            //停止翻页
            convenientBanner.stopTurning();
        }
        MobclickAgent.onPageEnd("BannerFragment");
    }

    /**
     * 网络加载图片
     */
    static class NetworkImageHolderView implements Holder<BannerModel> {
        /**
         * Set in createView and read in UpdateUI, so createView must run first on each holder
         * instance.
         */
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            //自行设定布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_img, null);
            // Because inflate is given no parent, layout params from the XML root are not applied.
            imageView = (SimpleDraweeView) view.findViewById(R.id.banner_img_draw);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerModel data) {
            //设定图片
            imageView.setImageURI(data.getImageUrl());
        }
    }
}
