/*
 * Ends the direct path from GoBySessionCallback: once the offline-service login finishes, it
 * clears the progress dialog and opens the content of the session the lookup returned.
 */
package com.vallevel.activity;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;
import com.vallevel.api.domain.Session;

class SessionLoginCallback implements LoginHelper.LoginWithOfflineServiceCallBack{

    final GoBySessionCallback sessionCallback;
    final Session session;
    SessionLoginCallback(GoBySessionCallback sessionCallback, Session s){
        this.sessionCallback = sessionCallback;
        this.session = s;
    }

    @Override
    public void onFinish(){
        this.sessionCallback.activity.getBaseHelper().dismissProgressDialogLater();
        ActivityStart.StartSessionContentActivity(this.sessionCallback.activity, session, 2);
    }

}
