/*
 * Wraps CourseBookInfoActivity, which shows a course book's cover, description and lesson list, so
 * that its views are bound, its course book extra is loaded and its UI methods run on the main
 * thread. onCreate makes this activity's notifier current, registers itself and reads the
 * serialized course book before the parent's onCreate, then sets the layout. The setContentView
 * call fires onViewChanged, which binds over twenty views, wires the back button and three
 * scroll-to-lessons headers, and then calls startActivity. Every overridden method posts the
 * parent's version to the main thread, and fetchDownloadData is held back by one second.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.domain.CourseBookBaseResponse;
import com.vallevel.domain.DownloadStatus;
import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseBookInfoActivity_ extends CourseBookInfoActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the registration made in init_. Once onCreate has restored the previous notifier,
     * only the setContentView overrides fire it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The builder targets this class, so activities launched through it get view binding and extra
     * loading. The course book still has to be added to the intent under "courseBookInfo" for
     * courseBook to be set.
     */
    public static CourseBookInfoActivity_.CourseBookInfoIntentBuilder intent(Context context) {
        return new CourseBookInfoActivity_.CourseBookInfoIntentBuilder(context);
    }

    public static CourseBookInfoActivity_.CourseBookInfoIntentBuilder intent(Fragment supportFragment) {
        return new CourseBookInfoActivity_.CourseBookInfoIntentBuilder(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_ and super.onCreate so that listener registration goes
        // to this instance's notifier. setContentView runs after the restore and still reaches
        // onViewChanged because it notifies through the field.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_course_book_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the parent's onCreate can already read courseBook.
        loadIntentExtras_();
    }

    private void loadIntentExtras_() {
        // With no extras or no "courseBookInfo" key, courseBook keeps its previous value, which on
        // first creation is whatever the parent initialises it to.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("courseBookInfo")) {
                // getSerializable returns the deserialized object. A value of another type under
                // this key throws ClassCastException here, during onCreate.
                courseBook = ((CourseBookBaseResponse) extras_.getSerializable("courseBookInfo"));
            }
        }
    }

    @Override
    void showServerMessage(final DownloadStatus status) {
        // The call is posted to the main thread's queue even when made from the main thread, so
        // the parent's method always runs after the current task finishes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showServerMessage(status);
            }
        }, 0L);
    }

    /**
     * Gives the Runnable a route to the parent's implementation, which super inside the anonymous
     * class cannot reach.
     */
    private void _super_showServerMessage(DownloadStatus status) {
        super.showServerMessage(status);
    }

    @Override
    void fetchDownloadData(final String objId, final String urlSuffix) {
        // Unlike the other wrappers, this one posts with a 1000 ms delay, so the parent's fetch
        // starts about one second after the call, on the main thread. Each call posts its own
        // task, so two calls within that second both run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_fetchDownloadData(objId, urlSuffix);
            }
        }, 1000);
    }

    private void _super_fetchDownloadData(String objId, String urlSuffix) {
        super.fetchDownloadData(objId, urlSuffix);
    }

    @Override
    void handleLinkCheck(final boolean linkSuccess, final String message, final String objId) {
        // The three values are captured as finals and handed on unchanged when the posted task
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_handleLinkCheck(linkSuccess, message, objId);
            }
        }, 0L);
    }

    private void _super_handleLinkCheck(boolean linkSuccess, String message, String objId) {
        super.handleLinkCheck(linkSuccess, message, objId);
    }

    @Override
    void markLessonDownloaded(final String objId) {
        // Posted like the others. Callers on a background thread can use it to reach views, since
        // the parent's method runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_markLessonDownloaded(objId);
            }
        }, 0L);
    }

    private void _super_markLessonDownloaded(String objId) {
        super.markLessonDownloaded(objId);
    }

    @Override
    void showToast(final String m) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_showToast(m);
            }
        }, 0L);
    }

    private void _super_showToast(String m) {
        super.showToast(m);
    }

    @Override
    void reloadLessons() {
        // Each call queues a separate reload, so repeated calls run the parent's reloadLessons
        // once per call, in posting order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_reloadLessons();
            }
        }, 0L);
    }

    private void _super_reloadLessons() {
        super.reloadLessons();
    }

    @Override
    void updateListHeight() {
        // Posting defers the parent's height update until after the current main-thread task,
        // which includes any layout changes queued earlier.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                _super_updateListHeight();
            }
        }, 0L);
    }

    private void _super_updateListHeight() {
        super.updateListHeight();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null if its id is missing from the layout. A type mismatch between the
        // found view and the field throws ClassCastException here, through the unchecked cast in
        // internalFindViewById.
        descriptionLayout = hasViews.internalFindViewById(R.id.courseBookDescBody);
        coverLayout = hasViews.internalFindViewById(R.id.courseBookInfoBody);
        infoPanel = hasViews.internalFindViewById(R.id.courseBookInfoLesson);
        coverImage = hasViews.internalFindViewById(R.id.courseBookInfoBodyBg);
        backgroundImage = hasViews.internalFindViewById(R.id.courseBookDescBg);
        titleText = hasViews.internalFindViewById(R.id.courseBookInfoBodyTitle);
        authorText = hasViews.internalFindViewById(R.id.courseBookInfoBodyAuthor);
        descriptionText = hasViews.internalFindViewById(R.id.courseBookDesc);
        headerPlaceholder = hasViews.internalFindViewById(R.id.moveCourseBookInfoScrollDown);
        stickyHeader = hasViews.internalFindViewById(R.id.moveCourseBookInfoScrollDown1);
        floatingHeader = hasViews.internalFindViewById(R.id.floatCourseBookInfoScrollDown);
        backText = hasViews.internalFindViewById(R.id.courseBookInfoBackBtn);
        infoTab = hasViews.internalFindViewById(R.id.courseBookInfoLessonTitle);
        lessonTab = hasViews.internalFindViewById(R.id.courseBookInfoSummary);
        lessonListView = hasViews.internalFindViewById(R.id.courseBookInfoLessonList);
        scrollView = hasViews.internalFindViewById(R.id.courseBookLessonScrollView);
        LinearLayout rightContentLayout = hasViews.internalFindViewById(R.id.courseBookRightContent);
        lessonPanel = hasViews.internalFindViewById(R.id.courseBookDescLayout);
        outerScrollView = hasViews.internalFindViewById(R.id.customScrollViewRight);
        arrowTop = hasViews.internalFindViewById(R.id.courseBookInfoScrollDownIconTop);
        arrowMiddle = hasViews.internalFindViewById(R.id.courseBookInfoScrollDownIconMiddle);
        bottomArrow = hasViews.internalFindViewById(R.id.courseBookInfoScrollDownIconEnd);
        // Copied into a local and null-checked, so a layout without the back text gets no handler
        // instead of crashing.
        TextView backView = backText;
        if (backView!= null) {
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }
        // headerPlaceholder, stickyHeader and floatingHeader all call scrollToLessons, so a tap on
        // any of the three gives the same result.
        LinearLayout placeholderView = headerPlaceholder;
        if (placeholderView!= null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    scrollToLessons();
                }
            });
        }
        LinearLayout stickyView = stickyHeader;
        if (stickyView!= null) {
            stickyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    scrollToLessons();
                }
            });
        }
        LinearLayout floatingView = floatingHeader;
        if (floatingView!= null) {
            floatingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    scrollToLessons();
                }
            });
        }
        // Called last, after every view field is set and every listener is attached. Like the rest
        // of onViewChanged, it runs again whenever setContentView is called.
        startActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each variant lets the parent install the layout first and then notifies, so the lookups
        // in onViewChanged see the new hierarchy.
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // super.setIntent must come first so that getIntent inside loadIntentExtras_ returns the
        // new intent and courseBook is replaced when the new one carries the key.
        super.setIntent(newIntent);
        loadIntentExtras_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Looks up the id in the activity's window, and the assignment target decides T.
        return ((T) findViewById(id));
    }

    /**
     * Adds only an optional fragment to the intent and options state held by
     * ActivityIntentBuilder.
     */
    public static class CourseBookInfoIntentBuilder
        extends ActivityIntentBuilder<CourseBookInfoActivity_.CourseBookInfoIntentBuilder>
    {

        private Fragment fragmentSupport_;

        public CourseBookInfoIntentBuilder(Context context) {
            super(context, CourseBookInfoActivity_.class);
        }

        public CourseBookInfoIntentBuilder(Fragment fragment) {
            // Takes the context from the fragment's host activity, so the fragment needs to be
            // attached when the builder is made.
            super(fragment.getActivity(), CourseBookInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch returns the result to that fragment. With an Activity context,
            // ActivityCompat forwards the request code and the builder's options. With any other
            // context, a plain startActivity is used and requestCode has no effect.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Lets the caller chain a follow-up step on the same context.
            return new PostActivityStarter(context);
        }

    }

}
