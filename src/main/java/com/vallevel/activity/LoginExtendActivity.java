/*
 * Login screen variant whose sign-up and session-login checks depend on the session passed in; a
 * null session makes both checks false.
 */
package com.vallevel.activity;

import android.text.TextUtils;

import com.vallevel.core.EQLApplication;
import com.vallevel.core.StringUtil;

public class LoginExtendActivity extends LoginByUserActivity_v3{

    @Override
    protected boolean shouldShowSignUp() {
        // AllowReg matches ignoring case, and an empty port hides sign-up even when the visibility
        // matches.
        return session != null && !StringUtil.isEmpty(EQLApplication.getInstance().getPort())
                && "AllowReg".equalsIgnoreCase(session.getSessionVisibility());
    }

    @Override
    protected boolean isSessionLogin() {
        return session!=null && !TextUtils.isEmpty(session.getSessionId());
    }
}
