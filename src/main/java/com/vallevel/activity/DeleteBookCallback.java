/*
 * Continues a book delete after ServerConnector.reconnect. On failure it dismisses the progress
 * and shows a retry message. On success it sends the delete request for the book id with a
 * one-minute timeout and passes the result to DeleteResponseHandler, which reads the fragment and
 * the book through this object's fields.
 */
package com.vallevel.activity;

import com.vallevel.core.ApiClient;
import com.vallevel.core.AppUtils;
import com.vallevel.core.RetryingApiClient;
import com.vallevel.core.ServerConfig;
import com.vallevel.core.ServerConnector;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.standard.activity.sdk.R;

class DeleteBookCallback implements ServerConnector.ConnectCallback {
    final CourseBookListFragment fragment;

    final CourseBookSimpleResponse response;

    DeleteBookCallback(CourseBookListFragment courseBookListFragment, CourseBookSimpleResponse response) {
        this.fragment = courseBookListFragment;
        this.response = response;
    }

    @Override
    public void Failed() {
        this.fragment.getBaseHelper().dismissProgress();
        fragment.showMessage(AppUtils.getString(R.string.offline_delete_failed_try, fragment.getActivity()));

    }

    @Override
    public void Success() {
        String url = String.format(ServerConfig.baseUrl +
                "api/coursebook/%1$s/student/delete", response.getId());
        ApiClient apiClient = new RetryingApiClient(true, fragment.getActivity());
        apiClient.setTimeout(60000);
        apiClient.setShowProgress(false);
        // The progress shown by deleteBook stays up until the handler answers.
        apiClient.getRequest(url,new DeleteResponseHandler(this));
    }
}
