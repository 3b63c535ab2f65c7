/*
 * Handles runtime permissions for fragments. checkPerms returns true when the permissions are
 * already granted or the device is below API 23. Otherwise it either asks the system with
 * PERMISSION_REQUEST_CODE or, when an earlier denial was recorded, shows a dialog that leads to a
 * settings screen. onPermissionResult reads the grant results and records denials in
 * DorraliaPrefs, keyed by permission name; those flags decide which path checkPerms takes next
 * time. entryPermsMgrUI picks a settings screen from the device brand string and falls back to the
 * standard app details screen.
 */
package cn.dorralia.mooc.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.CommDialog;
import cn.dorralia.mooc.net.DorraliaPrefs;

public class PermsMgrUtils {

        //权限请求码
        public static final int PERMISSION_REQUEST_CODE = 104;

        /**
         * 是否有权限判断（两个权限）
         */
        public static boolean checkPerms(final BaseFragment frag, String[] permissions, String text) {
            // Checks only on API 23 or later with exactly two permissions. Any other array length,
            // or an older device, returns true without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length == 2) {
                try {
                    // If either check throws a RuntimeException, the settings dialog is shown and
                    // false is returned.
                    int write = ContextCompat.checkSelfPermission(frag.getActivity(), permissions[0]);
                    int camera = ContextCompat.checkSelfPermission(frag.getActivity(), permissions[1]);

                    if (write == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                } catch (RuntimeException e) {
                    showPermissionDialog(frag, text);
                    return false;
                }
                // A flag is true once onPermissionResult has seen a denial for that permission.
                // The system request appears only when neither permission is flagged; if either
                // was denied before, the settings dialog is shown instead.
                boolean flagw = DorraliaPrefs.getPref().getBoolean(permissions[0]);
                boolean flagc = DorraliaPrefs.getPref().getBoolean(permissions[1]);
                if (!flagw && !flagc) {
                    // The request goes through the activity, so the answer arrives in the
                    // activity's onRequestPermissionsResult with PERMISSION_REQUEST_CODE. This
                    // call returns false either way.
                    ActivityCompat.requestPermissions(frag.getActivity(),
                            permissions,
                            PERMISSION_REQUEST_CODE);
                } else {
                    showPermissionDialog(frag, text);
                }
                return false;
            }
            return true;
        }


