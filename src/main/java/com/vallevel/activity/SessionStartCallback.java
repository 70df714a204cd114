/*
 * Continues after the server reconnect for a session that was already listed or while the hotspot
 * is on. A failed reconnect clears the progress dialog and shows a startup-failure toast. A
 * successful one logs in through the offline service with the activity's stored host, username,
 * password and school code. It then hands the finish to OfflineFinishCallback.
 */
package com.vallevel.activity;

import com.vallevel.api.LoginHelper;
import com.vallevel.api.domain.Session;
import com.vallevel.core.AppUtils;
import com.vallevel.core.ServerConnector;
import com.vallevel.standard.activity.sdk.R;

class SessionStartCallback implements ServerConnector.ConnectCallback{

    final GoBySessionCallback sessionCallback;
    final Session session;
    SessionStartCallback(GoBySessionCallback goBySessionCallback, Session session) {
        this.sessionCallback = goBySessionCallback;
        this.session = session;
    }

    @Override
    public void Failed(){
        this.sessionCallback.activity.getBaseHelper().dismissProgressDialogLater();
        this.sessionCallback.activity.getBaseHelper().showToast(AppUtils.getString(R.string.offline_service_startup_failed, this.sessionCallback.activity),0);
    }
    @Override
    public void Success(){
        LoginHelper.LoginWithOfflineService(this.sessionCallback.activity.serverHost, this.sessionCallback.activity.username, this.sessionCallback.activity.password, this.sessionCallback.activity.schoolCode, false, this.sessionCallback.activity, new OfflineFinishCallback(this));
    }

}
