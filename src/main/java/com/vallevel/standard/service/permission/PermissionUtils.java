package com.vallevel.standard.service.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Runtime permissions through AndPermission: Success when every permission is granted (at once
 * when they already are), Failed otherwise.
 */
public class PermissionUtils {

    public interface PermissionListener {
        void Success();

        void Failed();
    }

    private static final int SETTING_REQUEST_CODE = 0x5E7;

    public static void Start(Context context, List<String> permissions, PermissionListener listener) {
        Start(context, permissions, false, listener);
    }

    /**
     * openSetting: when the user refused for good ("don't ask again"), the app's permission
     * settings open before Failed is reported.
     */
    public static void Start(final Context context, List<String> permissions, final boolean openSetting,
                             final PermissionListener listener) {
        final String[] wanted = permissions.toArray(new String[0]);
        if (AndPermission.hasPermissions(context, wanted)) {
            listener.Success();
            return;
        }
        AndPermission.with(context)
                .runtime()
                .permission(wanted)
                .onGranted(granted -> {
                    if (AndPermission.hasPermissions(context, wanted)) {
                        listener.Success();
                    } else {
                        listener.Failed();
                    }
                })
                .onDenied(denied -> {
                    if (openSetting && AndPermission.hasAlwaysDeniedPermission(context, denied)) {
                        AndPermission.with(context).runtime().setting().start(SETTING_REQUEST_CODE);
                    }
                    listener.Failed();
                })
                .start();
    }
}
