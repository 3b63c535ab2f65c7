/*
 * Shows the account tab: a header with either a sign-in prompt or the user's name and avatar, plus
 * entry rows that open sub-screens through JumpUtils, most of them behind a login check.
 * signUpdateUI runs when the view is created, on resume and when the fragment is unhidden. When
 * logged in, it first shows the cached login model, then posts /user/get_user_info and redraws the
 * header from the reply, falling back to the cached model on error. A new avatar URL starts a
 * Fresco load; once the final image is set, a delayed task rebuilds a bitmap from Fresco's disk
 * cache and posts a blur task that sets it as the header background and turns the header text
 * white. Pending posted tasks are removed in onDestroyView, and requests tagged with this fragment
 * are cancelled on stop or when hidden.
 */
package cn.dorralia.mooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.FeedbackActivity;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.UserInfoModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.RenderScriptHelper;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 我的帐号 fragment
 */
public class AccountFragment extends BaseFragment {
    private TextView mAccountIdView;
    private View mSignView;
    private RelativeLayout mTopLayout;
    private SimpleDraweeView mAccountImageView;
    /**
     * The last loaded avatar URL. It is reset to a value that differs from a real URL when the view
     * is created and on logout, so that the next non-empty photo gets loaded.
     */
    private static String photoUrl = "defUrl";
    /**
     * Holds only the most recently posted blur task, which is the one onDestroyView can remove.
     */
    private BlurImageThread blurImageThread;
    /**
     * Delayed task posted on the avatar view after Fresco sets the final image; kept as a field so
     * onDestroyView can remove it from that view's queue.
     */
    private Runnable avatarLoadTask;
    private ImageView mImageViewMessage;
    private TextView mTextViewTitle;
    private LinearLayout account_event;
    /**
     * Divider that is shown and hidden together with account_event according to the stored
     * buyState.
     */
    private View lineActive;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout on every creation, including when restoring from saved state.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    /**
     * Wires a click listener for each entry row and binds the header views, then resets photoUrl
     * before signUpdateUI so the avatar loads into this freshly inflated view even if its URL is
     * unchanged.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // About and help open without any login check, unlike settings, collections, activities,
        // account and messages.
        view.findViewById(R.id.account_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.entryJunior(getContext(), "关于我们", AboutFragment.class);
            }
        });

        view.findViewById(R.id.account_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), FeedbackActivity.class));
            }
        });

        view.findViewById(R.id.account_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.entryJunior(getContext(), "帮助", HelperFragment.class);
            }
        });

        view.findViewById(R.id.account_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DorraliaPrefs.getPref().hasLogin(AccountFragment.this.getActivity())) {
                    JumpUtils.entryJunior(getActivity(), "设置", SettingFragment.class,
                            new int[]{106});
                }
            }
        });

        view.findViewById(R.id.account_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DorraliaPrefs.getPref().hasLogin(AccountFragment.this.getActivity(), 100)) {
                    // FragCommTabsPager is reused for every two-tab screen here: flag_data holds
                    // the two tab titles, frag_left and frag_right the fragment classes shown
                    // under them.
                    Bundle bundle = new Bundle();
                    String[] temp = new String[]{"课程收藏", "资源收藏"};
                    bundle.putStringArray("flag_data", temp);
                    bundle.putSerializable("frag_left", CourseCollectionFragment.class);
                    bundle.putSerializable("frag_right", ResourcesCollectionFragment.class);
                    JumpUtils.entryJunior(v.getContext(), "我的收藏", FragCommTabsPager.class, bundle);
                }
            }
        });
        // Kept as fields because signUpdateUI toggles the visibility of both on every refresh.
        account_event = (LinearLayout) view.findViewById(R.id.account_event);
        lineActive = view.findViewById(R.id.lineActive);
        account_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DorraliaPrefs.getPref().hasLogin(AccountFragment.this.getActivity(), 100)) {
                    Bundle bundle = new Bundle();
                    String[] temp = new String[]{"我参与的活动", "我关注的活动"};
                    bundle.putStringArray("flag_data", temp);
                    bundle.putSerializable("frag_left", OursParticipationEventFragment.class);
                    bundle.putSerializable("frag_right", OursAttentionEventFragment.class);
                    JumpUtils.entryJunior(v.getContext(), "我的活动", FragCommTabsPager.class, bundle);
                }
            }
        });

        setAccountListener(view);
        mAccountImageView = (SimpleDraweeView) view.findViewById(R.id.account_ic_account);
        mSignView = view.findViewById(R.id.account_sign);
        mAccountIdView = (TextView) view.findViewById(R.id.account_no_account_prompt);
        mTopLayout = (RelativeLayout) view.findViewById(R.id.account_top_layout);

        mSignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.entryJunior(getActivity(), " ", LoginFragment.class,
                        new int[]{100});
            }
        });
        // The message icon and title are looked up inside the top layout; setNotLogin and
        // setStatusColor recolor them there.
        mImageViewMessage = (ImageView) mTopLayout.findViewById(R.id.account_toolbar_message);
        mImageViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DorraliaPrefs.getPref().hasLogin(getActivity())) {
                    Bundle bundle = new Bundle();
                    String[] temp = new String[]{"消息", "公告"};
                    bundle.putStringArray("flag_data", temp);
                    bundle.putSerializable("frag_left", MessageFragment.class);
                    bundle.putSerializable("frag_right", NoticeFragment.class);
                    JumpUtils.entryJunior(getActivity(), "消息公告", FragCommTabsPager.class, bundle);
                }
            }
        });
        mTextViewTitle = (TextView) mTopLayout.findViewById(R.id.account_toolbar_title);
        // Must come before signUpdateUI, since photoUrl is static and would otherwise still hold
        // the previous view's URL, and setNickHeader would then skip loading the avatar.
        photoUrl = "defUrl";
        signUpdateUI();
    }


    /**
     * Refreshes the header on every resume, so a login or logout made on another screen shows up
     * here; the page-start call pairs with onPageEnd in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        signUpdateUI();
        MobclickAgent.onPageStart("AccountFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountFragment");
    }

    /**
     * Removes the pending avatar task and the most recent blur task from the views they were
     * posted on before the view hierarchy is released.
     */
    @Override
    public void onDestroyView() {
        if (avatarLoadTask != null) {
            mAccountImageView.removeCallbacks(avatarLoadTask);
        }
        if (blurImageThread != null) {
            mTopLayout.removeCallbacks(blurImageThread);
        }
        super.onDestroyView();
    }

