/*
 * Launch screen that sets a zero delay and service local type 14, leaves permission and child
 * setup empty, and on creation starts the login activity through its intent builder.
 */
package com.tornevio.standard.activity;

import com.vallevel.api.LaunchBaseActivity;

public class TorneVioLaunchActivity extends LaunchBaseActivity {

	@Override
	protected void initPermissions() {
	}
	@Override
	protected void initDelayTime() {
		/**
		 * show how long between every status
		 */
		setDelayTime(0);
	}
	@Override
	protected void initChild() {
		
	}

	@Override
	protected void initServiceLocalType() {
		setServiceLocalType(14);
	}

	@Override
	protected void onCreateImpl() {
		TorneVioLoginActivity_.intent(this).start();
	}
}
