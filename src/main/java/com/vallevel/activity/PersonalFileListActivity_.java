/*
 * Binds the views of PersonalFileListActivity through AndroidAnnotations' view-change notifier and
 * moves two of its methods onto the UI thread. onCreate runs the parent's setup with this class's
 * notifier installed, then sets the layout. Every setContentView call fires the notifier, whose
 * onViewChanged looks up all view fields and then calls startActivity. setSearchKeyword is called
 * from the search scheduler thread, so it and onFilesLoaded are posted to the UI thread before
 * they update the adapter. A nested builder creates intents for this activity from a Context or a
 * Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalFileListActivity_ extends PersonalFileListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate and then restored, so listeners
        // registered during creation attach to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views.
        setContentView(R.layout.activity_personal_file_list);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout set, including the one in onConfigurationChanged, binds the view fields
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Rebinds every view field from the current layout before calling startActivity, so code run
     * from there sees the new views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = ((TextView) hasViews.internalFindViewById(R.id.backBtn));
        headerLayout = hasViews.internalFindViewById(R.id.headLayout);
        sessionListBody = ((LinearLayout) hasViews.internalFindViewById(R.id.sessionListBody));
        bodyLayout = hasViews.internalFindViewById(R.id.bodyLayout);
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        listSearchText = ((EditText) hasViews.internalFindViewById(R.id.listSearchText));
        listSearchLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.listSearchLayout));
        startActivity();
    }

    @Override
    void onFilesLoaded(boolean success, int statusCode, String json) {
        // Posted with no delay so the error dialog and the adapter update happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PersonalFileListActivity_.super.onFilesLoaded(success, statusCode, json);
            }
        }, 0);
    }

    @Override
    public void setSearchKeyword(String searchKeyword) {
        // The delayed SearchTask calls this from a scheduler thread; posting it makes applyFilter
        // update the adapter on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PersonalFileListActivity_.super.setSearchKeyword(searchKeyword);
            }
        }, 0);
    }

    public static PersonalFileListIntentBuilder intent(Context context) {
        return new PersonalFileListIntentBuilder(context);
    }

    public static PersonalFileListIntentBuilder intent(Fragment fragment) {
        return new PersonalFileListIntentBuilder(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type must match the view's real class, or a
        // ClassCastException follows at the assignment.
        return ((T) findViewById(id));
    }

    public static class PersonalFileListIntentBuilder extends ActivityIntentBuilder<PersonalFileListIntentBuilder> {

        private Fragment fragment;

        public PersonalFileListIntentBuilder(Context context) {
            super(context, PersonalFileListActivity_.class);
        }

        public PersonalFileListIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), PersonalFileListActivity_.class);
            this.fragment = fragment;
        }

        /**
         * Prefers the fragment so that its onActivityResult receives the result. A context that is
         * not an Activity cannot receive a result, so it just starts the activity and requestCode
         * is dropped.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
