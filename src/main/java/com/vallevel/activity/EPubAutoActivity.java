/*
 * Auto-mode reader that skips orientation locking and keeps books in the personal file dir when
 * isPersonalFile is set.
 */
package com.vallevel.activity;

import com.vallevel.core.AppUtils;

public class EPubAutoActivity extends EPubActivity {
    @Override
    protected boolean isAutoMode() {
        return true;
    }

    boolean isPersonalFile = false;

    @Override
    protected String getBookDir() {
        return isPersonalFile ? AppUtils.getPersonalFileDir(this) : super.getBookDir();
    }
}
