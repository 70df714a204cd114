/*
 * Wires CourseBookInfoActivity to the AndroidAnnotations runtime. It reads the book and user data
 * from intent extras, binds views by id, and calls setupViews whenever a content view is set.
 * onCreate installs this activity's notifier, reads the extras, runs the base onCreate, and
 * restores the previous notifier before setting the layout. Because of that order, the view
 * callback fires after handler and clickGuard exist. adjustListHeight is moved onto the UI thread,
 * and IntentBuilder starts this screen from a context or a fragment.
 */
package com.vallevel.standard.service.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.service.activity.view.CustomScrollView;
import com.vallevel.standard.service.database.contract.CourseBookBaseResponse;
import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseBookInfoActivity_ extends CourseBookInfoActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Every setContentView overload notifies it, and it calls onViewChanged to rebind the views.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    public static CourseBookInfoActivity_.IntentBuilder intent(Context context) {
        return new CourseBookInfoActivity_.IntentBuilder(context);
    }

    public static CourseBookInfoActivity_.IntentBuilder intent(Fragment fragment) {
        return new CourseBookInfoActivity_.IntentBuilder(fragment);
    }

    private void readExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        // Absent keys leave the fields as they were. setupViews and both fetches read courseBook
        // and extraData.
        if (extras_!= null) {
            if (extras_.containsKey("courseBookInfo")) {
                courseBook = ((CourseBookBaseResponse) extras_.getSerializable("courseBookInfo"));
            }
            if (extras_.containsKey("userExtraData")) {
                extraData = ((UserExtraData) extras_.getSerializable("userExtraData"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in initFromBundle
        // attaches this activity to viewNotifier. The old notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after the base onCreate, so handler and clickGuard already exist when
        // onViewChanged runs setupViews.
        setContentView(R.layout.activity_server_course_book_info);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up again on every content change, so a layout reloaded on configuration
        // change gets fresh references. An id missing from the layout yields null.
        descBody = ((LinearLayout) hasViews.internalFindViewById(R.id.courseBookDescBody));
        infoBody = ((LinearLayout) hasViews.internalFindViewById(R.id.courseBookInfoBody));
        descLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.courseBookDescLayout));
        scrollView = ((CustomScrollView) hasViews.internalFindViewById(R.id.customScrollViewRight));
        lessonLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.courseBookInfoLesson));
        infoBg = ((ImageView) hasViews.internalFindViewById(R.id.courseBookInfoBodyBg));
        descBg = ((ImageView) hasViews.internalFindViewById(R.id.courseBookDescBg));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.courseBookInfoBodyTitle));
        authorView = ((TextView) hasViews.internalFindViewById(R.id.courseBookInfoBodyAuthor));
        descriptionView = ((TextView) hasViews.internalFindViewById(R.id.courseBookDesc));
        backButton = ((TextView) hasViews.internalFindViewById(R.id.courseBookInfoBackBtn));
        lessonTitleView = ((TextView) hasViews.internalFindViewById(R.id.courseBookInfoLessonTitle));
        summaryView = ((TextView) hasViews.internalFindViewById(R.id.courseBookInfoSummary));
        lessonList = ((ListView) hasViews.internalFindViewById(R.id.courseBookInfoLessonList));
        // The back button is optional. When present, it finishes the activity through goBack.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseBookInfoActivity_.this.goBack();
                }
            });
        }
        setupViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Rereads the extras, but the views are not set up again until the next setContentView.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    void adjustListHeight() {
        // Callers include HTTP response callbacks, so the base sizing is handed to
        // UiThreadExecutor to run on the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CourseBookInfoActivity_.super.adjustListHeight();
            }
        }, 0L);
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<CourseBookInfoActivity_.IntentBuilder> {
        /**
         * Set only by the fragment constructor. It lets startForResult deliver the result to that
         * fragment.
         */
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, CourseBookInfoActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CourseBookInfoActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment first, then to an Activity context through ActivityCompat
            // with the stored options. A plain Context cannot receive results, so it just starts
            // the activity and the request code is dropped.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context),intent,requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
