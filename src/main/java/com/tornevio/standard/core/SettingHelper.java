package com.tornevio.standard.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tornevio.standard.R;
import com.tornevio.standard.bean.CustomAppData;
import com.vallevel.activity.view.spinner.NiceSpinner;
import com.vallevel.api.LoginHelper;
import com.vallevel.api.callback.CommCallBack;
import com.vallevel.core.EQLApplication;

import java.util.List;

/**
 * Server (service) choice on the white-label login screen, and the app settings that come with the
 * chosen server.
 */
public class SettingHelper {

    private static CustomAppData customAppData = new CustomAppData();

    /**
     * The app profile of the current server; empty values until it has been loaded.
     */
    public static CustomAppData getCustomAppData() {
        return customAppData;
    }

    /**
     * Fills the spinner with the cloud regions and selects the saved one; a new choice is saved as
     * the server (as the settings screen's cloud tab does). Hidden when the app allows no setting.
     * The app profile of the server in use is loaded each time.
     */
    public static void initServiceSpinner(ViewGroup serviceLayout, final NiceSpinner serviceSpinner, View bodyLayout, final Activity activity) {
        loadCustomAppData(activity);
        EQLApplication app = (EQLApplication) activity.getApplicationContext();
        if (!app.isCanSetting()) {
            serviceLayout.setVisibility(View.GONE);
            serviceSpinner.setVisibility(View.GONE);
            return;
        }
        serviceLayout.setVisibility(View.VISIBLE);
        serviceSpinner.setVisibility(View.VISIBLE);
        final List<String> regions = EQLApplication.getRegionList();
        int selected = EQLApplication.getInstance().getSelectedSource();
        if (selected < 0 || selected >= regions.size()) {
            selected = 0;
        }
        // The listener is set after the selection, so showing the saved server saves nothing.
        serviceSpinner.setOnItemSelectedListener(null);
        serviceSpinner.setPopupWindowParent(bodyLayout);
        serviceSpinner.setTileText(activity.getString(R.string.label_choose_server));
        serviceSpinner.attachDataSource(regions);
        serviceSpinner.setSelectedIndex(selected);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position == EQLApplication.getInstance().getSelectedSource()) {
                    return;
                }
                saveService(activity, EQLApplication.getRegionHost(regions.get(position)), position);
                loadCustomAppData(activity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Cloud mode (model 0) on the region's host, port 80 (https for public hosts), online.
     */
    static void saveService(Context context, String host, int select) {
        EQLApplication app = EQLApplication.getInstance();
        app.setSourceModel(0);
        app.setSelectedSource(select);
        app.setOfflineMode(false);
        SharedPreferences.Editor editor = context.getSharedPreferences("SystemSetting", Context.MODE_PRIVATE).edit();
        editor.putInt("SystemSetting_Model", 0);
        editor.putBoolean("SystemSetting_Offline", false);
        editor.putInt("SystemSetting_Select", select);
        editor.commit();
        // Stores host and port and moves the app's cloud host to them.
        ((EQLApplication) context.getApplicationContext()).setSharedPreferenceSimple(host, "80");
    }

    /**
     * Reads the app profile (api/profile/{common profile}) of the current server; on failure the
     * previous values stay.
     */
    static void loadCustomAppData(Context context) {
        String profile = EQLApplication.getInstance().getCommonProfile();
        if (profile == null || profile.isEmpty()) {
            return;
        }
        LoginHelper.GetSchoolConfig(new CommCallBack<String>() {
            @Override
            public void onSuccess(int statusCode, String value) {
                CustomAppData data = Utils.ClassFromJson(value, CustomAppData.class);
                if (data != null) {
                    customAppData = data;
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        }, profile, context.getApplicationContext());
    }
}
