/*
 * Ends the reconnect path: once the offline-service login started by SessionStartCallback
 * finishes, it clears the progress dialog and opens that callback's session content.
 */
package com.vallevel.activity;

import com.vallevel.api.ActivityStart;
import com.vallevel.api.LoginHelper;

class OfflineFinishCallback implements LoginHelper.LoginWithOfflineServiceCallBack{

    final SessionStartCallback activity;
    OfflineFinishCallback(SessionStartCallback activity){
        this.activity = activity;
    }

    @Override
    public void onFinish(){
        this.activity.sessionCallback.activity.getBaseHelper().dismissProgressDialogLater();
        ActivityStart.StartSessionContentActivity(this.activity.sessionCallback.activity,this.activity.session,2);
    }
}
