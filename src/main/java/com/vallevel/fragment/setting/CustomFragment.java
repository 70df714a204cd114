/*
 * Holds a hand-typed server address and splits it into host and port for getConfig. setupViews
 * fills the input with buildAddress, so port "80" is shown as the bare host.
 */
package com.vallevel.fragment.setting;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class CustomFragment extends SettingBaseFragment implements ConfigurableFragment {

	public CustomFragment() {
	}

	@Override
	public HotspotConfig getConfig() {
		if (ipInput != null) {
			String str = ipInput.getText().toString();
			String addr[] = str.split(":");
			if (addr.length == 2) {
				return new HotspotConfig(addr[0], addr[1], selectedIndex);
			} else if (addr.length == 1) {
				return new HotspotConfig(addr[0], "80", selectedIndex);
			}
			return null;
		}
		return null;
	}
	
	@Override
	public void applyConfig(HotspotConfig config) {
		if (!initialized) {
			return;
		}
		initialized = false;
		host = config.getHost();
		// Here the port comes from the config instead of being fixed.
		port = config.getPort();
		this.selectedIndex = config.getSelectedIndex();
	}

	EditText ipInput;
	TextView ipLabel;
	
	void setupViews() {
		if (ipInput != null) {
			Typeface sansHeavyWoff = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Heavy.ttf");
			Typeface sansSemiBoldWoff = Typeface.createFromAsset(getActivity().getAssets(), "website/fonts/Lato-Semibold.ttf");

			ipLabel.setTypeface(sansHeavyWoff);
			ipInput.setTypeface(sansSemiBoldWoff);
			ipInput.setText(buildAddress());
		}
	}
}
