/*
 * Receives the result of looking a session up by code for MainActivityV4. A failure clears the
 * progress dialog and shows the message in an alert. An "OnSite" session goes to check-in with the
 * scanned info. Any other session first takes the user's student status, then goes on to its
 * offline-service login.
 */
package com.vallevel.activity;

import com.vallevel.api.LoginHelper;
import com.vallevel.api.domain.Session;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.QRCodeInfo;
import com.vallevel.standard.activity.sdk.R;

class GoBySessionCallback implements LoginHelper.GoBySessionCallBack {

    final MainActivityV4 activity;
    /**
     * True when the session list already held a session with the scanned code, as checked in
     * joinSessionWithCode.
     */
    final boolean hasSession;
    final QRCodeInfo info;

    GoBySessionCallback(MainActivityV4 c, boolean hasSession, QRCodeInfo info){
        this.activity = c;
        this.hasSession = hasSession;
        this.info = info;
    }

    @Override
    public void onFailure( int request, String s )
    {
        this.activity.getBaseHelper().dismissProgressDialogLater();
        this.activity.getBaseHelper().showAlert(this.activity.getString(R.string.dialog_sorry),  s);
    }

    @Override
    public void onSuccess( int request, Session s )
    {
        if(!"OnSite".equals(s.getSessionType()))
        {
            s.getSessionExtend().setSessionStudentStatus(EQLApplication.getInstance().getUserData().getSessionStudentStatus());
            // Log in at once only when the code matched no listed session and the hotspot is off;
            // otherwise the session is marked downloaded and SessionStartCallback logs in after
            // the server reconnects.
            if(!hasSession  && !EQLApplication.getInstance().isHotspotEnabled())
            {
                LoginHelper.LoginWithOfflineService( this.activity.serverHost,this.activity.username,this.activity.password,this.activity.schoolCode,false,this.activity, new SessionLoginCallback( this, s ));
            }
            else
            {
                s.setDownloaded(true);
                new ServerConnector(this.activity).reconnect(new SessionStartCallback(this, s));
            }
        }
        else
        {
            this.activity.startOnSiteSession(this.info);
        }
    }
}
