/*
 * Lets the user choose a cloud region and turns that choice into a host setting. The spinner
 * listener set up in setupSpinner maps the chosen region name to a host through EQLApplication and
 * records its position. getConfig and applyConfig move host and position in and out as a
 * HotspotConfig whose port is always "80".
 */
package com.vallevel.fragment.setting;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.standard.activity.sdk.R;

import java.util.List;

public class CloudFragment extends SettingBaseFragment implements ConfigurableFragment {
	public CloudFragment() {
	}

	@Override
	public HotspotConfig getConfig() {
		return new HotspotConfig(host, "80", selectedIndex);
	}

	@Override
	public void applyConfig(HotspotConfig config) {
		// Only the first config is applied. initialized starts true in SettingBaseFragment and is
		// cleared here, so a second call returns at once and keeps the user's current pick.
		if (!initialized) {
			return;
		}
		initialized = false;
		host = config.getHost();
		port = "80";
		this.selectedIndex = config.getSelectedIndex();
	}

	NiceSpinner regionSpinner;
	TextView regionLabel;

	void setupSpinner() {
		Typeface sansTypeface = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Heavy.ttf");
		regionLabel.setTypeface(sansTypeface);

		final List<String> regions = EQLApplication.getRegionList();
		if (regionSpinner != null) {
			regionSpinner.setTileText(isAdded() ? AppUtils.getLocalizedString(R.string.login_v3_select_cloud_region, getActivity()) : "");
			regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position >= 0) {
						String regionName = regionSpinner.getSelectedItem();
						host = EQLApplication.getRegionHost(regionName);
						CloudFragment.this.selectedIndex = position;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			regionSpinner.attachDataSource(regions);
			// Restores the stored position, so after applyConfig with selectedIndex 2 the spinner
			// reopens on the third region.
			regionSpinner.setSelectedIndex(this.selectedIndex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes an open dropdown before the base class handles the change; the field is null once
		// the view has been destroyed.
		if (regionSpinner != null) {
			regionSpinner.dismissDropDown();
		}
		super.onConfigurationChanged(newConfig);
	}
}
