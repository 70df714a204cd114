/*
 * Runs after a server reconnect attempt made for deleting one lesson. A failed reconnect hides the
 * progress dialog and shows a retry toast. A successful one sends the delete request for this
 * course book and lesson, and LessonDeleteResponseHandler handles the reply.
 */
package com.vallevel.activity;

import com.vallevel.core.ApiClient;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.standard.activity.sdk.R;

class LessonDeleteCallback implements ServerConnector.ConnectCallback {

    final CourseBookInfoActivity activity;
    final String lessonId;

    LessonDeleteCallback(CourseBookInfoActivity activity, String lessonId){
        this.activity = activity;
        this.lessonId = lessonId;
    }

    @Override
    public void Failed(){
        activity.getBaseHelper().dismissProgress();
        activity.showToast(activity.getResources().getString(R.string.offline_delete_failed_try));
    }

    @Override
    public void Success(){
        String url = String.format(ServerConfig.baseUrl + "api/coursebook/%1$s/student/delete?lessonId=%2$s", activity.courseBook.getId(), lessonId);
        ApiClient client = new RetryingApiClient(true, activity);
        // 1 * 60 * 1000 = 60,000 ms, so the request times out after one minute.
        client.setTimeout(1 * 60 * 1000);
        // The loading dialog opened by deleteLesson stays up until the response handler dismisses
        // it.
        client.setShowProgress(false);

        client.getRequest(url, new LessonDeleteResponseHandler(this));
    }


}
