/*
 * Lets the user pick a lesson source from a spinner and shows the matching settings fragment for
 * it. Leaving by the back button or system back saves the chosen host, port and source to the
 * application singleton and to the "SystemSetting" preferences, but only when validation passes.
 * The screen also handles the offline switch, SD card and USB storage access, and clearing the
 * unzip cache behind a progress dialog and wake lock. The static helpers write a default or
 * fallback config without the screen. On a configuration change the layout is rebuilt in place,
 * and setupViews reads back the spinner position and switch state stored in fields.
 */
package com.vallevel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallevel.activity.view.AppAlertDialog;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.LanguageHelper;
import com.vallevel.core.broadcast.BroadcastHelper;
import com.vallevel.core.broadcast.ResultCallback;
import com.vallevel.fragment.setting.CloudFragment_;
import com.vallevel.fragment.setting.ConfigurableFragment;
import com.vallevel.fragment.setting.ConfigurableFragment.HotspotConfig;
import com.vallevel.fragment.setting.CustomFragment_;
import com.vallevel.fragment.setting.HotspotFragment_;
import com.vallevel.fragment.setting.SettingBaseFragment;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;
import com.vallevel.standard.service.permission.PermissionUtils;
import com.yanzhenjie.permission.AndPermission;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Views, the extra and the click handlers are bound from these annotations by the
 * SettingHotspotActivity_ subclass, which is the class actually started.
 */
@EActivity(R.layout.activity_setting_hotspot_v3)
public class SettingHotspotActivity extends FragmentActivity {

	/**
	 * The spinner position is both the fragment cache key and the source model type that
	 * validateAndSave stores.
	 */
	@ViewById(R.id.cloudAddressSpinner_lesson)
	NiceSpinner cloudAddressSpinner;
	@ViewById(R.id.select_cloud_back)
	Button cloudBackButton;
	@ViewById(R.id.mIVBackButton)
	Button backButton;

	@ViewById(R.id.mTextSettings)
	TextView settingsText;
	@ViewById(R.id.mTextLessSource)
    TextView lessSourceText;
	@ViewById(R.id.versionInfo)
    TextView versionText;
	@ViewById(R.id.content_device_id)
    TextView deviceIdText;

	/**
	 * The switch value goes into application offline mode on every validateAndSave, even when the
	 * URL is rejected.
	 */
	@ViewById(R.id.mOfflineSwitch)
	Switch offlineSwitch;
	/**
	 * The tag carries the storage state set by updateSdCardButton: 1 (SD card required but not
	 * ready), 2 (USB storage found) or null; requestStoragePermission passes it on to
	 * handleEnableSdCard.
	 */
	@ViewById(R.id.enableSdCardBtn)
	Button enableSdCardButton;

	/**
	 * Keyed by spinner position as a string, so each fragment is built once and reused while the
	 * activity lives, and values typed into it survive switching away and back.
	 */
	HashMap<String, Fragment> fragments = new HashMap<>();
	/**
	 * Snapshot of the application's host, port and selected source, taken in setupViews and pushed
	 * into each configurable fragment when it is shown.
	 */
	HotspotConfig hostConfig;

	/**
	 * Defaults to false, in which case setupViews finishes the screen at once with RESULT_OK.
	 */
	@Extra("mNeedSetting")
	boolean needSetting;

	EQLServiceUtils serviceUtils;
	protected BroadcastHelper broadcastHelper;

	/**
	 * Maps "0" to the cloud fragment, "1" to the hotspot fragment and every other key to a custom
	 * fragment; "2" and "5" are different keys, so each gets its own instance.
	 */
	private Fragment getFragment(String id) {
		if (fragments.containsKey(id)) {
			return fragments.get(id);
		}

		SettingBaseFragment fragment;
		if ("0".equals(id)) {
			fragment = new CloudFragment_();
		} else if ("1".equals(id)) {
			fragment = new HotspotFragment_();
		} else {
			fragment = new CustomFragment_();
		}

		fragments.put(id, fragment);
		return fragment;
	}
	
	/**
	 * Saves the host of the region at the clamped saved index with port "80" and model type 0. For
	 * example, with a saved source of 7 and three regions, index 0 is used. On an empty region
	 * list, get(0) throws IndexOutOfBoundsException.
	 */
	public static void applyDefaultHotspot(Context context) {
		int selectIndex = getSavedModelIndex();
		String regionCode = EQLApplication.getRegionList().get(selectIndex);
		String defaultHost = EQLApplication.getRegionHost(regionCode);
		HotspotConfig config = new HotspotConfig(defaultHost, "80", selectIndex);

		saveConfig(config, 0, context);
	}