    private void setAccountListener(View view) {
        view.findViewById(R.id.account_my_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DorraliaPrefs.getPref().hasLogin(AccountFragment.this.getActivity(), 100)) {
                    Bundle bundle = new Bundle();
                    String[] temp = new String[]{"个人资料", "账号安全"};
                    bundle.putStringArray("flag_data", temp);

                    bundle.putSerializable("frag_left", FragMyAccount.class);
                    bundle.putSerializable("frag_right", FragAccountSafety.class);
                    JumpUtils.entryJunior(AccountFragment.this.getActivity(), "我的账号", FragCommTabsPager.class,
                            bundle, new int[]{100});
                }
            }
        });
    }

    /**
     * Fills the header from the cached login model at once, then asks the server for fresh user
     * info. The name label prefers the Chinese name and falls back to the nickname; for example,
     * an empty Chinese name and nickname "Tom" give 姓名：Tom.
     */
    private void signUpdateUI() {
        if (DorraliaPrefs.getPref().hasLogin()) {
            LoginModule loginModule = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
            boolean hasChineseName = !StringHelper.isEmpty(loginModule.getChineseName());
            String nickName = String.format("姓名：%s", hasChineseName ? loginModule.getChineseName() : loginModule.getNickName());
            setNickHeader(nickName, loginModule.getHeadImgUrl());

            // 请求用户信息
            HttpUtils.execPostReq(this, "/user/get_user_info", new HashMap<>(), new JsonCallback<LzyResponse<UserInfoModel>>(this, false) {
                // Redraws the header from the server's user info with the same
                // Chinese-name-then-nickname rule as the cached pass; setNickHeader reloads the
                // avatar only if this URL differs from the one already loaded.
                @Override
                public void onSuccess(Response<LzyResponse<UserInfoModel>> response) {
                    UserInfoModel loginModule = response.body().rows;
                    boolean hasChineseName = !StringHelper.isEmpty(loginModule.getChineseName());
                    String nickName = String.format("姓名：%s", hasChineseName ? loginModule.getChineseName() : loginModule.getNickName());
                    setNickHeader(nickName, loginModule.getHeadImgUrl());
                }

                // Falls back to the cached login model, but with a different rule: nickname first,
                // else user name. So the label can differ from the one shown before the request.
                @Override
                public void onError(Response<LzyResponse<UserInfoModel>> response) {
                    super.onError(response);
                    LoginModule loginModule = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                    boolean hasNickName = !StringHelper.isEmpty(loginModule.getNickName());
                    String nickName = String.format("姓名：%s", hasNickName ? loginModule.getNickName() : loginModule.getUserName());
                    setNickHeader(nickName, loginModule.getHeadImgUrl());
                }
            });

        } else {
            setNotLogin();
        }

        //判断是否显示活动入口
        if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
            // Any stored buyState other than 1 hides both the entry and its divider; with no
            // stored value the default of 1 keeps them visible.
            account_event.setVisibility(View.GONE);
            lineActive.setVisibility(View.GONE);
        } else {
            account_event.setVisibility(View.VISIBLE);
            lineActive.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Restores the signed-out header with the sign-in prompt, default avatar, white background
     * with shadow and black message icon. It also resets photoUrl, so after a later login the
     * avatar loads even if its URL matches the previous one.
     */
    private void setNotLogin() {
        mSignView.setVisibility(View.VISIBLE);
        mAccountIdView.setTextColor(getResources().getColor(R.color.color_event_content));
        mAccountIdView.setText(getString(R.string.account_sign_in_prompt));
        ((TextView) mTopLayout.findViewById(R.id.account_toolbar_title))
                .setTextColor(getResources().getColor(R.color.color_event_content));
        mAccountImageView.setImageResource(R.mipmap.ic_account_circle);
        photoUrl = "defUrl";
        mTopLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mTopLayout.findViewById(R.id.title_shadow).setVisibility(View.VISIBLE);
        if (mImageViewMessage != null) {
            mImageViewMessage.setImageResource(R.mipmap.message_black);
        }
    }

    /**
     * Loads the avatar only when photo is non-empty and differs from photoUrl. Example: with
     * photoUrl "defUrl" and photo "a.png" it stores and loads a.png; a second call with "a.png",
     * as from the server pass, only updates the text.
     */
    private void setNickHeader(String nick, String photo) {
        mSignView.setVisibility(View.GONE);
        mAccountIdView.setText(nick);

        if (mTopLayout != null) {
            mTopLayout.findViewById(R.id.title_shadow).setVisibility(View.GONE);
        }

        if (!photoUrl.equals(photo) && !TextUtils.isEmpty(photo)) {
            photoUrl = photo;
            loadImage(photo, mAccountImageView);

        }
    }

    /**
     * Decodes the avatar at 200x200 into the drawee. When Fresco reports the final image, a task
     * is scheduled 500 ms later on the image view. It builds a bitmap for the header blur from the
     * disk cache, or calls signUpdateUI again if none is cached.
     */
    private void loadImage(String iconUrl, SimpleDraweeView imageView) {
        if (!StringHelper.isEmpty(iconUrl)) {
            Uri uri = Uri.parse(iconUrl);
            //按 200x200 解码头像
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(200, 200)).build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setAutoPlayAnimations(true);
            DraweeController controller = builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    avatarLoadTask = new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = getBitmap(iconUrl);
                            if (bitmap != null) {
                                // The blur task is posted to the header layout, so
                                // RenderScriptHelper.blurBitmap runs on the main thread with
                                // radius 100; onDestroyView can remove only this latest instance.
                                blurImageThread = new BlurImageThread(bitmap, 100, getContext(), mTopLayout);
                                mTopLayout.post(blurImageThread);
                            } else {
                                signUpdateUI();
                            }
                        }
                    };
                    imageView.postDelayed(avatarLoadTask, 500);

                }
            }).build();
            imageView.setController(controller);
        }
    }

    /**
     * Looks up the original encoded avatar in Fresco's main disk cache under the same key the
     * pipeline uses for this URL. It returns null if the image is not cached or no resource or
     * file backs the key; otherwise it decodes the file at full size and scales it to 400 px wide,
     * keeping the aspect ratio.
     */
    private Bitmap getBitmap(String iconUrl) {
        Bitmap bitmap = null;
        ImageRequest imageRequest = ImageRequest.fromUri(iconUrl);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, getContext());
        boolean isInCache = ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey);
        if (isInCache) {
            BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (binaryResource == null) {
                return bitmap;
            }
            File file = ((FileBinaryResource) binaryResource).getFile();
            if (file == null) {
                return bitmap;
            }
            int originWidth = 400;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only reads the image dimensions into options; no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // Keeps the aspect ratio with integer math: a 1000x800 source gives 800 * 400 / 1000 =
            // 320, so the result is 400x320.
            int height = options.outHeight * originWidth / options.outWidth;
            int width = originWidth;
            // outWidth and outHeight only carry the target size to createScaledBitmap; the full
            // decode below takes no options and reads the file at its own size.
            options.outWidth = width;
            options.outHeight = height;
            bitmap = BitmapFactory.decodeFile(file.getPath());
            bitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, true);


        }
        return bitmap;
    }

    /**
     * 设置字体颜色
     */
    private void setStatusColor(Bitmap bitmap) {
        // Title, name and message icon turn white so they stand out on the darkened blurred
        // background.
        setTextViewColor(mAccountIdView, R.color.white);
        setTextViewColor(mTextViewTitle, R.color.white);

        mImageViewMessage.setImageResource(R.mipmap.message_white);
    }

    private void setTextViewColor(TextView account_no_account_prompt, int color) {
        // getColor(int, Theme) exists from API 23; older versions use the deprecated one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            account_no_account_prompt.setTextColor(getResources().getColor(color, null));
        } else {
            account_no_account_prompt.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * Covers show and hide without a view change: showing refreshes the header and reissues the
     * user info request, while hiding cancels requests tagged with this fragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            signUpdateUI();
        } else {
            HttpUtils.cancelReqest(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The fragment is the same tag that signUpdateUI passes to execPostReq, so the user info
        // request is the one cancelled.
        HttpUtils.cancelReqest(this);
    }

    /**
     * A Runnable rather than a thread. It blurs the bitmap, then on the UI thread turns the header
     * text white and sets the blurred image as the view's background under a 0xffdddddd multiply
     * filter, which scales each color channel by 0xdd/0xff, about 0.87.
     */
    private class BlurImageThread implements Runnable {
        Bitmap bitmap;
        Context context;
        float radius;
        View view;

        BlurImageThread(Bitmap bitmap, float radius, Context context, View view) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.context = context;
            this.view = view;
        }

        @Override
        public void run() {
            OkLogger.d("bitmap == null" + (bitmap == null));
            final Bitmap bp = RenderScriptHelper.blurBitmap(bitmap, radius, context);
            // Context came from getContext when the task was built, so it is null if the fragment
            // was detached then, and nothing is applied; it is cast to BaseActivity, so the host
            // activity must extend it.
            if (context != null) {
                ((BaseActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusColor(bp);
                        Drawable drawable = new BitmapDrawable(context.getResources(), bp);
                        drawable.setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);
                        // setBackground exists from API 16; earlier versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(drawable);
                        } else {
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                });
            }
        }
    }


}
