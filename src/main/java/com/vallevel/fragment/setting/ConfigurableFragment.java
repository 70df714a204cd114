package com.vallevel.fragment.setting;

/**
 * A settings fragment that takes the saved source config before it is shown and reports the
 * config the user chose.
 */
public interface ConfigurableFragment {

	HotspotConfig getConfig();

	void applyConfig(HotspotConfig config);

	class HotspotConfig {
		private final String host;
		private final String port;
		private final int selectedIndex;

		public HotspotConfig(String host, String port, int selectedIndex) {
			this.host = host;
			this.port = port;
			this.selectedIndex = selectedIndex;
		}

		public String getHost() {
			return host;
		}

		public String getPort() {
			return port;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}
	}
}
