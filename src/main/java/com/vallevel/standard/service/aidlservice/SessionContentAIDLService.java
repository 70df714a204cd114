/*
 * Bound service that returns the application's current ZoomInfo as a JSON string over the
 * IZoomService binder, or an empty string when the application holds none. ZoomBaseActivity binds
 * to this service and parses that string.
 */
package com.vallevel.standard.service.aidlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.database.contract.ZoomInfo;
import com.vallevel.standard.service.sdk.IZoomService;

public class SessionContentAIDLService extends Service {

    IZoomService.Stub zoomBinder = new IZoomService.Stub() {
        @Override
        public String getZoomInfo() throws RemoteException {
            ZoomInfo zoomInfo = ((AppApplication) getApplication()).getZoomInfo();
            return zoomInfo != null ? Utils.toJson(zoomInfo) : "";
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return zoomBinder;
    }
}