	/**
	 * A null config changes nothing and returns false. Otherwise it writes the application
	 * singleton first and then the preferences, and clears offline mode in both. commit() writes
	 * synchronously, so the values are stored before the method returns.
	 */
	public static boolean saveConfig(HotspotConfig config, int sourceModelType, Context context) {
		if (config != null) {
			String host = config.getHost();
			String port = config.getPort();
			int selectedSource = config.getSelectedIndex();

			EQLApplication.getInstance().setSourceModel(sourceModelType);
			EQLApplication.getInstance().setCloudHost(host);
			EQLApplication.getInstance().setCloudPort(port);
			EQLApplication.getInstance().setSelectedSource(selectedSource);
			EQLApplication.getInstance().setOfflineMode(false);

			SharedPreferences prefsSharedPreferences = context.getSharedPreferences("SystemSetting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefsSharedPreferences.edit();
			editor.putInt("SystemSetting_Model", sourceModelType);
			editor.putString("SystemSetting_Host", host);
			editor.putString("SystemSetting_Port", port);
			editor.putBoolean("SystemSetting_Offline", false);
			editor.putInt("SystemSetting_Select", selectedSource);
			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * Saves an empty host with port "8886" under model type 1, keeping the clamped saved source
	 * index.
	 */
	public static void applyFallbackHotspot(Context context) {
		String selectHost = "";
		String selectPort = "8886";
		int selectIndex = getSavedModelIndex();
		HotspotConfig config = new HotspotConfig(selectHost, selectPort, selectIndex);

		saveConfig(config, 1, context);
	}

    /**
     * The config is reapplied every time, so a cached fragment is reset to hostConfig when it is
     * shown again. commitAllowingStateLoss lets the swap go through even if it fires after the
     * state has been saved.
     */
    private void showFragment(int index) {
	    FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = getFragment(String.valueOf(index));
		if (fragment instanceof ConfigurableFragment) {
            ((ConfigurableFragment) fragment).applyConfig(hostConfig);
        }
		ft.replace(R.id.myfragment, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Clamps the stored source into [0, size): -1 or size both give 0, and an empty list gives 0
	 * for any value.
	 */
	public static int getSavedModelIndex() {
		int selectedSource = EQLApplication.getInstance().getSelectedSource();
		List<String> regionList = EQLApplication.getRegionList();
		int selectIndex = (selectedSource < 0 || selectedSource >= regionList.size()) ?
				0 : selectedSource;

		return selectIndex;
	}

	/**
	 * The screen stays open while validateAndSave reports an invalid URL.
	 */
	@Click(R.id.mIVBackButton)
    void tryFinish() {
		if (validateAndSave()) {
			finish();
		}
	}

	public void setSpinnerIndex(int index) {
        cloudAddressSpinner.setSelectedIndex(index);
    }

	/**
	 * The previous toast is cancelled before a new one is shown, so quick repeated messages
	 * replace each other instead of queueing.
	 */
	@SuppressLint("ShowToast")
    Toast toast;
	synchronized void showToast(String hintText, int duration) {
		try {
			if(toast!=null)toast.cancel();
			toast=Toast.makeText(SettingHotspotActivity.this, hintText, duration);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an indeterminate dialog that the user cannot cancel.
	 */
	public void showProgress(String title, String msg){
		showProgressDialog(title, msg, false);
	}
	
	public ProgressDialog progressDialog;
	/**
	 * The alert cannot be cancelled, so it closes only through its button; nothing is shown once
	 * the activity is finishing, and exceptions are only logged.
	 */
	public void showAlert(String title, String message, String btnOkstring,DialogInterface.OnClickListener listener){
		try{
			if(isFinishing())return;

			AppAlertDialog builder = new AppAlertDialog(SettingHotspotActivity.this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setMessage(message);
			builder.setPositiveButton(btnOkstring, listener);
			builder.create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as showAlert, with an added negative button; a null listener just closes the dialog.
	 */
	public void showConfirm(String title, String message, String confirmText, String cancelText, android.content.DialogInterface.OnClickListener confirm, android.content.DialogInterface.OnClickListener cancel) {
		try{
			if(isFinishing())return;

			AppAlertDialog builder = new AppAlertDialog(SettingHotspotActivity.this);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setMessage(message);
			builder.setPositiveButton(confirmText, confirm);
			builder.setNegativeButton(cancelText, cancel);
			builder.create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * dismissProgress runs first and nulls the field, so a fresh dialog is normally built. Its
	 * content is replaced after show() by the custom layout, whose progressText view shows msg, or
	 * is hidden when msg is null or empty. The orientation is then locked to the current screen
	 * orientation until dismissProgress restores savedOrientation.
	 */
	public void showProgressDialog(String title, String msg, boolean cancle) {
		dismissProgress();
		try{
			if(progressDialog==null){
				progressDialog = new ProgressDialog(SettingHotspotActivity.this);
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(cancle);
				progressDialog.setOnCancelListener(null);
				progressDialog.show();
				// The transparent window background leaves only the custom layout visible.
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progressdialog);
			}else{
				progressDialog.setTitle(title);
				progressDialog.setMessage(msg);
				progressDialog.setCancelable(cancle);
				progressDialog.show();
			}
			TextView txt = progressDialog.getWindow().findViewById(R.id.progressText);
			if(msg!=null && !msg.equals("")) {
				txt.setText(msg);
				txt.setVisibility(View.VISIBLE);
			}
			else {
				txt.setText("");
				txt.setVisibility(View.GONE);
			}

			lockOrientation(AppUtils.getScreenOrientation(SettingHotspotActivity.this));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The base context is wrapped before super so resources resolve in the language chosen through
	 * LanguageHelper.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		newBase = LanguageHelper.attachBaseContext(newBase);
		super.attachBaseContext(newBase);
	}

	/**
	 * Held only while the cache is being cleared. If acquiring it fails, the error is swallowed
	 * and the field may stay null, which releaseWakeLock tolerates.
	 */
	PowerManager.WakeLock wakeLock = null;
	void acquireWakeLock(){
		try{
			PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VallevelService:DownloadApk");
			wakeLock.acquire();
		}catch(Exception e){

		}
	}

	/**
	 * The requested orientation captured on the first setupViews and not on later rebuilds;
	 * dismissProgress restores it.
	 */
	private int savedOrientation = 0;
	/**
	 * setRequestedOrientation is called only when the value actually changes.
	 */
	public void lockOrientation(int targetOrientation) {
		if (targetOrientation != getRequestedOrientation())
			setRequestedOrientation(targetOrientation);
	}

	/**
	 * Reached from the asynchronous cache-clear callback, so the annotation moves the work to the
	 * UI thread before it touches the dialog and views.
	 */
	@UiThread()
	void showClearCacheSuccess() {
		dismissProgress();
		releaseWakeLock();
		showAlert(getString(R.string.dialog_prompt),getString(R.string.sdcard_zip_unzip_clear_cache_success),getString(R.string.operation_ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
	}

	/**
	 * Any mode other than 1 asks for confirmation and then opens the zip directory picker. Its
	 * result comes back in onActivityResult under getFindZipRequestCode; cancelling passes a null
	 * listener, which just closes the dialog.
	 */
	protected void handleEnableSdCard(int mode) {
		if(mode == 1) {
			AppUtils.isSdCardReady();
		}
		else {
			showConfirm(getString(R.string.dialog_prompt), getString(R.string.enable_sdcard_info),
					getString(R.string.operation_ok), getString(R.string.operation_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							EQLServiceUtils.selectZipDir(SettingHotspotActivity.this, EQLServiceUtils.getFindZipRequestCode());
						}
					}, null);
		}
	}

	@Click(R.id.select_cloud_back)
	void closeActivity(){
		finish();
	}

	/**
	 * After confirmation it shows progress, takes the wake lock and starts the asynchronous clear.
	 * The success alert follows whatever Boolean the callback receives.
	 */
	@Click(R.id.clearUnZipSdCardCacheBtn)
	void confirmClearCache(){
		showConfirm(getString(R.string.dialog_prompt), getString(R.string.sdcard_zip_unzip_clear_cache_info),
				getString(R.string.operation_ok), getString(R.string.operation_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress("", "");
						acquireWakeLock();

						getServiceUtils().ClearSDCardCacheAsync(new EQLServiceUtils.CommonListener<Boolean>() {
							@Override
							public void onResult(Boolean result) {
								showClearCacheSuccess();
							}
						});
					}
				}, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Once permission is granted, the button is refreshed first so its tag reflects current
	 * storage, then the tag decides the action. A denied request does nothing.
	 */
	@Click(R.id.enableSdCardBtn)
	void requestStoragePermission() {
		PermissionUtils.Start(this, Arrays.asList(
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE),

				false, new PermissionUtils.PermissionListener() {
					@Override
					public void Success() {
						updateSdCardButton();

						Object tag = enableSdCardButton.getTag();
						if(tag != null) {
							// The cast holds because updateSdCardButton only ever sets the tag to
							// the Integer 1 or 2.
							int sdCardState = (Integer) tag;
							handleEnableSdCard(sdCardState);
						}
						else {
							updateSdCardButton();
						}
					}

					@Override
					public void Failed() {
					}
				});
	}

	/**
	 * Runs after views are bound, and again after every later setContentView, so the null check
	 * keeps the app-config receiver from being registered twice. Each config broadcast reapplies
	 * the language.
	 */
	@AfterViews
	void setupViews() {
		if(!needSetting) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		if(getBroadcastHelper().appConfigReceiver == null)
			getBroadcastHelper().registerAppConfig(new ResultCallback<Boolean>(){
				@Override
				public void onResult(Boolean success) {
					LanguageHelper.attachBaseContext(SettingHotspotActivity.this);
				}
			});

		deviceIdText.setText(EQLServiceUtils.getDeviceId(this));
		Typeface lato_black = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");
		Typeface lato_heavy = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Heavy.ttf");
		Typeface lato_medium = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Medium.ttf");

		offlineSwitch.setTypeface(lato_medium);
		backButton.setTypeface(lato_medium);
		cloudBackButton.setTypeface(lato_black);
		settingsText.setTypeface(lato_heavy);
		lessSourceText.setTypeface(lato_heavy);

        setVersionText();

        final String[] regionList = EQLApplication.getHotspotSourceNames(this);


		// The saved source model doubles as the spinner position, matching validateAndSave, which
		// stores the position as the model type.
		int defaultModel = EQLApplication.getInstance().getSourceModel();
		String host =EQLApplication.getInstance().getCloudHost();
		String port =EQLApplication.getInstance().getCloudPort();
		int selectIndex = EQLApplication.getInstance().getSelectedSource();
		hostConfig = new HotspotConfig(host, port, selectIndex);

		// Every selection swaps the shown fragment through showFragment.
		cloudAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> a, View v, int position, long l) {
				showFragment(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> a) {
			}
		});
		cloudAddressSpinner.setTileText(getString(R.string.login_v3_select_lesson_source));
		List<String> dataset = new ArrayList<>();
		for(String s:regionList){
			dataset.add(s);
		}
		cloudAddressSpinner.attachDataSource(dataset);
		// savedSelectedIndex is -1 until a configuration change, so a rebuild returns to the
		// user's unsaved position and a first start uses the saved model.
		cloudAddressSpinner.setSelectedIndex(savedSelectedIndex != -1 ? savedSelectedIndex : defaultModel);
		// savedState exists only after onConfigurationChanged; it keeps the unsaved switch state,
		// and savedOrientation is captured only on the first pass.
		if(savedState!=null) {
			offlineSwitch.setChecked(savedState.offline);
		}
		else {
			boolean isOfflineMode = ((EQLApplication) getApplication()).isOfflineMode();
			offlineSwitch.setChecked(isOfflineMode);

			savedOrientation = getRequestedOrientation();
		}

		updateSdCardButton();
	}

	/**
	 * Validates and saves the config of the fragment at the current spinner position and returns
	 * whether the screen may close. A null config skips the URL check, so it still returns true,
	 * but saveConfig then declines and no RESULT_OK is set. An invalid URL shows a toast, saves
	 * nothing and returns false. A fragment that is not configurable saves nothing and returns
	 * true. The offline switch is applied last, after saveConfig has cleared offline mode, so the
	 * switch decides the application's state while the preferences keep false.
	 */
	boolean validateAndSave() {
		boolean canFinish = true;
		Fragment fragment = getFragment(String.valueOf(cloudAddressSpinner.getSelectedIndex()));
		if (fragment instanceof ConfigurableFragment) {
            HotspotConfig config = ((ConfigurableFragment) fragment).getConfig();
            int selectedSource = cloudAddressSpinner.getSelectedIndex();
            if (config != null) {
                canFinish = AppUtils.isValidUrl(config.getHost(), config.getPort());
            }

            if (canFinish) {
                if (saveConfig(config, selectedSource, this)) {
                    setResult(RESULT_OK);
                }
            } else {
                showToast(getString(R.string.invalid_url), Toast.LENGTH_LONG);
            }
        }
        ((EQLApplication) getApplication()).setOfflineMode(offlineSwitch.isChecked());
		return canFinish;
	}

    /**
     * A failed package lookup leaves version empty, and then the label keeps its layout text.
     */
    void setVersionText() {
        String version = "";
        String packageName = "";

        try{
            packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        }catch(Exception e) {}

        if(!"".equals(version)) {
            versionText.setText("V " + version);
        }
    }

	/**
	 * Starts hidden with no tag. With permission, it becomes visible with tag 1 when an SD card is
	 * required but not ready, or with tag 2 when no SD card is required but USB storage is
	 * present. Without permission, it is shown with the default text and a null tag, so tapping it
	 * only requests the permissions.
	 */
	void updateSdCardButton() {
		boolean writePermission = AndPermission.hasPermissions(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);

		enableSdCardButton.setVisibility(View.GONE);
		enableSdCardButton.setTag(null);
		int resId = R.string.enable_sdcard;

		if(writePermission) {
			if (AppUtils.isSdCardRequired(this)) {
				if(!AppUtils.isSdCardReady()) {
					enableSdCardButton.setVisibility(View.VISIBLE);
					enableSdCardButton.setTag(1);

					resId = R.string.enable_sdcard_select;
				}
			}
			else if(AppUtils.hasUsbStorage() || EQLServiceUtils.CheckHasUsbWithNoRemovableDevice(this)) {
				enableSdCardButton.setVisibility(View.VISIBLE);
				enableSdCardButton.setTag(2);

				resId = R.string.enable_sdcard_select;
			}
		}
		enableSdCardButton.setText(resId);

        getServiceUtils().canUnZipAllFiles();
        if (!writePermission) {
            enableSdCardButton.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * A zip picker result is handled only on RESULT_OK. The all-files access result is checked
	 * whatever the result code, because readiness is read again from AppUtils; its toast appears
	 * only when that access is required.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == EQLServiceUtils.getFindZipRequestCode()) {
                EQLServiceUtils.writeZipPath(this, data , true);
                updateSdCardButton();
				showToast(getString(R.string.enable_sdcard_select_success), Toast.LENGTH_SHORT);
            }
        }
        if(requestCode == EQLServiceUtils.getAccessAllFileRequestCode()) {
            updateSdCardButton();
            if(AppUtils.isAllFilesAccessRequired()) {
				showToast(getString(AppUtils.isSdCardReady() ?
						R.string.enable_sdcard_access_success : R.string.enable_sdcard_access_failed), Toast.LENGTH_SHORT);
			}
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the same gate as the back button, so an invalid URL keeps the screen open.
	 */
	@Override
	public void onBackPressed() {
		if(validateAndSave()) {
            super.onBackPressed();
        }
	}

	/**
	 * Null-safe; nulls the field after release so a second call does nothing.
	 */
	void releaseWakeLock() {
		try {
			if(wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}catch (Exception ex) {
		}
	}

	/**
	 * The saved orientation is restored before dismissing, and nulling the field makes the next
	 * showProgressDialog build a new dialog.
	 */
	public void dismissProgress() {
		try{
			if(progressDialog!=null){
				lockOrientation(savedOrientation);
				progressDialog.dismiss();

				progressDialog=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Built lazily so onDestroy can unregister even if setupViews never registered.
	 */
	BroadcastHelper getBroadcastHelper() {
		if(broadcastHelper == null)
			broadcastHelper = new BroadcastHelper(this);
		return broadcastHelper;
	}

	EQLServiceUtils getServiceUtils() {
		if(serviceUtils == null) {
			serviceUtils = new EQLServiceUtils(this);
		}
		return serviceUtils;
	}

	/**
	 * Pairs with the registration in setupViews.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		getBroadcastHelper().unregisterAppConfig();
	}

	/**
	 * Marks this as the current activity and rechecks SD card state on every resume, before
	 * super.onResume.
	 */
	@Override
	protected void onResume() {
		EQLApplication.getInstance().setCurrentActivity(this);
		AppUtils.checkSdCardState(this);
		super.onResume();
	}

	private static class OfflineState {
		public boolean offline;
	}

	/**
	 * -1 means no configuration change has happened yet; otherwise it is the spinner position to
	 * restore.
	 */
	int savedSelectedIndex = -1;
	private OfflineState savedState = null;
	/**
	 * The activity is not recreated here, so it clears the fragments and keeps the switch state
	 * and spinner position in fields. It then re-inflates the layout with the language reapplied.
	 * In the subclass, setContentView rebinds views and calls setupViews again, which reads those
	 * fields. The fragments map still holds the old instances, and showFragment reuses them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LanguageHelper.attachBaseContext(this);

		savedState = new OfflineState();
		this.savedState.offline = offlineSwitch.isChecked();

		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				ft.remove(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		// Runs the removals now so the old fragments are gone before the new layout is inflated.
		fragmentManager.executePendingTransactions();

		savedSelectedIndex = cloudAddressSpinner.getSelectedIndex();
		// Closes any open drop-down tied to the old view before the layout is replaced.
		cloudAddressSpinner.dismissDropDown();
		setContentView(R.layout.activity_setting_hotspot_v3);
	}
}
