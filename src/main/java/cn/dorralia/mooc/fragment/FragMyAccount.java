/*
 * Shows and edits the signed-in user's profile as a nine-row list: avatar, login name, nickname,
 * real name, birthday, school, faculty, major and role. The GET to /user/get_user_info fills
 * placeholder rows in a list that the adapter shares. Nickname and real name are edited in place.
 * Other rows open a date dialog, a photo source dialog or picker screens, whose results come back
 * through onActivityResult. Saving first uploads a pending cropped avatar if there is one, then
 * posts the text fields. Rows are addressed by one-based position p, which maps to data index p-1.
 */
package cn.dorralia.mooc.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MyAccountBean;
import cn.dorralia.mooc.model.UserInfoModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.ImageFactory;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.OssUtils;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataCleanManager;
import cn.dorralia.mooc.utils.DialgUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.utils.XCusterCallBack;
import cn.dorralia.mooc.views.PickerDateView;
import cn.dorralia.mooc.views.city.CityEntity;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragMyAccount extends JuniorBaseFrag {

    private XRecyclerView xRecyclerView;
    private CommonAdapter<MyAccountBean> adapter;
    /**
     * Holds the save button added as the list footer; loadData shows it only after the profile
     * loads.
     */
    private RelativeLayout footer;

    /**
     * Picker request codes that onActivityResult matches to fill the school, faculty and major
     * rows.
     */
    private final int REQUEST_COLLEGE_CODE = 101;
    private final int REQUEST_FACULTY_CODE = 102;
    private final int REQUEST_MAJOR_CODE = 103;

    /**
     * Date picker state shared by the picker listeners and the confirm button in showDateSelect;
     * month is 1 to 12 and day is the two-digit text shown in the picker.
     */
    private int year, month;
    private String day;

    /**
     * Request codes for gallery pick, camera capture and crop; they must stay distinct from the
     * picker codes above.
     */
    private final int IMAGE_REQUEST_CODE = 0;
    private final int CAMERA_REQUEST_CODE = 1;
    private final int CROP_IMAGE_CODE = 2;

    /**
     * Checked before the camera starts: storage for the output file and the camera itself.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * A single cache file that receives both the camera capture and the crop output, so each new
     * photo overwrites the last one.
     */
    private File photoFile = null;
    /**
     * Non-empty only after a crop has finished, meaning a new avatar waits to be uploaded on save;
     * execPhotoUpload clears it on success.
     */
    private String photoPath;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void initViews(final View view) {
        footer = (RelativeLayout) LayoutInflater.from(mwf.get()).inflate(R.layout.view_comm_long_btn, null);
        TextView button = (TextView) footer.findViewById(R.id.comm_long_btn);

        // Adds bottom spacing so the save button does not sit flush against the screen edge.
        footer.setPadding(0, 0, 0, (int) mwf.get().getResources().getDimension(R.dimen.space_margin_20));

        button.setText("保存");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending avatar goes through the upload chain, which calls saveEditInfo itself
                // once it ends; otherwise only the text fields are posted.
                if (!TextUtils.isEmpty(photoPath)) {
                    //处理头像
                    dealPicture(photoPath);
                } else
                    saveEditInfo(true);
            }
        });
    }

    @Override
    public void initData() {
        // Resolves the shared photo file before any camera or crop intent can ask for its Uri.
        photoFile = DataCleanManager.getDiskCacheDir(mwf.get(), "user_photo.jpg");
        final List<MyAccountBean> list = new ArrayList<>();
        // The order matters: the placeholders must exist before loadData runs, because jointData
        // overwrites them by index with list.get(i) and does not add rows.
        initNames(list);
        setupAdapter(list);
        loadData(list);
    }

    /**
     * 初始化属性名称
     *
     * @param list 集合
     */
    private void initNames(List<MyAccountBean> list) {
        // The order of these labels fixes every index used elsewhere: 2 nickname, 3 real name, 4
        // birthday, 5 school, 6 faculty, 7 major.
        String[] keys = new String[]{"头像", "登录名", "昵称", "姓名", "出生年月日", "学校", "院系", "专业", "身份"};
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            MyAccountBean model = new MyAccountBean();
            String key = keys[i];
            model.setName(key);
            list.add(model);
        }
    }

    /**
     * 初始化适配器
     *
     * @param list 数据集合
     */
    private void setupAdapter(final List<MyAccountBean> list) {
        // The adapter keeps this same list, so later changes through adapter.getDatas() and
        // notifyDataSetChanged show on screen.
        adapter = new CommonAdapter<MyAccountBean>(mwf.get(), R.layout.item_my_account, list) {

            @Override
            protected void setListener(ViewGroup parent, ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(viewHolder.getView(R.id.my_account_tv), viewHolder, position);
                }
            }

            @Override
            protected void convert(ViewHolder holder, final MyAccountBean accountBean, int position) {
                TextView subject = holder.getView(R.id.my_account_key);
                subject.setText(accountBean.getName());
                // Position 1 is the avatar row, so only the image view is shown and both text
                // views are hidden.
                if (position == 1) {
                    holder.getView(R.id.my_account_tv).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_value).setVisibility(View.INVISIBLE);

                    SimpleDraweeView imageView = holder.getView(R.id.my_account_img);
                    String photoPath = accountBean.getValue();
                    if (!TextUtils.isEmpty(photoPath)) {
                        // Server values that contain "http" load as remote URLs. Paths set after a
                        // crop load from disk through loadFile.
                        if (photoPath.contains("http") || photoPath.contains("https"))
                            imageView.setImageURI(photoPath);
                        else
                            loadFile(imageView, photoPath);
                    }
                    imageView.setVisibility(View.VISIBLE);
                } else if (position < 5 && position != 2) {
                    holder.getView(R.id.my_account_img).setVisibility(View.GONE);
                    holder.getView(R.id.my_account_tv).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_value).setVisibility(View.VISIBLE);

                    EditText et = (EditText) holder.getView(R.id.my_account_value);
                    // A recycled EditText still carries the watcher of the row it last showed. It
                    // must be removed before setText, or that text would be written into the old
                    // row's bean and the watchers would pile up.
                    if (et.getTag() instanceof TextWatcher)
                        et.removeTextChangedListener((TextWatcher) et.getTag());

                    String txt = accountBean.getValue();
                    if (TextUtils.isEmpty(txt))
                        et.setHint(accountBean.getHintVal());
                    else
                        et.setText(txt);

                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Writes each keystroke straight into the bean, which saveEditInfo
                            // reads later; there is no separate commit step.
                            accountBean.setValue(editable.toString());
                        }
                    };
                    et.addTextChangedListener(watcher);
                    // The watcher is stored in the view tag so the next bind can find and remove
                    // it.
                    et.setTag(watcher);
                } else {
                    holder.getView(R.id.my_account_img).setVisibility(View.GONE);
                    holder.getView(R.id.my_account_value).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_tv).setVisibility(View.VISIBLE);

                    TextView value = (TextView) holder.getView(R.id.my_account_tv);
                    String text = accountBean.getValue();
                    if (TextUtils.isEmpty(text))
                        value.setHint(accountBean.getHintVal());
                    else
                        value.setText(text);
                }
            }
        };
    }

    /**
     * 加载用户信息数据
     *
     * @param list 数据集合
     */
    private void loadData(final List<MyAccountBean> list) {
        Map<String, String> params = new HashMap<>();
        // The map is empty, so HttpUtils sends no query parameters; the user is implied by the
        // request itself.
        HttpUtils.execGetReq(this, "/user/get_user_info", params, new JsonCallback<LzyResponse<UserInfoModel>>(FragMyAccount.this) {
            @Override
            public void onSuccess(Response<LzyResponse<UserInfoModel>> response) {
                // The bean list is filled before notifyDataSetChanged, so the redraw already has
                // the values.
                jointData(response.body().rows, list);
                // Caches the login and nick names in preferences for use outside this screen.
                DorraliaPrefs.getPref().putString("userName", response.body().rows.getUserName());
                DorraliaPrefs.getPref().putString("nickName", response.body().rows.getNickName());
                footer.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<UserInfoModel>> response) {
                super.onError(response);
                // Hides the save button when loading fails, so an empty profile cannot be posted.
                footer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 拼凑数据
     *
     * @param userInfo 用户信息
     * @param list     界面显示数据集合
     */
    private void jointData(UserInfoModel userInfo, List<MyAccountBean> list) {
        String college = "";
        String faculty = "";
        String orgName = userInfo.getOrgName();
        if (!TextUtils.isEmpty(orgName)) {
            // Splits at the first hyphen only. For example "A-B" gives college "A" and faculty
            // "B", "A-B-C" gives "A" and "B-C", and a name with no hyphen is all college.
            int pos = userInfo.getOrgName().indexOf("-");
            if (pos != -1) {
                college = userInfo.getOrgName().substring(0, pos);
                faculty = userInfo.getOrgName().substring(pos + 1);
            } else
                college = userInfo.getOrgName();
        }

        // Each row holds label, value and hint, in the same order as initNames. A user type of 1
        // shows the teacher label; any other value shows student.
        String[][] keys = new String[][]{
                {"头像", userInfo.getHeadImgUrl(), ""},
                {"登录名", userInfo.getUserName(), ""},
                {"昵称", userInfo.getNickName(), "点击设置昵称"},
                {"姓名", userInfo.getChineseName(), "点击设置姓名"},
                {"出生年月日", userInfo.getBirthday(), "点击设置出生年月日"},
                {"学校", college, "点击设置学校"},
                {"院系", faculty, "点击设置院系"},
                {"专业", userInfo.getMajorName(), "点击设置专业"},
                {"身份", (userInfo.getUserType() == 1 ? "老师" : "学生"), ""}
        };

        int len = keys.length;
        for (int i = 0; i < len; i++) {
            MyAccountBean model = list.get(i);
            String key = keys[i][0];
            model.setName(key);
            model.setValue(keys[i][1]);
            model.setHintVal(keys[i][2]);
            // Only the faculty row gets the org id and the major row the major id. The school row
            // id stays unset here, which is why setupItemEvent may fetch it through getSchoolId.
            if (key.equals("院系"))
                model.setId(String.valueOf(userInfo.getOrgId()));
            else if ("专业".equals(key))
                model.setId(String.valueOf(userInfo.getMajor()));
            list.set(i, model);
        }
    }

    /**
     * 加载本地文件图片
     *
     * @param draweeView View
     * @param filePath   路径
     */
    public void loadFile(SimpleDraweeView draweeView, String filePath) {
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(filePath)
                .build();
        // The crop always writes to the same file path, so the cached bitmap for this Uri is
        // evicted; otherwise a new avatar would show the old image.
        Fresco.getImagePipeline().evictFromCache(uri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {

                    }
                })
                .build();
        draweeView.setController(controller);
    }

    @Override
    public void setupView(View view) {
        xRecyclerView = (XRecyclerView) view.findViewById(R.id.comm_recycle_list);
        // setupViews needs both footer, built in initViews, and adapter, built in initData, to
        // exist already.
        setupViews();
        setupTitle();
    }

    /**
     * 设置Title
     */
    private void setupTitle() {
        ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        if (toolbar != null && toolbar.getToolbar() != null)
            toolbar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard first so it does not stay open after the screen
                    // closes.
                    foldKeyboard();
                    mwf.get().onBackPressed();
                }
            });
    }

    /**
     * 保存修改信息
     */
    private void saveEditInfo(boolean flag) {
        Map<String, String> params = new HashMap<>();
        // Fixed indices follow the label order in initNames; values come from the beans, which the
        // text watchers and picker results keep up to date.
        params.put("nickName", adapter.getDatas().get(2).getValue());
        params.put("chineseName", adapter.getDatas().get(3).getValue());
        params.put("birthday", adapter.getDatas().get(4).getValue());
        String orgId;
        // The faculty id is sent as the org when one is set. Otherwise the school id is used, so a
        // user with a school and no faculty still saves the school.
        if (TextUtils.isEmpty(adapter.getDatas().get(6).getId()))
            orgId = adapter.getDatas().get(5).getId();
        else
            orgId = adapter.getDatas().get(6).getId();
        params.put("orgId", orgId);
        // The literal text "null" can reach the major id through String.valueOf in jointData, and
        // it is sent as an empty string instead.
        params.put("major", "null".equals(adapter.getDatas().get(7).getId()) ? "" : adapter.getDatas().get(7).getId());

        // The role is taken from stored preferences, not from the role row in the list.
        params.put("userType", String.valueOf(DorraliaPrefs.getPref().getUserType()));

        HttpUtils.execPostReq(this, "/user/updateUserInfo", params, new JsonCallback<LzyResponse<Void>>(FragMyAccount.this, flag) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // Keeps the cached login model in step with the new nickname so other screens show
                // it without reloading.
                LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                model.setNickName(adapter.getDatas().get(2).getValue());
                DorraliaPrefs.getPref().putModel("login_model", model);
                Toastor.showToast(response.body().resMsg);
                // RESULT_OK tells the opening screen that the profile changed before this one
                // closes.
                mwf.get().setResult(Activity.RESULT_OK);
                mwf.get().onBackPressed();
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                Toastor.showToast("资料修改失败,请稍后再试");
            }
        });
    }

    /**
     * 初始化布局控件
     */
    private void setupViews() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(mwf.get(), LinearLayoutManager.VERTICAL, false));
        // Pull-to-refresh is off because the profile loads once, in loadData.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setFootView(footer, new XCusterCallBack());

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position here is the same one-based value that setupItemEvent and
                // setItemValue map to data index position-1.
                setupItemEvent(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 设置item EVENT事件
     *
     * @param position 位置
     */
    private void setupItemEvent(int position) {
        // Position 1 is the avatar, 5 birthday, 6 school, 7 faculty and 8 major. The school can
        // change only when the stored buyState is 1, and it defaults to 1 when missing.
        if (position == 1) {
            //选择头像
            selectItemDialog();
        } else if (position == 5) {
            //选择生日
            showDateSelect(position);
        } else if (position == 6) {
            //选择学校
            if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1)
                Toastor.showToast("该机构下用户不支持机构修改");
            else
                JumpUtils.entryJunior(mwf.get(), "选择学校", FragSelctSchool.class, REQUEST_COLLEGE_CODE);
        } else if (position == 7) {
            //选择院系
            String orgId = adapter.getDatas().get(position - 2).getId();
            // The school row id is set only after a school is picked or fetched. Without it, the
            // faculty picker needs an org to start from.
            if (!TextUtils.isEmpty(orgId)) {
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", orgId);
                JumpUtils.entryJunior(mwf.get(), "选择院系", FragSelectFaculty.class, bundle, REQUEST_FACULTY_CODE);
            } else {
                // The faculty row holds the org id from the server after load. If that is also
                // empty, the user has no org at all; otherwise the school id is fetched first.
                if (TextUtils.isEmpty(adapter.getDatas().get(position - 1).getId()))
                    Toastor.showToast("请先选择院校");
                else
                    getSchoolId(position - 2);
            }
        } else if (position == 8) {
            //选择专业
            JumpUtils.entryJunior(mwf.get(), "选择专业", FragSelectMajor.class, REQUEST_MAJOR_CODE);
        }
    }

    private void getSchoolId(final int pos) {
        Map<String, String> params = new HashMap<>();
        HttpUtils.execGetReq(this, "/department/find_org_by_userId", params, new JsonCallback<LzyResponse<CityEntity>>(FragMyAccount.this, true) {
            @Override
            public void onSuccess(Response<LzyResponse<CityEntity>> response) {
                // Stores the fetched school id on the school row, so the next faculty tap skips
                // this request, and then opens the faculty picker with it.
                String college = String.valueOf(response.body().rows.getId());
                adapter.getDatas().get(pos).setId(college);
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", college);
                JumpUtils.entryJunior(mwf.get(), "选择院系", FragSelectFaculty.class, bundle, REQUEST_FACULTY_CODE);
            }
        });
    }

    /**
     * 检查权限后拍照
     */
    private void selectGallery() {
        // The camera starts only when checkPerms returns true; if it does not, nothing starts
        // here.
        if (PermsMgrUtils.checkPerms(this, permissions, "该功能需开启照相机权限"))
            startCamera();
    }

    /**
     * 选择头像来源
     */
    private void selectItemDialog() {
        // Opens a two-choice dialog: the first option picks from the gallery, the second takes a
        // photo. Both paths end in startPhotoZoom through onActivityResult.
        new CommDialog()
                .setDialogLayout(R.layout.view_identity)
                .setClickListener(R.id.item_student, "从相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPicture();
                    }
                })
                .setClickListener(R.id.item_teacher, "拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectGallery();
                    }
                })
                .show(getFragmentManager(), "select");
    }

    /**
     * 从图库选择图片
     */
    private void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the pick to images in shared external media; the chosen item's Uri comes back in
        // data.getData().
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * 拍照
     */
    private void startCamera() {
        Intent photographIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full photo into photoFile, so on return onActivityResult gets the
        // image from getPhotoUri() rather than from the intent.
        photographIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
        startActivityForResult(photographIntent, CAMERA_REQUEST_CODE);
    }

    /**
     * 获取Uri
     *
     * @return Uri
     */
    private Uri getPhotoUri() {
        Uri photoUri;
        if (Build.VERSION.SDK_INT < 24)
            photoUri = Uri.fromFile(photoFile);
        else
            photoUri = FileProvider.getUriForFile(mwf.get(), "cn.dorralia.mooc.photo.provider", photoFile);
        return photoUri;
    }

    /**
     * 选择出生年月日
     *
     * @param pos 位置
     */
    private void showDateSelect(final int pos) {
        final CommDialog dialog = new CommDialog();

        Calendar ca = Calendar.getInstance(Locale.CHINA);
        // Starts the year field at the current year. The list-building loop below counts it down
        // before it is reset from the default selection.
        year = ca.get(Calendar.YEAR);

        dialog.setDialogLayout(R.layout.view_picker_date)
                .setClickListener(R.id.btCancel, "取消")
                .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        display(pos, year, month, day);
                    }
                });
        // The dialog's view may not exist until it is shown, so the pickers are filled after a 50
        // ms delay and skipped if the view is still null.
        dialog.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = dialog.getDlgView();
                if (view != null) {

                    final PickerDateView year_pv = (PickerDateView) view.findViewById(R.id.year_pv);
                    final PickerDateView month_pv = (PickerDateView) view.findViewById(R.id.month_pv);
                    final PickerDateView day_pv = (PickerDateView) view.findViewById(R.id.day_pv);

                    final List<String> years = new ArrayList<>();
                    final List<String> months = new ArrayList<>();
                    final List<String> days = new ArrayList<>();

                    // Lists years from the current one down to 1950, newest first. This decrements
                    // the year field itself, which is why it is reassigned below.
                    while (year >= 1950) {
                        years.add(String.valueOf(year));
                        year--;
                    }

                    for (int i = 1; i <= 12; i++) {
                        if (i < 10)
                            months.add("0" + i);
                        else
                            months.add(String.valueOf(i));
                    }

                    setDays(day_pv, days, 31);

                    // The default selection is index 27 for year, meaning 27 years before the
                    // current year, and index 9 for month and day, meaning October 10. The fields
                    // are synced to match, so confirming without scrolling uses that date.
                    year_pv.setData(years, 27);
                    month_pv.setData(months, 9);
                    day_pv.setData(days, 9);
                    year = Integer.parseInt(years.get(27));
                    month = Integer.parseInt(months.get(9));
                    day = days.get(9);

                    year_pv.setOnSelectListener(new PickerDateView.onSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            year = Integer.parseInt(text);
                            // Recomputes the length of the selected month so the day list tracks
                            // leap years; for example, choosing 2000 while on month 2 gives 29
                            // days.
                            int d = getMonthDays(year, month);
                            setDays(day_pv, days, d);
                        }
                    });

                    month_pv.setOnSelectListener(new PickerDateView.onSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            month = Integer.parseInt(text);
                            int d = getMonthDays(year, month);
                            setDays(day_pv, days, d);
                        }
                    });

                    day_pv.setOnSelectListener(new PickerDateView.onSelectListener() {
                        @Override
                        public void onSelect(String text) {
                            day = text;
                        }
                    });
                }
            }
        }, 50);
        dialog.show(getFragmentManager(), "selectDate");
    }

    /**
     * Rebuilds the day list only when its length differs. Going from month 1 to month 3, both 31
     * days, keeps the list, while month 4 rebuilds it with 30 entries.
     */
    private void setDays(PickerDateView pickerView, List<String> list, int day) {
        if (list != null && list.size() != day) {
            list.clear();
            for (int i = 1; i <= day; i++) {
                if (i < 10)
                    list.add("0" + i);
                else
                    list.add(String.valueOf(i));
            }
            // A rebuilt list resets the picker selection to index 9, which is day 10.
            pickerView.setData(list, 9);
        }
    }

    /**
     * Returns the day count of a month; a month outside 1 to 12 gives 0.
     */
    int getMonthDays(int year, int month) {
        int FebDay = 28;
        if (isLeap(year)) {
            FebDay = 29;
        }
        int days;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                days = FebDay;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            default:
                days = 0;
                break;
        }
        return days;
    }

    boolean isLeap(int year) {
        // Gregorian rule: a century year is a leap year only when divisible by 400. So 2000 is a
        // leap year, 1900 is not, 2024 is and 2023 is not.
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }

    /**
     * pos is 5, so the text lands in the birthday bean at index 4.
     */
    public void display(int pos, int year, int month, String day) {
        String txt;
        String s;
        if (month < 10)
            s = "0" + month;
        else
            s = String.valueOf(month);
        StringBuffer buffer = new StringBuffer();
        // Builds year, zero-padded month and the day text, then a trailing space. For example
        // 1997, 3, "05" gives "1997-03-05 ", which saveEditInfo sends as it is.
        buffer.append(year).append("-").append(s).append("-").append(day).append(" ");
        txt = buffer.toString();
        setItemValue(pos, txt);
    }

    /**
     * Sets a picker result on row pos-1, then clears the next emptyNum rows. Those rows depend on
     * it, so a new school clears faculty and major, and a new faculty clears major.
     */
    private void setItemValue(int pos, CityEntity entity, int emptyNum) {
        int i = pos - 1;
        MyAccountBean bean = adapter.getDatas().get(i);
        // Picking the same name again returns early, so the dependent rows keep their values and
        // the id stays unchanged.
        if (TextUtils.equals(bean.getValue(), entity.getName()))
            return;

        bean.setValue(entity.getName());
        bean.setId(String.valueOf(entity.getId()));
        adapter.getDatas().set(i, bean);

        // i+emptyNum must stay inside the list; the callers pass 2 from the school row and 1 from
        // the faculty row, both within the nine rows.
        for (int j = 1; j <= emptyNum; j++) {
            int idx = i + j;
            MyAccountBean item = adapter.getDatas().get(idx);
            item.setId("");
            item.setValue("");
            adapter.getDatas().set(idx, item);
        }
        adapter.notifyDataSetChanged();
    }

    private void setItemValue(int pos, String value) {
        // Accepts positions 1 to size-1 and maps them to indices 0 to size-2; anything else is
        // ignored.
        if (pos < 1 || pos >= adapter.getDatas().size())
            return;
        int i = pos - 1;
        MyAccountBean bean = adapter.getDatas().get(i);
        bean.setValue(value);
        adapter.getDatas().set(i, bean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A gallery pick is cropped straight from the chosen content Uri.
            startPhotoZoom(data.getData());
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The camera wrote into photoFile, so the crop reads from that same Uri.
            startPhotoZoom(getPhotoUri());
        } else if (requestCode == CROP_IMAGE_CODE && resultCode == Activity.RESULT_OK) {
            // The crop has overwritten photoFile, so its path both marks the avatar as pending and
            // becomes the avatar row's value, which convert then loads from disk.
            photoPath = photoFile.getPath();
            setItemValue(1, photoPath);
        } else if (requestCode == REQUEST_COLLEGE_CODE && resultCode == Activity.RESULT_OK) {
            CityEntity entity = (CityEntity) data.getSerializableExtra("data");
            // School result: updates row index 5 and clears faculty and major.
            setItemValue(6, entity, 2);
        } else if (requestCode == REQUEST_FACULTY_CODE && resultCode == Activity.RESULT_OK) {
            CityEntity entity = (CityEntity) data.getSerializableExtra("data");
            String faculty = entity.getName();
            String college = adapter.getDatas().get(5).getValue();
            // Faculty names can come back as "college-faculty". The school prefix is stripped so
            // that, for example, school "A" and faculty name "A-B" show just "B".
            if (!college.equals(faculty)) {
                String showFaculty = faculty.replace(college + "-", "");
                entity.setName(showFaculty);
            }

            setItemValue(7, entity, 1);
        } else if (requestCode == REQUEST_MAJOR_CODE && resultCode == Activity.RESULT_OK) {
            CityEntity entity = (CityEntity) data.getSerializableExtra("data");
            // Major result: updates only row index 7, since no row depends on it.
            setItemValue(8, entity, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to PermsMgrUtils, which handles the request that checkPerms made.
        PermsMgrUtils.onPermissionResult(permissions, grantResults);
    }

    /**
     * 跳转至截图页面
     *
     * @param uri 地址
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a 1:1 crop scaled to 400x400. With return-data false, the image comes back
        // through EXTRA_OUTPUT and not inside the result intent.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // The crop output goes to the same photoFile it may be reading from when the source is the
        // camera.
        Uri outUri = getPhotoUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // Putting the output Uri in ClipData makes the read and write grant flags apply to it, so
        // the crop app can write to the content Uri on API 24 and above.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_IMAGE_CODE);
    }

    /**
     * 上传处理照片
     *
     * @param srcPath 照片路径
     */
    private void dealPicture(String srcPath) {
        // Shows a progress dialog before the image work and the two uploads start.
        DialgUtils.getDialg().showDialg(this);
        //上传缩略图
        ImageFactory imageFactory = new ImageFactory();
        final Map<String, String> params = new HashMap<>();

        // Builds a smaller thumbnail copy from the crop and writes it to a new file with a
        // generated name, which is then uploaded.
        Bitmap nailBtp = imageFactory.ratio(srcPath, 240f, 120f);
        String nailStr = OssUtils.createFileStr() + ".jpg";
        String uploadNail = imageFactory.getOutPath(mwf.get(), nailStr);
        imageFactory.storeImage(nailBtp, uploadNail);
        // The thumbnail and the full image upload in parallel, and each callback stores its result
        // under its own key. Only the callback that finds the other key already present goes on,
        // so one request follows both uploads. A failure in either upload saves the profile
        // fields without the avatar.
        OssUtils.execUploadThumbNail(uploadNail, new IDataCallback<String>() {
            @Override
            public void onItemClick(String file) {
                // The upload reports failure by passing the text "onFailure" in place of a file
                // URL.
                if (!file.equals("onFailure")) {
                    params.put("cutHeadImgUrl", file);
                    if ("onFailure".equals(params.get("headImgUrl")))
                        saveEditInfo(true);
                    else if (params.containsKey("headImgUrl"))
                        execPhotoUpload(params);
                } else {
                    // The failure marker is stored too, so the other callback can tell that this
                    // upload has finished.
                    params.put("cutHeadImgUrl", file);
                    if (params.containsKey("headImgUrl"))
                        saveEditInfo(true);
                }
            }
        });

        //上传原图
        String srcLoc = OssUtils.createFileStr() + ".jpg";
        String uploadLoc = imageFactory.getOutPath(mwf.get(), srcLoc);
        // Writes a compressed copy of the crop to a second new file for the full-size upload.
        imageFactory.compressAndGenImage(srcPath, uploadLoc, 500, false);
        OssUtils.execUploadFile(uploadLoc, new IDataCallback<String>() {
            @Override
            public void onItemClick(String file) {
                // Mirrors the thumbnail callback with the keys swapped; whichever callback runs
                // second decides the next step.
                if (!file.equals("onFailure")) {
                    params.put("headImgUrl", file);
                    if ("onFailure".equals(params.get("cutHeadImgUrl")))
                        saveEditInfo(true);
                    else if (params.containsKey("cutHeadImgUrl"))
                        execPhotoUpload(params);
                } else {
                    params.put("headImgUrl", file);
                    if (params.containsKey("cutHeadImgUrl"))
                        saveEditInfo(true);
                }
            }
        });
    }

    /**
     * 修改个人头像
     *
     * @param params 参数
     */
    private void execPhotoUpload(final Map<String, String> params) {
        // Receives both headImgUrl and cutHeadImgUrl from the two uploads.
        HttpUtils.execPostReq(this, "/user/updateHeadImg", params, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toastor.showToast("头像上传成功");
                // Clearing photoPath keeps a later save from uploading the same avatar again.
                photoPath = "";
                LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                // The cached login model keeps the thumbnail URL, not the full image.
                model.setHeadImgUrl(params.get("cutHeadImgUrl"));
                DorraliaPrefs.getPref().putModel("login_model", model);
                mwf.get().setResult(Activity.RESULT_OK);
                // The text fields are saved after the avatar; saveEditInfo then closes the screen
                // on success.
                saveEditInfo(true);
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                // On failure only a toast appears, and the text fields are not saved in this path.
                Toastor.showToast("头像保存失败,请稍后再试");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing here, and onPause ends it, so each visible period of this
        // screen counts once.
        MobclickAgent.onPageStart("FragMyAccount");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragMyAccount");
    }
}
