/*
 * Carries app-wide events between screens as Android broadcasts. Each event has a static send
 * method that broadcasts an action string limited to this app's package. It also has an instance
 * register/unregister pair that keeps one receiver per event in a field and forwards each delivery
 * to a ResultCallback. Most events carry nothing and report true; unread counts, file status,
 * certificate data and session ids travel as extras. Receivers are registered not exported on the
 * constructor's Context, so one instance must both register and unregister, once each.
 */
package com.vallevel.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.domain.UnViewFileStatus;

import java.io.Serializable;

public class BroadcastHelper {
    /**
     * Context that every receiver of this instance is registered on and later unregistered from.
     */
    private Context context;

    /**
     * Payload of the unViewCount event: a type code and a count, with TypeFile (1) as the only
     * type defined here. It is Serializable so it can travel as an Intent extra and be read back
     * with getSerializableExtra.
     */
    public static class UnViewCountObj implements Serializable {
        public final static int TypeFile = 1;
        public int type;
        public int count;
        public UnViewCountObj(int itype, int icount) {
            type = itype;
            count = icount;
        }
    }

    public BroadcastHelper(Context icontext) {
        context = icontext;
    }

    /**
     * Carries no extra, so receivers only learn that the event happened.
     */
    public static void sendAppConfig(Context context) {
        final Intent intent = new Intent("appConfig");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver appConfigReceiver;
    /**
     * Does nothing if register was never called. The field is not cleared, and calling
     * unregisterReceiver again with an already removed receiver throws IllegalArgumentException.
     */
    public void unregisterAppConfig() {
        if (appConfigReceiver != null) {
            context.unregisterReceiver(appConfigReceiver);
        }
    }
    /**
     * Each call replaces appConfigReceiver, so only the latest receiver can still be unregistered.
     * A null callback makes deliveries do nothing.
     */
    public void registerAppConfig(ResultCallback<Boolean> callback) {
        appConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("appConfig");
        // ContextCompat applies RECEIVER_NOT_EXPORTED across API levels, so broadcasts from other
        // apps cannot reach the receiver. With no Handler given, onReceive and the callback run on
        // the main thread.
        ContextCompat.registerReceiver(context, appConfigReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Sends the count object under "UnViewObj", the same key unViewStatus uses; their different
     * actions keep the two apart.
     */
    public static void sendUnViewCount(Context context, UnViewCountObj unViewCountObj) {
        final Intent intent = new Intent("unViewCount");
        intent.setPackage(context.getPackageName());
        intent.putExtra("UnViewObj", unViewCountObj);
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver unViewCountReceiver;
    public void unregisterUnViewCount() {
        if (unViewCountReceiver != null) {
            context.unregisterReceiver(unViewCountReceiver);
        }
    }
    public void registerUnViewCount(ResultCallback<UnViewCountObj> callback) {
        unViewCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    // The cast expects the object put there by sendUnViewCount. An Intent without
                    // the extra yields null for the callback.
                    final UnViewCountObj obj = (UnViewCountObj) intent.getSerializableExtra("UnViewObj");
                    callback.onResult(obj);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("unViewCount");
        ContextCompat.registerReceiver(context, unViewCountReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shares the "certificateStatus" action with sendCertificateStatus, so the receivers of
     * registerCertificateData and registerCertificateStatus each fire for both senders.
     */
    public static void sendCertificateData(Context context, CertificateStudentResponse certificateStudent) {
        final Intent intent = new Intent("certificateStatus");
        intent.setPackage(context.getPackageName());
        intent.putExtra("certificateData", certificateStudent);
        context.sendBroadcast(intent);
    }
    BroadcastReceiver certificateReceiver;
    public void unregisterCertificateData() {
        if (certificateReceiver != null) {
            context.unregisterReceiver(certificateReceiver);
        }
    }
    public void registerCertificateData(ResultCallback<CertificateStudentResponse> callback) {
        certificateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A broadcast from sendCertificateStatus has no extra, so the callback here gets
                // null for it.
                final CertificateStudentResponse certificateStudent = (CertificateStudentResponse) intent.getSerializableExtra("certificateData");
                if (callback != null) {
                    callback.onResult(certificateStudent);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("certificateStatus");
        ContextCompat.registerReceiver(context, certificateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Carries a UnViewFileStatus under "UnViewObj" on its own action "unViewStatus".
     */
    public static void sendUnViewStatus(Context context, UnViewFileStatus vierwCountObj) {
        final Intent intent = new Intent("unViewStatus");
        intent.setPackage(context.getPackageName());
        intent.putExtra("UnViewObj", vierwCountObj);
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver unViewStatusReceiver;
    public void unregisterUnViewStatus() {
        if (unViewStatusReceiver != null) {
            context.unregisterReceiver(unViewStatusReceiver);
        }
    }
    public void registerUnViewStatus(ResultCallback<UnViewFileStatus> callback) {
        unViewStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    // The cast expects the UnViewFileStatus from sendUnViewStatus; a missing extra
                    // yields null.
                    final UnViewFileStatus obj = (UnViewFileStatus) intent.getSerializableExtra("UnViewObj");
                    callback.onResult(obj);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("unViewStatus");
        ContextCompat.registerReceiver(context, unViewStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * The string travels under "sessionId" and reaches registerSessionFinished callbacks as is,
     * including null.
     */
    public static void sendSessionFinished(Context context, String message) {
        final Intent intent = new Intent("sessionFinished");
        intent.setPackage(context.getPackageName());
        intent.putExtra("sessionId", message);
        context.sendBroadcast(intent);
    }
    BroadcastReceiver sessionFinishedReceiver;
    public void unregisterSessionFinished() {
        if (sessionFinishedReceiver != null) {
            context.unregisterReceiver(sessionFinishedReceiver);
        }
    }
    public void registerSessionFinished(ResultCallback<String> callback) {
        sessionFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String sessionId = intent.getStringExtra("sessionId");
                if (callback != null) {
                    callback.onResult(sessionId);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("sessionFinished");
        ContextCompat.registerReceiver(context, sessionFinishedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload. registerCertificateStatus callbacks get true for it, while
     * registerCertificateData callbacks get null for the same broadcast.
     */
    public static void sendCertificateStatus(Context context) {
        final Intent intent = new Intent("certificateStatus");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver certificateStatusReceiver;
    public void unregisterCertificateStatus() {
        if (certificateStatusReceiver != null) {
            context.unregisterReceiver(certificateStatusReceiver);
        }
    }
    /**
     * Also fires, with true, for every sendCertificateData broadcast, because both senders use one
     * action.
     */
    public void registerCertificateStatus(ResultCallback<Boolean> callback) {
        certificateStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("certificateStatus");
        ContextCompat.registerReceiver(context, certificateStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The action string is "customConfigurationChanged", which must match the filter in
     * registerCustomConfig.
     */
    public static void sendCustomConfigChanged(Context context) {
        final Intent intent = new Intent("customConfigurationChanged");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver customConfigReceiver;
    public void unregisterCustomConfig() {
        if (customConfigReceiver != null) {
            context.unregisterReceiver(customConfigReceiver);
        }
    }
    public void registerCustomConfig(ResultCallback<Boolean> callback) {
        customConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("customConfigurationChanged");
        ContextCompat.registerReceiver(context, customConfigReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "courseBookData"; receivers get true and must fetch any data
     * themselves.
     */
    public static void sendCourseBookData(Context context) {
        final Intent intent = new Intent("courseBookData");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver courseBookReceiver;
    public void unregisterCourseBookData() {
        if (courseBookReceiver != null) {
            context.unregisterReceiver(courseBookReceiver);
        }
    }
    public void registerCourseBookData(ResultCallback<Boolean> callback) {
        courseBookReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("courseBookData");
        ContextCompat.registerReceiver(context, courseBookReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "changeHead"; registered callbacks receive true.
     */
    public static void sendChangeHead(Context context) {
        final Intent intent = new Intent("changeHead");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver changeHeadReceiver;
    public void unregisterChangeHead() {
        if (changeHeadReceiver != null) {
            context.unregisterReceiver(changeHeadReceiver);
        }
    }
    public void registerChangeHead(ResultCallback<Boolean> callback) {
        changeHeadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("changeHead");
        ContextCompat.registerReceiver(context, changeHeadReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "languageType"; callbacks get true and must read the current language
     * themselves.
     */
    public static void sendLanguageType(Context context) {
        final Intent intent = new Intent("languageType");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver languageTypeReceiver;
    public void unregisterLanguageType() {
        if (languageTypeReceiver != null) {
            context.unregisterReceiver(languageTypeReceiver);
        }
    }
    public void registerLanguageType(ResultCallback<Boolean> callback) {
        languageTypeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("languageType");
        ContextCompat.registerReceiver(context, languageTypeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "logout"; each registered screen receives true.
     */
    public static void sendLogout(Context context) {
        final Intent intent = new Intent("logout");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver logoutReceiver;
    public void unregisterLogout() {
        if (logoutReceiver != null) {
            context.unregisterReceiver(logoutReceiver);
        }
    }
    public void registerLogout(ResultCallback<Boolean> callback) {
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("logout");
        ContextCompat.registerReceiver(context, logoutReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "changePassword"; callbacks get true.
     */
    public static void sendChangePassword(Context context) {
        final Intent intent = new Intent("changePassword");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    public BroadcastReceiver changePasswordReceiver;
    public void unregisterChangePassword() {
        if (changePasswordReceiver != null) {
            context.unregisterReceiver(changePasswordReceiver);
        }
    }
    public void registerChangePassword(ResultCallback<Boolean> callback) {
        changePasswordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("changePassword");
        ContextCompat.registerReceiver(context, changePasswordReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Carries no payload on "sessionData"; callbacks get true and must reload session data
     * themselves.
     */
    public static void sendSessionData(Context context) {
        final Intent intent = new Intent("sessionData");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver sessionDataReceiver;
    public void unregisterSessionData() {
        if (sessionDataReceiver != null) {
            context.unregisterReceiver(sessionDataReceiver);
        }
    }
    public void registerSessionData(ResultCallback<Boolean> callback) {
        sessionDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("sessionData");
        ContextCompat.registerReceiver(context, sessionDataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Me's Clear has emptied the downloaded lessons: both the session lists and the Library reload,
     * so nothing stays marked downloaded.
     */
    public static void sendSessionClearedBroadcast(Context context) {
        // The broadcast carries no extra, so receivers get true and must reload their lists
        // themselves.
        final Intent intent = new Intent("sessionCleared");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    BroadcastReceiver sessionClearedReceiver;
    public void unregisterSessionCleared() {
        if (sessionClearedReceiver != null) {
            context.unregisterReceiver(sessionClearedReceiver);
        }
    }
    public void registerSessionCleared(ResultCallback<Boolean> callback) {
        sessionClearedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter("sessionCleared");
        ContextCompat.registerReceiver(context, sessionClearedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

}
