/*
 * Loads the report page with the session's detail-report flag, doing nothing while detached or
 * when no session state exists.
 */
package com.vallevel.activity;

import com.vallevel.api.ActivityStart;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.SchoolSettings;

public class ReportFragment extends WebFragmentBase {

    @Override
    protected void reload() {
        if (getActivity() == null) return;
        SchoolSettings ss = EQLApplication.getInstance().getSessionState();
        if (ss != null) {
            loadUrl(ActivityStart.getReportUrl(getActivity(), ss.isDetailReportFlag(), ""));
        }
    }
}
