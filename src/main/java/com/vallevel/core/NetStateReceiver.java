/*
 * Reacts to connectivity broadcasts by re-checking reachability on a background thread. When the
 * result differs from the application's offline mode, it stores the new mode and announces it with
 * a package-scoped broadcast. Checks are serialized on a static lock, so overlapping triggers run
 * one at a time. For a logged-in user who is not an offline user, it first logs in again behind a
 * loading view and broadcasts after either outcome. Any other user gets the broadcast at once.
 */
package com.vallevel.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vallevel.api.LoginHelper;
import com.vallevel.api.domain.LoginUser;
import com.vallevel.domain.LoginWithSchoolRoleRequest;
import com.vallevel.domain.UserInfo;

public class NetStateReceiver extends BroadcastReceiver {
    /**
     * Static, so checks started from any receiver instance or by direct calls to
     * checkNetworkAndSync are serialized together.
     */
    private final static Object lock = new Object();
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            checkNetworkAndSync(context);
        }
    }

    /**
     * Can also be called directly, without a broadcast; it returns at once and does all work on a
     * new thread.
     */
    public static void checkNetworkAndSync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // A one-element array lets the anonymous callback below change the value;
                        // it starts true when no network is available.
                        final boolean[] offline = {!EQLApplication.isNetworkAvailable(context)};
                        if (offline[0]) AppUtils.handleOffline(context);

                        // 网络可用时再确认能否连接到服务器
                        if (!offline[0]) {
                            ConnectionManager.getInstance(context).connectWithMode(new ConnectionManager.ConnectCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    // The callback only ever moves the flag from online to
                                    // offline.
                                    if (!success) offline[0] = true;
                                }
                            }, true, true);
                        }

                        // 如果网络状态发生变化：
                        if (EQLApplication.getInstance().isOfflineMode() != offline[0]) {
                            EQLApplication.getInstance().setOfflineMode(offline[0]);
                            UserInfo user = EQLApplication.getInstance().getUserData();
                            // 如果当前是在线用户，则尝试重新登录。通知全局更换网络切换状态。
                            if(user!=null && !user.isOfflineUser()) {
                                AppUtils.showLoginLoading("", "", EQLApplication.getInstance().getCurrentActivity());
                                // Re-login uses the stored user name, password, school id and
                                // first role, with an empty third field. Both callbacks hide the
                                // loading view and send the same broadcast, so listeners learn of
                                // the switch whether login succeeds or fails.
                                LoginHelper.Login(EQLApplication.getInstance().isRemember(), new LoginWithSchoolRoleRequest(user.getUserName(), user.getPassword(),
                                        "", user.getSchoolId(), user.getFirstRole()), new LoginHelper.LoginCallBack() {
                                    @Override
                                    public void onFailure(int statusCode,String message){
                                        AppUtils.hideLoginLoading(context);
                                        sendOfflineStatusBroadcast(context);
                                    }
                                    @Override
                                    public void onSuccess(int code, final LoginUser user, int sid) {
                                        AppUtils.hideLoginLoading(context);
                                        sendOfflineStatusBroadcast(context);}
                                }, context, true, false);
                            }
                            else{
                                sendOfflineStatusBroadcast(context);}
                            }
                    } catch (Exception e) {}
                }
            }
        }).start();
    }

    /**
     * Prefixed with the package name, so a package p gives "p.offlineStatusChanged"; receivers
     * must build their filter with this method to match.
     */
    public static String getOfflineStatusAction(Context context) {
        return context.getPackageName() + ".offlineStatusChanged";
    }

    public static void sendOfflineStatusBroadcast(Context context) {
        Intent intent = new Intent(getOfflineStatusAction(context));
        context.sendBroadcast(intent);
    }
}