        /**
         * 是否有权限判断
         */
        public static boolean checkPerms(final BaseFragment frag, String permission, String text) {
            // Single-permission form. It returns true at once below API 23 or when the permission
            // is granted. Otherwise the stored denial flag chooses between the settings dialog and
            // a system request, and false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (ContextCompat.checkSelfPermission(frag.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                } catch (RuntimeException e) {
                    showPermissionDialog(frag, text);
                    return false;
                }
                boolean flagw = DorraliaPrefs.getPref().getBoolean(permission);
                if (flagw) {
                    showPermissionDialog(frag, text);
                } else {
                    ActivityCompat.requestPermissions(frag.getActivity(),
                            new String[]{permission},
                            PERMISSION_REQUEST_CODE);
                }
                return false;
            }
            return true;
        }

        /**
         * 显示权限弹窗
         */
        private static void showPermissionDialog(final BaseFragment fragment, String tipTxt) {
            // With cancelable off, back presses and outside taps do not close the dialog; the user
            // has to pick one of its two buttons.
            final CommDialog commDialog = new CommDialog();
            commDialog.setCancelable(false);
            commDialog
                    .setDialogLayout(R.layout.common_dialog_layout)
                    .setItemText(R.id.tvPrompt, tipTxt)
                    .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel triggers the activity's back action, leaving the screen that
                            // needed the permission.
                            fragment.getActivity().onBackPressed();
                        }
                    })
                    .setClickListener(R.id.btSure, "设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goSettingsPert();
                        }

                        private void goSettingsPert() {
                            // The cast requires the hosting activity to be a BaseActivity;
                            // otherwise the tap throws ClassCastException.
                            entryPermsMgrUI((BaseActivity) fragment.getActivity(), fragment.getActivity().getPackageName());
                        }
                    })
                    .show(fragment.getFragmentManager(), "tagper");
        }

        /**
         * 处理权限申请的回调
         *
         * @return 是否允许所有权限
         */
        public static boolean onPermissionResult(String[] permissions, int[] grantResults) {

            // Null or empty grantResults means no answer came back. Every requested permission is
            // then flagged as denied, and a toast asks the user to enable it.
            if (grantResults != null && grantResults.length > 0) {

                int len = permissions.length;
                // Success is reported only for one or two permissions that are all granted. For
                // example, [GRANTED, DENIED] for two permissions, or any request for three, falls
                // through to false.
                if ((len == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED))
                        || (len == 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                    return true;
                } else {
                    if (permissions != null && permissions.length > 0) {
                        // Every permission in a failed request is flagged, including any that were
                        // granted, so the next checkPerms call shows the settings dialog instead
                        // of asking again. Nothing here clears the flags.
                        for (String permission : permissions) {
                            DorraliaPrefs.getPref().putBoolean(permission, true);
                        }
                    }
                    return false;
                }
            } else {
                if (permissions != null && permissions.length > 0) {
                    for (String permission : permissions) {
                        DorraliaPrefs.getPref().putBoolean(permission, true);
                    }
                }

                Toastor.showToast("请开启权限后使用该功能");
                return false;
            }
        }


    /**
     * 进入权限设置管理界面
     */
    public static void entryPermsMgrUI(BaseActivity activity, String packName) {
        // An empty brand goes straight to the standard app details screen.
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            gotoDetailSetting(activity, packName);
            return;
        }
        // The brand is lowercased and matched by substring in a fixed order, so the first listed
        // vendor name it contains wins. Unmatched brands use the app details screen.
        brand = brand.toLowerCase();
        if (brand.contains("xiaomi")) {
            gotoMiuiPermission(activity, packName);
        } else if (brand.contains("meizu")) {
            gotoMeizuPermission(activity);
        } else if (brand.contains("oppo")) {
            gotoOPPOPermission(activity);
        } else if (brand.contains("vivo")) {
            gotoViVoPermission(activity);

        } else {
            gotoDetailSetting(activity, packName);
        }
    }

    //小米
    private static void gotoMiuiPermission(BaseActivity activity, String packName) {
        // A vendor-specific action carrying the package name. If no activity handles it, the
        // exception is caught and a toast asks the user to open the permission by hand.
        Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
        i.putExtra("extra_pkgname", packName);
        try {
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toastor.showToast("请手动在安全设置里打开相应的权限");
        }
    }

    //魅族
    private static void gotoMeizuPermission(BaseActivity activity) {
        // Puts a fixed package name literal in the extra rather than a caller-supplied one; start
        // failures end in the same toast as above.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "cn.dorralia.mooc");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toastor.showToast("请手动在安全设置里打开相应的权限");
        }
    }

    //OPPO
    private static void gotoOPPOPermission(BaseActivity activity) {
        // Starts another app's launch intent only if that package is installed. When it is not,
        // nothing happens and no fallback screen opens.
        Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (appIntent != null) {
            activity.startActivity(appIntent);
        }
    }

    //ViVo
    private static void gotoViVoPermission(BaseActivity activity) {

        // Same package lookup as gotoOPPOPermission, doing nothing when the package is absent.
        Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (appIntent != null) {
            activity.startActivity(appIntent);
        }
    }

    /**
     * 系统设置应用详情
     */
    private static void gotoDetailSetting(BaseActivity activity, String packName) {
        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and later this opens the app details settings through a package URI, for
        // example "package:cn.dorralia.mooc". Older versions address the settings component by
        // class name and pass the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", packName, null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", packName);
        }
        activity.startActivity(localIntent);
    }
}
