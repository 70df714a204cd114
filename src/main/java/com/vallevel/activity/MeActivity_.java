/*
 * Extends the account screen with view binding, click wiring and intent-extra loading, and moves
 * some methods onto the UI thread or a background thread. onCreate installs its own view-change
 * notifier, registers itself and loads the extras, runs the parent onCreate, restores the previous
 * notifier and then sets the layout. Each setContentView triggers onViewChanged, which looks up
 * every widget field and attaches click listeners that call the parent's handlers. The SD-card
 * check and the clearing of local data run through BackgroundExecutor, while the results they
 * produce are posted back with UiThreadExecutor. A static intent builder starts this screen from a
 * Context or a Fragment.
 */
package com.vallevel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.vallevel.standard.activity.sdk.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeActivity_ extends MeActivity implements HasViews, OnViewChangedListener {

	/**
	 * Holds the view-change listeners registered during onCreate and tells them each time the
	 * content view is set.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping notifiers makes the registration in init_ go to this instance's notifier. The
		// previous notifier is restored once the parent onCreate returns.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set last, so the widget fields stay null until this call, when
		// onViewChanged fills them.
		setContentView(R.layout.activity_me);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadIntentExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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
	 * Extras are loaded again, so the login and list fields follow the new intent.
	 */
	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		loadIntentExtras();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Lookups give null for ids that are not in the layout, and each listener below is
		// attached only when its view was found.
		userOptionsLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.userOptionsLayout));
		headName = ((TextView) hasViews.internalFindViewById(R.id.headName));
		userOptionsButton = ((Button) hasViews.internalFindViewById(R.id.useroptions));
		rememberMeLayout = hasViews.internalFindViewById(R.id.rememberMeLayout);
		rememberMeBoxLayout = ((RelativeLayout) hasViews
				.internalFindViewById(R.id.rememberMeBoxLayout));
		rememberMeBoxText = ((TextView) hasViews
				.internalFindViewById(R.id.rememberMeBoxText));
		rememberMeText = ((TextView) hasViews.internalFindViewById(R.id.rememberMeText));
		certificatesButton = ((Button) hasViews
				.internalFindViewById(R.id.certificatesUserBtn));
		changeHead = ((Button) hasViews.internalFindViewById(R.id.changeHead));
		changePassword = ((Button) hasViews
				.internalFindViewById(R.id.changePassword));
		personalFile = ((Button) hasViews.internalFindViewById(R.id.personalFile));
		report = ((Button) hasViews.internalFindViewById(R.id.report));
		clearSession = ((Button) hasViews.internalFindViewById(R.id.clearSession));
		uploadSDCardAnswer = ((Button) hasViews
				.internalFindViewById(R.id.uploadSDCardAnswer));
		logout_eql = ((Button) hasViews.internalFindViewById(R.id.logout_eql));
		RelativeLayout headLayout = ((RelativeLayout) hasViews
				.internalFindViewById(R.id.headLayout));
		View backBtn = hasViews.internalFindViewById(R.id.backBtn);
		View calendarAccounts = hasViews.internalFindViewById(R.id.calendarAccounts);
		if (userOptionsLayout != null) {
			userOptionsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.onUserOptionsClick();
				}
			});
		}
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.goBack();
				}
			});
		}
		if (rememberMeLayout != null) {
			rememberMeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.toggleRememberMe();
				}
			});
		}
		if (rememberMeBoxLayout != null) {
			rememberMeBoxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.toggleRememberMeBox();
				}
			});
		}
		if (clearSession != null) {
			clearSession.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.clearSession();
				}
			});
		}
		if (uploadSDCardAnswer != null) {
			uploadSDCardAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.uploadSdCardAnswers();
				}
			});
		}
		if (calendarAccounts != null) {
			calendarAccounts.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.showCalendarAccounts();
				}
			});
		}
		if (changePassword != null) {
			changePassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.openChangePassword();
				}
			});
		}
		if (changeHead != null) {
			changeHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.openChangeHead();
				}
			});
		}
		if (personalFile != null) {
			personalFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.openPersonalFile();
				}
			});
		}
		if (report != null) {
			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeActivity_.this.openReport();
				}
			});
		}
		startActivity();
	}

	public static class MeActivityIntentBuilder extends
	ActivityIntentBuilder<MeActivityIntentBuilder> {

		private Fragment fragment;

		public MeActivityIntentBuilder(Context context) {
			super(context, MeActivity_.class);
		}

		public MeActivityIntentBuilder(Fragment fragment) {
			super(fragment.getActivity(), MeActivity_.class);
			this.fragment = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					ActivityCompat.startActivityForResult(
							(Activity) context, intent, requestCode, lastOptions);
				} else {
					// A context that is not an Activity cannot get a result back, so the request
					// code is dropped and the screen is simply started.
					context.startActivity(intent);
				}
			}
			return new PostActivityStarter(context);
		}
	}

	public static MeActivityIntentBuilder intent(Context context) {
		return new MeActivityIntentBuilder(context);
	}

	public static MeActivityIntentBuilder intent(Fragment supportFragment) {
		return new MeActivityIntentBuilder(supportFragment);
	}

	/**
	 * Only keys present in the bundle overwrite fields; missing keys, or having no extras at all,
	 * leave the current values unchanged.
	 */
	private void loadIntentExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ == null) {
			return;
		}
		if (extras_.containsKey("listType")) {
			listType = extras_.getInt("listType");
		}
		if (extras_.containsKey("myStudentId")) {
			myStudentId = extras_.getString("myStudentId");
		}
		if (extras_.containsKey("loginUserName")) {
			loginUserName = extras_.getString("loginUserName");
		}
		if (extras_.containsKey("loginPassword")) {
			loginPassword = extras_.getString("loginPassword");
		}
		if (extras_.containsKey("loginSchool")) {
			loginSchool = extras_.getString("loginSchool");
		}
		if (extras_.containsKey("loginRole")) {
			loginRole = extras_.getString("loginRole");
		}
	}

	@Override
	void setUploadButtonVisible(final boolean visible) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MeActivity_.super.setUploadButtonVisible(visible);
			}
		}, 0L);
	}

	@Override
	void onUploadResult(final boolean success, final boolean hasAnswer) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MeActivity_.super.onUploadResult(success, hasAnswer);
			}
		}, 0L);
	}

	@Override
	void clearLocalData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MeActivity_.super.clearLocalData();
				} catch (Throwable e) {
					// Any error is passed to the thread's default handler, so a failure in the
					// background task is not silently lost.
					Thread.getDefaultUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked; a type mismatch shows up as a ClassCastException where the result
		// is assigned.
		return (T) findViewById(id);
	}

	@Override
	void updateSdCardUploadVisibility() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MeActivity_.super.updateSdCardUploadVisibility();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
					.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void onSessionCleared() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MeActivity_.super.onSessionCleared();
			}
		}, 0L);
	}
}
