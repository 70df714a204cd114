/*
 * Starts a local offline service before handing control to a subclass. ServiceInit resets the
 * flags, shows a waiting message, sets the service type and builds the service helper with two
 * listeners, then asks it to start. The file-copy listener and the service-status listener each
 * set their own flag and call serviceGo. serviceGoSync checks canCheckOfflineService, which here
 * needs both flags, and only then marks the status Started, dismisses the progress and calls
 * serviceGoImpl. A configuration change sets savedObject, which makes later ServiceInit calls do
 * nothing, and onDestroy unregisters the helper's receiver.
 */
package com.vallevel.api;

import android.content.res.Configuration;

import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ServerConfig;
import com.vallevel.standard.activity.sdk.R;
import com.vallevel.standard.service.api.EQLServiceUtils;

abstract public class StartServiceBaseActivity extends BaseActivity{
	/**
	 * Start status values: ServiceInit sets None, startOfflineService sets Starting, serviceGoSync
	 * sets Started, and isServiceStartFinished tests for Started.
	 */
	public static final int Service_Start_Status_None = 1;
	public static final int Service_Start_Status_Starting = 2;
	public static final int Service_Start_Status_Started = 3;
	/**
	 * Null until initEQLServiceUtils first runs and never rebuilt after that, which is why
	 * onDestroy checks for null.
	 */
	EQLServiceUtils eqlServiceUtils;
	private int serviceStartStatus = Service_Start_Status_None;
	boolean isCopyingFiles = false;
	boolean isServiceStarted = false;
	boolean isFileCopied = false;

	/**
	 * Only its nullness matters: once a configuration change sets it, nothing clears it, so
	 * ServiceInit skips its whole body for the rest of this instance's life.
	 */
	Object savedObject;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eqlServiceUtils != null) {
			eqlServiceUtils.UnRegisterReceiver();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		savedObject = new Object();
	}

    protected boolean isServiceStartFinished() {
        return serviceStartStatus == Service_Start_Status_Started;
    }

	public void ServiceInit() {
		if (savedObject == null) {
			// The flags are reset before the helper is built and started, so callbacks from this
			// start are judged against fresh state.
			serviceStartStatus = Service_Start_Status_None;
			showProgressInfo(getString(R.string.action_waiting));
			isCopyingFiles = false;
			isServiceStarted = false;
			isFileCopied = false;
			// Must run before initEQLServiceUtils, which copies ServerConfig.lastOctet into
			// LocalType, but only when it first creates the helper.
			initServiceLocalType();
			initEQLServiceUtils();
			// Runs after initEQLServiceUtils because startOfflineService dereferences
			// eqlServiceUtils without a null check.
			startOfflineService(true);
		}
	}

	/**
	 * derived class can implement serviceGoImpl
	 */
	protected abstract void serviceGoImpl() ;

    /**
     * Synchronized because the copy and status callbacks both end here, and the check and the
     * status change must not interleave.
     */
    synchronized void serviceGoSync(){
        if(canCheckOfflineService()){
            dismissProgressInfoWithNoUI();
			serviceStartStatus = Service_Start_Status_Started;
			serviceGoImpl();
        }
    }

	protected void copyFileEnd(boolean isEnd){
		// A failed copy only changes the message; End has already set isFileCopied, so the gate
		// can still open.
		if(!isEnd){
			showProgressInfo(getString(R.string.copy_file_failed));
		}
        serviceGo();
	}

    protected void serviceGo(){
		serviceGoSync();
    }

	protected void dismissProgressInfo() {
		getBaseHelper().dismissProgress();
	}

	protected void dismissProgressInfoWithNoUI() {
		getBaseHelper().dismissProgressWithNoUI();
	}

	protected void initServiceLocalType(){
		setServiceLocalType(2);
	}

	protected void setServiceLocalType(int localType){
		// Writes a shared static that every later-created helper reads through
		// initEQLServiceUtils.
		ServerConfig.lastOctet = localType;
	}

	protected void initEQLServiceUtils(){
		if (null == eqlServiceUtils) {
			eqlServiceUtils = new EQLServiceUtils(this);
			eqlServiceUtils.IsDebug = false;
			eqlServiceUtils.LocalType = ServerConfig.lastOctet;
			eqlServiceUtils.setCopyWebSiteListener(new EQLServiceUtils.CopyWebSiteListener() {
				@Override
				public void Start() {
					isCopyingFiles = true;
					showProgressInfo(getString(R.string.initial_setup_info));
				}
				
				@Override
				public void Nothing() {
					// No copy was needed, so this counts as a successful copy.
					isFileCopied = true;
					copyFileEnd(true);
				}
				
				@Override
				public void End(boolean isSuccess) {
					isCopyingFiles = false;
					isFileCopied = true;
					copyFileEnd(isSuccess);
				}
			});
			eqlServiceUtils.setServiceStatusListener(new EQLServiceUtils.ServiceStatusListener() {
				
				@Override
				public void Success(int serveType, String host, int port) {
					receiveServiceStatus(host ,port);
					isServiceStarted = true;
					serviceGo();
				}
				
				@Override
				public void Failed(int status) {
					// A failure also sets isServiceStarted, so the subclass still runs after the
					// copy ends even if the service did not start.
					isServiceStarted = true;
					serviceGo();
				}
			});
			eqlServiceUtils.RegisterReceiver();
		}
	}

	protected void receiveServiceStatus(String host ,int port){
		EQLApplication.getInstance().setApiHost(host);
		ServerConfig.baseUrl = String.format("http://%1$s:%2$s/", host,port);
	}

	public void startOfflineService(boolean isCreate) {
		String cloudHost = EQLApplication.getInstance().getCloudHost();
		String cloudPort = EQLApplication.getInstance().getCloudPort();
		int sourceModel = EQLApplication.getInstance().getSourceModel();
		int selectedSource = EQLApplication.getInstance().getSelectedSource();
		String offlineServiceName = "VallevelOffline";
		// The status is set before the start request, so isServiceStartFinished reads false while
		// the service starts.
		serviceStartStatus = Service_Start_Status_Starting;
		// The local service listens on the local address its settings keep (this device's own by
		// default) and reaches the cloud at the cloud host and port.
		String localAddress = com.vallevel.standard.service.common.Utils.getLocalAddress(this, ServerConfig.localHost());
		eqlServiceUtils.StartOfflineService(isCreate, localAddress, EQLApplication.getInstance().getCloudUrl(), sourceModel, selectedSource, offlineServiceName);
	}

	protected boolean NeedOpenLive(){
		return true;
	}

	@Override
	public boolean NeedCheckCookie() {
		// Overrides the base class, which returns true.
		return false;
	}

	protected void showProgressInfo(String text) {
		getBaseHelper().showLoading("", text);
	}

	@Override
	public boolean canCheckOfflineService(){
		// Replaces the base class's unconditional true: both the copy and the service callbacks
		// must have arrived.
		return isServiceStarted && isFileCopied;
	}
}
