// Stand-in for the Zoom SDK's MeetingActivity: the meeting screen that apps subclass. It shows the subclass's
// layout and applies its window choices; this build has no meeting engine, so no meeting video or share runs.
package us.zoom.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zipow.videobox.view.panel.a_2;

public class MeetingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAlwaysFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isSensorOrientationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        int layout = getLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        if (canHideNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Layout resource shown in the meeting screen; 0 shows none. */
    protected int getLayout() {
        return 0;
    }

    protected boolean isAlwaysFullScreen() {
        return true;
    }

    protected boolean isSensorOrientationEnabled() {
        return true;
    }

    public boolean canSwitchAudioSource() {
        return true;
    }

    public boolean canHideNavigationBar() {
        return true;
    }

    /** Called when a screen share starts; none can start in this build. */
    protected void onStartShare() {
    }

    /** Called when a screen share stops; none can start in this build. */
    protected void onStopShare() {
    }

    /** This build shows no leave panel: the meeting is left at once and the meeting screen closes. */
    public void showLeaveMeetingUI(a_2<?> leavePanel) {
        ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        if (!isFinishing()) {
            finish();
        }
    }
}
