package com.vallevel.core;

/**
 * What ActivityDialogHelper asks of the activity or fragment it serves.
 */
public interface AppHost {

    void InitImpl();

    void offlineStatusChange();

    boolean NeedCheckCookie();

    boolean canCheckOfflineService();

    boolean canHideNavigationBar();
}
