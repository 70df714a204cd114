/*
 * Shows the school's home page in the web fragment, using the school settings to decide between
 * the content URL and an empty page. reload uses the cached session settings directly. When the
 * hotspot is enabled, it first reconnects and fetches fresh settings, and every failure path ends
 * in showSchoolPage(null). The subclass runs showSchoolPage on the UI thread because it is reached
 * from network callbacks.
 */
package com.vallevel.activity;

import com.vallevel.core.ApiClient;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.ResponseCallback;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.SchoolSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

public class HomeFragment extends WebFragmentBase
{

    void showSchoolPage(SchoolSettings schoolSettings)
    {
        // Ends the loading indicator shown by reload, on both the success path and the fallback
        // paths.
        getBaseHelper().dismissProgress();
        String url = getWebHelper();
        // Null settings, or settings without home page data, load an empty page instead of the
        // content URL.
        if(schoolSettings != null && schoolSettings.hasHomePageData())
            loadUrl(url);
        else
            loadPage("");
    }
    @Override
    protected void reload() {
        // A detached fragment has nothing to show into, so no request is started.
        if (getActivity() == null) {
            return;
        }
        final SchoolSettings schoolSettings = EQLApplication.getInstance().getSessionState();
        if(EQLApplication.getInstance().isHotspotEnabled()) {
            getBaseHelper().showLoading("", "");
            new ServerConnector(getActivity()).reconnect(new ServerConnector.ConnectCallback() {
                @Override
                public void Failed() {
                    showSchoolPage(null);
                }

                @Override
                public void Success() {
                    // The fragment can detach during the reconnect, which would leave
                    // getActivity() null for ApiClient, so this falls back to the empty page.
                    if (getActivity() == null) {
                        showSchoolPage(null);
                        return;
                    }
                    new ApiClient(getActivity()).getRequest(String.format(ServerConfig.baseUrl + "api/school/%1$s", schoolSettings.getId()), new ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                // Only fields marked @Expose are read from the JSON; any exception
                                // from decoding or parsing falls back to the empty page.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                java.lang.reflect.Type type = new TypeToken<SchoolSettings>() {
                                }.getType();
                                SchoolSettings schoolSettings = gson.fromJson(result, type);
                                showSchoolPage(schoolSettings);
                            } catch (Exception ex) {
                                showSchoolPage(null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            showSchoolPage(null);
                        }
                    });
                }
            });
        }
        else
        {
            showSchoolPage(schoolSettings);
        }
    }

    String getWebHelper() {
        // Reads the school id from the session on each call; for example, id 42 gives
        // files/other/schoolhomepagecontent.html?id=42 after the base URL.
        return String.format(getBaseHelper().baseUrl + "files/other/schoolhomepagecontent.html?id=%1$s", EQLApplication.getInstance().getSessionState().getId());
    }
}
