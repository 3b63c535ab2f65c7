/*
 * Settings screen that shows the installed version name and cache size, toggles and persists a
 * boolean WIFI_IS_CLOSE preference, and opens an app-market page for rating. It also clears the
 * cache and logs the user out, each behind a confirmation dialog. wifiIsClose is the in-memory
 * copy of that preference: the toggle flips it, and logout writes it back after clearing all
 * preferences. The version row runs InstallerUtils only when SonatCfg.NEW_VERSION is set.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.config.SonatCfg;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataCleanManager;
import cn.dorralia.mooc.utils.InstallerUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.umeng.analytics.MobclickAgent;

public class SettingFragment extends JuniorBaseFrag {

	private TextView tvCacheSize;
	private LinearLayout llClearCache;
	private LinearLayout llGiveComment;
	private Button btQuitAccount;
	private Boolean wifiIsClose;
	private ImageView ivSwitchWifi;
	private String versionName;
	private TextView tvNewVersion;

	@Override
	public int setFragLayoutId() {
		return R.layout.fragment_setting;
	}

	@Override
	public void initViews(View view) {
		super.setupView(view);
		// The version name comes from the app's own package info. If the lookup fails, versionName
		// stays null and String.valueOf turns it into "null" in the label.
		PackageManager pm = getActivity().getPackageManager();
		String name = getActivity().getPackageName();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(name, PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvNewVersion = (TextView) view.findViewById(R.id.tvNewVersion);
		LinearLayout llVersion = (LinearLayout) view.findViewById(R.id.llVersion);
		// Defaults to true when the key has never been written.
		wifiIsClose = DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", true);
		TextView tvCurrentVersion = (TextView) view.findViewById(R.id.tvCurrentVersion);
		tvCurrentVersion.setText("版本号".concat(String.valueOf(versionName)));
		ivSwitchWifi = (ImageView) view.findViewById(R.id.ivSwitchWifi);
		llGiveComment = (LinearLayout) view.findViewById(R.id.llGiveComment);
		llClearCache = (LinearLayout) view.findViewById(R.id.llClearCache);
		// The new-version marker stays at its layout visibility unless the flag is set; the same
		// flag decides what a click on the version row does.
		if (SonatCfg.NEW_VERSION) {
			tvNewVersion.setVisibility(View.VISIBLE);
		}
		tvCacheSize = (TextView) view.findViewById(R.id.tvCacheSize);
		// Any exception from the size calculation is only logged, and the label keeps its layout
		// text.
		try {
			tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		btQuitAccount = (Button) view.findViewById(R.id.btQuitAccount);

		// The icon is set to match the stored flag before any click.
		if (wifiIsClose) {
			ivSwitchWifi.setImageResource(R.mipmap.wifi_close);
		} else {
			ivSwitchWifi.setImageResource(R.mipmap.wifi_open);
		}

		ivSwitchWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the flag, swaps the icon and writes the new value at once, so
				// the icon and the preference stay in step.
				if (wifiIsClose) {
					ivSwitchWifi.setImageResource(R.mipmap.wifi_open);
					wifiIsClose = false;
					DorraliaPrefs.getPref().putBoolean("WIFI_IS_CLOSE", wifiIsClose);
				} else if (!wifiIsClose) {
					ivSwitchWifi.setImageResource(R.mipmap.wifi_close);
					wifiIsClose = true;
					DorraliaPrefs.getPref().putBoolean("WIFI_IS_CLOSE", wifiIsClose);
				}
			}
		});

		llGiveComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri;
				try {
					// The market: scheme opens this package's page in whichever app handles it. If
					// no app handles it, startActivity throws ActivityNotFoundException and a
					// toast is shown instead.
					uri = Uri.parse("market://details?id=" + mwf.get().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket);

				} catch (ActivityNotFoundException e) {
					Toastor.showToast("您还没有安装应用市场");
				}
			}
		});

		llClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});

		btQuitAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitAccount();
			}
		});

		llVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SonatCfg.NEW_VERSION) {
					InstallerUtils mInstallerUtils = new InstallerUtils();
					mInstallerUtils.checkVersion(SettingFragment.this);
				} else {
					Toastor.showLongToast("已是最新版本，无需升级");
				}
			}
		});
	}

	private void clearCache() {
		new CommDialog()
				.setDialogLayout(R.layout.common_dialog_layout)
				.setItemText(R.id.tvPrompt, "确定清除缓存吗？")
				.setClickListener(R.id.btCancel, "取消")
				.setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DataCleanManager.clearAllCache(getContext());
						// The label is set to "0K" directly instead of recomputing the size after
						// clearing.
						tvCacheSize.setText("0K");

					}
				})
				.show(getFragmentManager(), "tag");

	}

	private void quitAccount() {
		new CommDialog()
				.setDialogLayout(R.layout.common_dialog_layout)
				.setItemText(R.id.tvPrompt, "确定退出当前帐号吗？")
				.setClickListener(R.id.btCancel, "取消")
				.setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// keep these flags across the logout that clears all prefs
						boolean isFirst = DorraliaPrefs.getPref().getBoolean("isFirst", true);
						boolean notHelpSearch = DorraliaPrefs.getPref().getBoolean("not_help");
						DorraliaPrefs.getPref().clear();
						DorraliaPrefs.getPref().putBoolean("not_help", notHelpSearch);
						DorraliaPrefs.getPref().putBoolean("isFirst", isFirst);
						// WIFI_IS_CLOSE is restored from the field instead of being read before
						// clear(); the field holds the value the toggle last wrote.
						DorraliaPrefs.getPref().putBoolean("WIFI_IS_CLOSE", wifiIsClose);
						// Sets RESULT_OK so the caller can see that logout happened, then closes
						// this screen through the back action.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().onBackPressed();
					}
				})
				.show(getFragmentManager(), "tag");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause for the analytics SDK's page
		// timing.
		MobclickAgent.onPageStart("SettingFragment"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}
}
