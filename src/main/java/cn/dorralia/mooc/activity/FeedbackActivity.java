/*
 * State lives in mPhotoPaths, which is passed to PhotoAdapter; it is changed in place and then
 * announced with notifyDataSetChanged. An adapter data observer keeps the standalone add cell
 * visible only while the list is empty. Submitting checks the text, then runs uploadPhotos as a
 * recursive chain: each finished upload appends its returned address and starts the next photo,
 * and the chain ends in sendFeedback once there are as many addresses as paths.
 */
package cn.dorralia.mooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.PhotoAdapter;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.ImageFactory;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.OssUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈：填写意见，可从 PhotoPickerActivity 添加最多5张图片。
 * 提交时先像头像一样压缩并经 OssUtils 逐张上传图片，再把内容和图片地址发给 /feedback/createFeedback，
 * 服务器确认后提示感谢并关闭页面。
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Request code for PhotoPickerActivity, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Checked both before opening the picker and while merging its result.
     */
    private static final int MAX_PHOTO = 5;

    /**
     * Picked photo paths in pick order; photos are uploaded in this order.
     */
    private final ArrayList<String> mPhotoPaths = new ArrayList<>();
    private PhotoAdapter mPhotoAdapter;
    private EditText mContentView;
    private View mAddView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle("意见反馈");
        ViewGroup content = (ViewGroup) findViewById(R.id.content_layout);
        // With attachToRoot true, inflate returns the content container, so the lookups below
        // search that container.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_feedback, content, true);

        mContentView = (EditText) view.findViewById(R.id.feedback_content);
        mAddView = view.findViewById(R.id.feedback_photo_add);

        RecyclerView photoList = (RecyclerView) view.findViewById(R.id.feedback_photo_list);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        mPhotoAdapter = new PhotoAdapter(mPhotoPaths);
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        };
        // 有图片时用列表末尾的添加格，没有图片时列表为空，用单独的添加格
        mPhotoAdapter.setAddOnClickListener(addListener);
        mAddView.setOnClickListener(addListener);
        // onChanged covers notifyDataSetChanged after picking, and onItemRangeRemoved covers
        // removals the adapter announces.
        mPhotoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateAddView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateAddView();
            }
        });
        photoList.setAdapter(mPhotoAdapter);
        // Sets the starting state: with no photos, the standalone add cell is shown.
        updateAddView();

        view.findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitFeedback();
            }
        });
    }

    private void pickPhoto() {
        // Checked before opening the picker, so a full list only shows the limit message.
        if (mPhotoPaths.size() >= MAX_PHOTO) {
            Toastor.showToast(getString(R.string.photo_picker_selected_max_prompt, MAX_PHOTO));
            return;
        }
        startActivityForResult(new Intent(this, PhotoPickerActivity.class), REQUEST_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.FLAG_DATA);
            if (paths != null) {
                for (String path : paths) {
                    // Paths already in the list are skipped, so picking the same image twice adds
                    // it once.
                    if (mPhotoPaths.contains(path)) {
                        continue;
                    }
                    // Stops at the limit: with 3 photos and 4 new picks, 2 are added and then the
                    // message is shown.
                    if (mPhotoPaths.size() >= MAX_PHOTO) {
                        Toastor.showToast(getString(R.string.photo_picker_selected_max_prompt, MAX_PHOTO));
                        break;
                    }
                    mPhotoPaths.add(path);
                }
                // This also fires onChanged on the observer, which refreshes the add cell.
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateAddView() {
        mAddView.setVisibility(mPhotoPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void commitFeedback() {
        // After trimming, text that is only whitespace counts as empty.
        String content = mContentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toastor.showToast("请输入反馈内容");
            return;
        }
        // Starts the chain with no uploaded addresses; with no photos it goes straight to
        // sendFeedback.
        uploadPhotos(content, new ArrayList<String>());
    }

    /**
     * 逐张上传图片，全部上传后提交反馈
     *
     * @param urls 已上传图片的地址
     */
    private void uploadPhotos(final String content, final ArrayList<String> urls) {
        // The number of addresses is also the index of the next photo: with 3 paths and 1 address,
        // photo 1 is uploaded next; with 0 paths this is true at once.
        if (urls.size() == mPhotoPaths.size()) {
            sendFeedback(content, urls);
            return;
        }
        ImageFactory imageFactory = new ImageFactory();
        // Each photo gets a fresh output name from OssUtils.createFileStr, and its compressed copy
        // is written there before upload.
        String uploadLoc = imageFactory.getOutPath(this, OssUtils.createFileStr() + ".jpg");
        imageFactory.compressAndGenImage(mPhotoPaths.get(urls.size()), uploadLoc, 500, false);
        OssUtils.execUploadFile(uploadLoc, new IDataCallback<String>() {
            @Override
            public void onItemClick(String file) {
                // On failure the chain stops and nothing is sent; pressing submit again restarts
                // from the first photo with an empty address list.
                if (OssUtils.FAILURE.equals(file)) {
                    Toastor.showToast("图片上传失败,请稍后再试");
                    return;
                }
                urls.add(file);
                uploadPhotos(content, urls);
            }
        });
    }

    private void sendFeedback(String content, ArrayList<String> urls) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // Addresses are joined with commas in upload order; no photos give an empty string.
        params.put("imgUrls", TextUtils.join(",", urls));
        // Only success is handled here; otherwise the page stays open.
        HttpUtils.execPostReq(null, "/feedback/createFeedback", params, new JsonCallback<LzyResponse<Void>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toastor.showToast("感谢您的反馈");
                finish();
            }
        });
    }
}
