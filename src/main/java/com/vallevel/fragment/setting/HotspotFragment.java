/*
 * Finds servers on the local network and lets the user pick one. The find button starts
 * threadCount HotspotSearchThread instances. Each reports its hosts to addDiscoveredHosts, which
 * merges addresses into hostList under a lock. Once every thread has reported, refreshHotspots
 * closes the progress dialog, shows the not-found dialog if nothing answered and rebuilds the
 * spinner. The spinner listener copies the pick into host and selectedHost, and getConfig always
 * reports port "8886".
 */
package com.vallevel.fragment.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.vallevel.activity.SettingHotspotActivity;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.core.AppUtils;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class HotspotFragment extends SettingBaseFragment implements ConfigurableFragment {

	public HotspotFragment() {
	}

	/**
	 * The address to pin at the top of the list. It is kept apart from host because
	 * refreshHotspots clears host after each search.
	 */
	private String selectedHost = "";
	
	@Override
	public HotspotConfig getConfig() {
		return new HotspotConfig(host, "8886", selectedIndex);
	}

	@Override
	public void applyConfig(HotspotConfig config) {
		if (!initialized) {
			return;
		}
		initialized = false;
		host = config.getHost();
		if (!host.startsWith("192.168")) {
			host = "";
		}
		selectedHost = host;
		port = "8886";
		this.selectedIndex = config.getSelectedIndex();
	}

	NiceSpinner hotspotSpinner;
	TextView hotspotLabel;
	Button findButton;

	/**
	 * hostList and finishedThreads are written from the search threads inside addDiscoveredHosts
	 * and cleared by resetSearch when a search starts.
	 */
	ArrayList<String> hostList = new ArrayList<String>();
	int threadCount = 3;
	List<Integer> finishedThreads = new ArrayList<Integer>();

	Typeface boldTypeface;
	Typeface mediumTypeface;
	
	private void startSearch() {
		resetSearch();
		for (int i=0; i<threadCount; i++) {
			final int threadIndex = i;
			HotspotSearchThread thread = new HotspotSearchThread() {
				@Override
				public void onSearchStart() {
				}

				@Override
				public void onSearchResult(Set hosts) {
					addDiscoveredHosts(hosts, threadIndex);
				}
			};
			thread.start();
		}
	}

	/**
	 * Runs on the calling search thread, and the raw Set is expected to hold
	 * HotspotSearchThread.FoundHost items. Addresses already listed are skipped, so a host that
	 * answers several threads appears once. A thread index is counted only once, so a repeated
	 * report cannot end the search early.
	 */
	void addDiscoveredHosts(Set hosts, int threadIndex) {
		synchronized(finishedThreads) {
			List<HotspotSearchThread.FoundHost> result = new ArrayList<HotspotSearchThread.FoundHost>();
			result.addAll(hosts);
			for (HotspotSearchThread.FoundHost host : result) {
				if (!hostList.contains(host.getAddress())) {
					hostList.add(host.getAddress());
				}
			}
			if (!finishedThreads.contains(threadIndex)) {
				finishedThreads.add(threadIndex);
			}
			// every search thread has reported
			if (finishedThreads.size() == threadCount) {
				refreshHotspots();
			}
		}
	}

	void refreshHotspots() {
		dismissProgress();
		// Clears the current pick so that a new one comes only from the refreshed spinner.
		host = "";
		if (hostList.size() == 0) {
			showNotFoundDialog();
		}
		updateSpinner();
	}

	void onFindNearClicked() {
		startSearch();
	}

	void setupViews() {
		Typeface sansHeavyWoff = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Heavy.ttf");
		boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Bold.ttf");
		mediumTypeface = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Medium.ttf");

		hotspotLabel.setTypeface(sansHeavyWoff);
		findButton.setTypeface(boldTypeface);
		
		// A host restored by applyConfig is listed before any search, so the spinner can show it
		// right away.
		if (!host.equals("")) {
			if (!hostList.contains(host)) {
				hostList.add(host);
			}
		}
		
		updateSpinner();

		hotspotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					HotspotFragment.this.selectedHost = HotspotFragment.this.host = hotspotSpinner.getSelectedItem();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// A not-found dialog still held from before the view was rebuilt is shown again.
		if (this.notFoundDialog != null) {
			showNotFoundDialog();
		}
	}
	
	void updateSpinner() {
		if (hotspotSpinner != null) {
			if (hostList.size() > 0) {
				// order by the address digits read as a number
				Collections.sort(hostList, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						int lvalue = 0, rvalue = 0;
						try {
							lvalue = Integer.valueOf(lhs.replace(".", ""));
						} catch (Exception ex) {
						}
						try {
							rvalue = Integer.valueOf(rhs.replace(".", ""));
						} catch (Exception ex) {
						}
						return lvalue - rvalue;
					}
				});
				// The remembered host is moved to index 0, which the code below selects.
				if (!selectedHost.equals("") && hostList.contains(selectedHost)) {
					hostList.remove(selectedHost);
					hostList.add(0, selectedHost);
				}
			}
			hotspotSpinner.setTileText(isAdded() ? AppUtils.getLocalizedString(R.string.login_v3_select_hotspot, getActivity()) : "");
			// With no hosts, the spinner is disabled and given an empty list.
			hotspotSpinner.setEnabled(hostList.size() > 0);
			hotspotSpinner.attachDataSource(hostList);
			if (hostList.size() > 0) {
				hotspotSpinner.setSelectedIndex(0);
			}
		}
	}

	AlertDialog notFoundDialog;

	public void showNotFoundDialog() {
		try {
			// Any earlier dialog is closed first, so notFoundDialog holds at most one dialog.
			if (notFoundDialog != null) {
				notFoundDialog.dismiss();
				notFoundDialog = null;
			}
			final Activity hostActivity = getActivity();
			if (hostActivity == null || hostActivity.isFinishing()) {
				return;
			}
			notFoundDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_Fullscreen).create();
			notFoundDialog.show(); // add dialog, find window element
			notFoundDialog.setCancelable(false);
			Window window = notFoundDialog.getWindow();
			notFoundDialog.setContentView(R.layout.activity_setting_hotspot_not_found_v3);
			((Button) window.findViewById(R.id.setCustomIpBtn)).setTypeface(boldTypeface);
			window.findViewById(R.id.setCustomIpBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Asks the hosting settings activity to switch its spinner to index 2. Under
					// any other activity the button only closes the dialog.
					if (hostActivity instanceof SettingHotspotActivity) {
						((SettingHotspotActivity) hostActivity).setSpinnerIndex(2);
					}
					notFoundDialog.dismiss();
					notFoundDialog = null;
				}
			});
			((TextView) window.findViewById(R.id.cancelBtn)).setTypeface(mediumTypeface);
			window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					notFoundDialog.dismiss();
					notFoundDialog = null;
				}
			});
		} catch (Exception ex) {
		}
	}

	void resetSearch() {
		// Also shows a waiting dialog with a localized message, which refreshHotspots dismisses
		// once all threads have reported.
		hostList.clear();
		finishedThreads.clear();
		showProgress("", AppUtils.getLocalizedString(R.string.action_waiting, getActivity()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (hotspotSpinner != null) {
			hotspotSpinner.dismissDropDown();
		}
		super.onConfigurationChanged(newConfig);
	}
}
