/*
 * Binds the views, click handlers and the "mNeedSetting" extra for SettingHotspotActivity and runs
 * showClearCacheSuccess on the UI thread. onCreate registers this activity on a temporary
 * notifier, reads the extra and calls super.onCreate, then restores the previous notifier and sets
 * the layout. Every setContentView overload then fires onViewChanged, which looks up the views,
 * attaches listeners and calls setupViews last. An intent builder starts the screen from a context
 * or a support fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingHotspotActivity_ extends SettingHotspotActivity implements HasViews, OnViewChangedListener {
	
	/**
	 * Holds this activity as its only listener, and each setContentView overload notifies it.
	 */
	private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    
	/**
	 * The notifier is swapped so registerOnViewChangedListener in init_ lands on
	 * viewChangedNotifier_. Because setContentView comes after init_, needSetting is already read
	 * when setupViews runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_setting_hotspot_v3);
	}
    
	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readNeedSettingExtra();
	}
    
	/**
	 * needSetting keeps its current value when there are no extras or the key is missing.
	 */
	private void readNeedSettingExtra() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null&& extras_.containsKey("mNeedSetting")) {
			this.needSetting = extras_.getBoolean("mNeedSetting");
		}
	}
    
	/**
	 * Every layout change, including the rebuild in onConfigurationChanged, rebinds the views and
	 * reruns setupViews.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewChangedNotifier_.notifyViewChanged(this);
	}
    
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewChangedNotifier_.notifyViewChanged(this);
	}
    
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewChangedNotifier_.notifyViewChanged(this);
	}
    
	public static SettingHotspotActivityIntentBuilder intent(Context context) {
		return new SettingHotspotActivityIntentBuilder(context);
	}
    
	public static SettingHotspotActivityIntentBuilder intent(Fragment supportFragment) {
		return new SettingHotspotActivityIntentBuilder(supportFragment);
	}
    
	/**
	 * Fields are assigned before any listener or setupViews uses them. Each listener is attached
	 * only if its view exists in the current layout, and setupViews runs last.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		cloudAddressSpinner = ((NiceSpinner) hasViews.internalFindViewById(R.id.cloudAddressSpinner_lesson));
		cloudBackButton = ((Button) hasViews.internalFindViewById(R.id.select_cloud_back));
		backButton = ((Button) hasViews.internalFindViewById(R.id.mIVBackButton));
		settingsText = ((TextView) hasViews.internalFindViewById(R.id.mTextSettings));
		lessSourceText = ((TextView) hasViews.internalFindViewById(R.id.mTextLessSource));
		versionText = ((TextView) hasViews.internalFindViewById(R.id.versionInfo));
		deviceIdText = ((TextView) hasViews.internalFindViewById(R.id.content_device_id));
		offlineSwitch = ((Switch) hasViews.internalFindViewById(R.id.mOfflineSwitch));
		enableSdCardButton = ((Button) hasViews.internalFindViewById(R.id.enableSdCardBtn));
		
		View.OnClickListener onClickListener__clearUnZipSdCardCacheBtn;
		
		
		View view = hasViews.internalFindViewById(R.id.unZipLayout);
		
		View view2 = hasViews.internalFindViewById(R.id.clearUnZipSdCardCacheBtn);
		
		Button cloudBackButton1 = cloudBackButton;
		
		
		if (cloudBackButton1 != null) {
			cloudBackButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingHotspotActivity_.this.closeActivity();
				}
			});
		}
		
		onClickListener__clearUnZipSdCardCacheBtn = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingHotspotActivity_.this.confirmClearCache();
			}
		}
		;
		if (view2!= null) {
			view2.setOnClickListener(onClickListener__clearUnZipSdCardCacheBtn);
		}
		
		Button enableSdCardButton1 = enableSdCardButton;
		
		
		if (enableSdCardButton1 != null) {
			enableSdCardButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingHotspotActivity_.this.requestStoragePermission();
				}
			});
		}
		
		Button backButton1 = backButton;
		
		
		if (backButton1 != null) {
			backButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SettingHotspotActivity_.this.tryFinish();
				}
			});
		}
		
		this.setupViews();
	}
    
	/**
	 * Unchecked cast: the caller's expected type must match the view with that id.
	 */
	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}
    
	/**
	 * Rereads the extra from the new intent; setupViews is not run again here.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readNeedSettingExtra();
	}
    
	/**
	 * Posts the base method to the UI thread with an empty id and no delay, so callers on
	 * background threads can safely reach the views.
	 */
	@Override
	void showClearCacheSuccess() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				SettingHotspotActivity_.super.showClearCacheSuccess();
			}
		}, 0L);
	}
    
	public static class SettingHotspotActivityIntentBuilder
        extends ActivityIntentBuilder<SettingHotspotActivityIntentBuilder>
    {
		
		private Fragment fragment_;
		
		public SettingHotspotActivityIntentBuilder(Context context) {
			super(context, SettingHotspotActivity_.class);
		}
		
		public SettingHotspotActivityIntentBuilder(Fragment fragment) {
			super(fragment.getActivity(), SettingHotspotActivity_.class);
			fragment_ = fragment;
		}
		
		/**
		 * From a fragment, the result goes back to that fragment. From an Activity context, it
		 * starts for a result with the last options. From any other context, it starts without a
		 * result, and requestCode is not used.
		 */
		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragment_!= null) {
				fragment_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}
        
	}
    
}
