/*
 * Loading waits on the storage permission: when it is already granted the list loads in onCreate;
 * otherwise onRequestPermissionsResult loads it or closes the page. mPhotos is filled in place and
 * the adapter is told to refresh. Selection lives in the adapter, which reports the count through
 * OnSelectedListener, so the done button's label and enabled state follow it.
 */
package cn.dorralia.mooc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.PhotoPickerAdapter;
import cn.dorralia.mooc.utils.Toastor;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：列出设备上的图片（最新的在前），最多选5张，“完成”后以 RESULT_OK 返回，
 * 所选图片路径（ArrayList<String>）在 "flag_data" 中。
 */
public class PhotoPickerActivity extends BaseActivity {
    public static final String FLAG_DATA = "flag_data";
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_STORAGE = 105;

    /**
     * Every image path found, newest first; filled by loadPhotos.
     */
    private final List<String> mPhotos = new ArrayList<>();
    private PhotoPickerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private TextView mDoneView;

    /**
     * 选中数量变化时回调
     */
    public interface OnSelectedListener {
        /**
         * count is the number of photos currently selected.
         */
        void onSelected(int count);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle("选择图片");
        ViewGroup content = (ViewGroup) findViewById(R.id.content_layout);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_picker, content, true);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.photo_picker_list);
        mEmptyView = (TextView) view.findViewById(R.id.photo_picker_empty);
        mDoneView = (TextView) view.findViewById(R.id.photo_picker_done);

        mAdapter = new PhotoPickerAdapter(mPhotos);
        mAdapter.setSelectedListener(new OnSelectedListener() {
            @Override
            public void onSelected(int count) {
                updateDone(count);
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
        // Starts at zero, so the button reads 完成(0/5) and is disabled until something is picked.
        updateDone(0);

        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The selection is copied into a new ArrayList, the type this intent extra needs.
                intent.putStringArrayListExtra(FLAG_DATA, new ArrayList<>(mAdapter.getSelectedPhotos()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // With the permission granted, photos load at once; otherwise the list stays empty until
        // the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty result array, which happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                Toastor.showToast("没有读取图片的权限");
                // Finishing without setResult returns RESULT_CANCELED, which FeedbackActivity
                // ignores.
                finish();
            }
        }
    }

    /**
     * 从媒体库读取图片路径，按加入时间从新到旧
     */
    private void loadPhotos() {
        // Cleared first so a second call does not duplicate paths.
        mPhotos.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, which shows the empty view.
        if (cursor != null) {
            try {
                // DATA holds the file path of each image.
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Rows without a path are skipped.
                    if (path != null) {
                        mPhotos.add(path);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
        // Either the grid or the empty text is shown, never both.
        mRecyclerView.setVisibility(mPhotos.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(mPhotos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void updateDone(int count) {
        // With 2 selected, the label reads 完成(2/5).
        mDoneView.setText(String.format("完成(%d/5)", count));
        // Disabled at 0, so an empty selection cannot be returned.
        mDoneView.setEnabled(count > 0);
    }
}
