/*
 * Drives CourseBookListActivity by injecting the userExtraData extra, binding views after each
 * setContentView, wiring the menu and go buttons, and then calling setupViews. onCreate installs
 * this activity's notifier so that registration goes to it. The three setContentView overrides
 * fire onViewChanged, which is how both first creation and the rotation handler reach setupViews.
 * performSearch and onCollectionsChanged are reposted to the UI thread. IntentBuilder starts the
 * activity from a context or from a fragment.
 */
package com.vallevel.standard.service.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.sdk.R;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseBookListActivity_ extends CourseBookListActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this activity's notifier in place during registration, the view listener and
        // userExtraData are set up before super.onCreate. userExtraData is therefore available
        // before setContentView triggers setupViews, which reads it at once.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(viewNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier once this activity's own listener is registered.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Inflation comes after super.onCreate; through the override below it binds the views and
        // runs setupViews.
        setContentView(R.layout.activity_server_course_book_list);
    }

    // 在 UI 线程中执行父类的处理
    @Override
    public void onCollectionsChanged(final List<View> collectionViews) {
        // Reposts to the UI thread so the parent's view changes run there, whichever thread calls
        // this.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CourseBookListActivity_.super.onCollectionsChanged(collectionViews);
            }
        }, 0);
    }

    public static CourseBookListActivity_.IntentBuilder intent(Context context) {
        return new CourseBookListActivity_.IntentBuilder(context);
    }

    public static CourseBookListActivity_.IntentBuilder intent(Fragment fragment) {
        return new CourseBookListActivity_.IntentBuilder(fragment);
    }

    private void registerViewListener(Bundle savedInstanceState_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    private void injectExtras() {
        // Only userExtraData is read; when the extra is absent the field keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("userExtraData")) {
                this.userExtraData = (UserExtraData) extras_.getSerializable("userExtraData");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    // 在 UI 线程中执行父类的处理
    @Override
    void performSearch() {
        // SearchRunnable calls this from a scheduler thread, so the search, which reads and
        // changes views, is posted to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CourseBookListActivity_.super.performSearch();
            }
        }, 0);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        hasViews.internalFindViewById(R.id.courseBookBody);
        searchText = (EditText) hasViews.internalFindViewById(R.id.courseBookListSearchText);
        hasViews.internalFindViewById(R.id.courseBookListSearchLayout);
        goButton = (TextView) hasViews.internalFindViewById(R.id.courseBookListGoBtn);
        barBgView = hasViews.internalFindViewById(R.id.courseBookBarBg);
        bodyBgImage = (ImageView) hasViews.internalFindViewById(R.id.courseBookBodyBg);
        shadowView = hasViews.internalFindViewById(R.id.courseBookShadow);
        menuView = (TextView) hasViews.internalFindViewById(R.id.courseBookMenu);
        navigateCollectionsLayout = (LinearLayout) hasViews.internalFindViewById(R.id.navigateCollections);
        collectionLayout = (LinearLayout) hasViews.internalFindViewById(R.id.collectionLayout);
        contentLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.courseBookContent);
        filterImage = hasViews.internalFindViewById(R.id.collectionsFilterImage);
        collectionRightLayout = hasViews.internalFindViewById(R.id.collectionLayoutRight);
        hasViews.internalFindViewById(R.id.courseBookTop);
        collectionListView = (ListView) hasViews.internalFindViewById(R.id.switchCollectionListView);
        navigateBgImage = (ImageView) hasViews.internalFindViewById(R.id.navigateCollectionsBg);
        switchTitleView = (TextView) hasViews.internalFindViewById(R.id.mTitleSwitchCollections);
        currentCollectionTitleView = (TextView) hasViews.internalFindViewById(R.id.currentCollectionTitle);
        currentCollectionContentView = (TextView) hasViews.internalFindViewById(R.id.currentCollectionContent);
        publishView = (TextView) hasViews.internalFindViewById(R.id.collectionPublish);
        bodyScrollView = (ScrollView) hasViews.internalFindViewById(R.id.courseBookBodyScrollView);
        filterLayout = (LinearLayout) hasViews.internalFindViewById(R.id.collectionFilterLayout);
        filterListView = (ListView) hasViews.internalFindViewById(R.id.switchCollectionFilterListView);
        filterPublishView = (TextView) hasViews.internalFindViewById(R.id.collectionFilterPublish);
        filterCloseView = (TextView) hasViews.internalFindViewById(R.id.collectionFilterClose);
        // leftScrollView stays null in layouts without it, which the parent treats as phone mode.
        leftScrollView = (ScrollView) hasViews.internalFindViewById(R.id.leftScrollView);
        // Listeners are attached only when the view exists in the inflated layout.
        if (menuView != null) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseBookListActivity_.this.closeActivity();
                }
            });
        }
        if (goButton != null) {
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseBookListActivity_.this.search();
                }
            });
        }
        // Called last because setupViews uses the fields bound above immediately.
        setupViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<CourseBookListActivity_.IntentBuilder> {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, CourseBookListActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CourseBookListActivity_.class);
            fragment_ = fragment;
        }

        /**
         * A fragment receives the result itself, and an Activity context starts with the builder's
         * options. Any other context can only start the activity, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and reruns setupViews through onViewChanged.
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent refreshes userExtraData from the new extras.
        super.setIntent(newIntent);
        injectExtras();
    }
}
