/*
 * Transit screen that binds to SessionContentAIDLService and copies session data from the AIDL
 * interface into the application. It then launches the live meeting screen or the zoom session
 * content screen and finishes. onServiceConnected drives this flow, a disconnect finishes the
 * activity, and onDestroy releases the binding.
 */
package com.vallevel.activity.zoom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.vallevel.certificate.Culture;
import com.vallevel.activity.LiveMeetingActivity_;
import com.vallevel.api.ActivityStart;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.ZoomSession;
import com.vallevel.service.SessionContentAIDLService;
import com.vallevel.standard.activity.ISessionContentAidlInterface;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SessionContentWithZoomTransitionActivity extends Activity {

    /**
     * screenRatio and isPortrait are read from the zoom session only when zoomType is 2, and are
     * passed on to the content screen.
     */
    protected int screenRatio;
    protected boolean isPortrait;
    protected int zoomType;
    ISessionContentAidlInterface sessionService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            sessionService = ISessionContentAidlInterface.Stub.asInterface(service);
            launchTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            finish();
        }
    };

    /**
     * zoomType 1 opens LiveMeetingActivity_ and brings an existing one to the front; any other
     * value opens the zoom session content screen with the original intent. Nothing launches when
     * loading failed, but the activity finishes either way.
     */
    void launchTarget() {
        if(loadSessionData()) {
            if(zoomType == 1) {
                LiveMeetingActivity_.intent(this)
                        .flags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .start();
            } else {
                ActivityStart.StartSessionContentWithZoomActivity(this, screenRatio, isPortrait, getIntent());
            }
        }
        finish();
    }

    /**
     * Each step runs in its own try, so later steps still run after an earlier one fails. Only a
     * successful label load sets result to true, and any later failure resets it, so the result is
     * true only if the labels load and nothing after them throws. A null service returns false.
     */
    boolean loadSessionData() {
        boolean result = false;
        if(sessionService != null) {
            try {
                String customLabels = sessionService.getCustomLabels();
                java.lang.reflect.Type labelsType = new TypeToken<List<Object>>() {
                }.getType();
                List<Object> labels = AppUtils.fromJson(customLabels, labelsType);
                ((EQLApplication) this.getApplicationContext()).setExtraObjects(labels);
                result = true;
            } catch (Exception ex) {
                result = false;
            }
            try {
                String cultures = sessionService.getCultures();
                java.lang.reflect.Type culturesType = new TypeToken<List<Culture>>() {
                }.getType();
                List<Culture> cls = AppUtils.fromJson(cultures, culturesType);
                ((EQLApplication) this.getApplicationContext()).setEntities(cls);
            } catch (Exception ex) {
                result = false;
            }
            try {
                // If this throws, zoomType keeps its previous value (0 on first use), so the
                // session step below is skipped.
                zoomType = sessionService.getZoomType();
            } catch (Exception ex) {
                result = false;
            }

            // Only type 2 reads a serialized ZoomSession for orientation and screen ratio.
            if(zoomType == 2) {
                try {
                    String session = sessionService.getSession();
                    ZoomSession zoomSession = AppUtils.fromJson(session, ZoomSession.class);
                    isPortrait = zoomSession.ismSessionIsPortrait();
                    screenRatio = zoomSession.getmScreenRatio();
                } catch (Exception ex) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_content_with_zoom_transition_layout);
        //connect to the service
        Intent intent = new Intent(this, SessionContentAIDLService.class);
        // BIND_AUTO_CREATE creates the service if needed; launchTarget runs only once
        // onServiceConnected delivers the binder.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

}
