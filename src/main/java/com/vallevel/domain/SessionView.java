package com.vallevel.domain;

import com.vallevel.core.ActivityDialogHelper;
import com.vallevel.core.SessionListManager;
import com.vallevel.core.CourseBookManager;

/**
 * A session list view that exposes its SessionListManager presenter and CourseBookManager model.
 * The host must call reloadSessions, updateLibraryCount and onResume2.
 */
public interface SessionView {

    public int getCount();
    public String getDate();
    public String getKey();
    public String getLabel();
    public SessionListManager getPresenter();
    public String getStatus();
    public String getSubtitle();
    public String getOrgId();
    public String getUrl();
    public ActivityDialogHelper getSessionInfo();


    public void reloadSessions();
    public void updateLibraryCount();
    public void onResume2();

    public void refresh();
    public CourseBookManager getModel();
    
}
