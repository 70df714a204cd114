/*
 * Shows one course book's details and lessons, and opens a lesson's session. On the first
 * setupViews call only, initLessons shows a spinner and fetchCourseBook downloads the book. Its
 * lessons then pass through refreshLessonList into the adapter before the list height is fixed. A
 * throttled tap on a lesson goes through openLesson, which asks for confirmation in SD-card mode,
 * to loadSession. loadSession fetches the session and starts the session details screen.
 * courseBook and extraData must be set before setupViews. The SD-card flag selects the local base
 * URL, the longer timeout and the date pattern.
 */
package com.vallevel.standard.service.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltedor.service.download.LessonAdapter;
import com.vallevel.standard.service.activity.view.CustomScrollView;
import com.vallevel.standard.service.common.UrlBuilder;
import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.contract.CourseBookBaseResponse;
import com.vallevel.standard.service.database.contract.CourseBookResponse2;
import com.vallevel.standard.service.database.contract.LessonItem;
import com.vallevel.standard.service.database.contract.SessionResponse;
import com.vallevel.standard.service.database.contract.UserExtraData;
import com.vallevel.standard.service.sdk.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CourseBookInfoActivity extends BaseActivity {
    LinearLayout descBody, infoBody, lessonLayout;
    RelativeLayout descLayout;
    CustomScrollView scrollView;
    ImageView infoBg, descBg;
    TextView titleView, authorView, backButton, summaryView, lessonTitleView;
    ListView lessonList;
    TextView descriptionView;
    /**
     * One shared list object. fetchCourseBook fills it, refreshLessonList filters and sorts it in
     * place, the adapter receives it, and adjustListHeight sizes the list by its count.
     */
    List<LessonItem> lessons;
    CourseBookResponse2 courseBookResponse;
    CourseBookBaseResponse courseBook;
    LessonAdapter lessonAdapter;
    UserExtraData extraData;
    int screenHeight, screenWidth;
    /**
     * Stays true until setupViews first runs, so lessons are fetched only once. Later setups, such
     * as after a configuration change, only resize the list.
     */
    boolean firstLoad = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reinflating replaces every view. In the subclass this rebinds the views and reruns
        // setupViews, which keeps the loaded lessons because firstLoad is already false.
        setContentView(R.layout.activity_server_course_book_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openSessionDetails(SessionResponse sessionResponse, LessonItem lesson) {
        // Builds the identity extra by merging the session id, the password and, when missing, the
        // user name into the stored identity JSON.
        Intent intent = new Intent(this, QRDetailsActivity_v2.class);
        intent.putExtra("sessionId", sessionResponse.getSessionId());
        intent.putExtra("sessionCode", sessionResponse.getSessionCode());
        intent.putExtra("sessionType", sessionResponse.getSessionType().toString());
        intent.putExtra("isMobile", true);
        String identity = extraData.getIdentity();
        // If parsing or a put fails, the exception is swallowed and identity keeps its original
        // string.
        try {
            JSONObject object = new JSONObject(identity);
            object.put("sessionId", sessionResponse.getSessionId());
            object.put("password", extraData.getPassword());
            if (!object.has("userName"))
                object.put("userName", extraData.getUserName());
            identity = object.toString();
        } catch (Exception e) {

        }
        intent.putExtra("identity", identity);
        intent.putExtra("orientation", sessionResponse.getOrientation().toString());
        intent.putExtra("isRemote", !extraData.isSDCard());
        startActivity(intent);
    }

    private void loadSession(final LessonItem lesson) {
        showProgress("", "");
        // Example: book 12, lesson 3 and owner 7 give <base>api/coursebook/12/lesson/3/ownerId/7,
        // which UrlBuilder then rewrites for the current mode.
        String service = String.format(getBaseUrl(extraData.isSDCard()) + "api/coursebook/%1$s/lesson/%2$s/ownerId/%3$s", courseBook.getId(), lesson.getId(), courseBook.getOwnerId());
        service = UrlBuilder.buildEnumString(service, extraData.isSDCard());
        AsyncHttpClient client = createClient(extraData.getToken());
        // In SD-card mode the timeout rises from two minutes to 20*60*1000 ms, which is twenty
        // minutes.
        if (extraData.isSDCard() == true)
            client.setTimeout(20 * 60 * 1000);
        client.get(service, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The date pattern uses SSS fraction digits in SD-card mode and a single S
                    // otherwise. Only @Expose fields are read.
                    gsonBuilder.setDateFormat(extraData.isSDCard() ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss.S'Z'");
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    Gson gson = gsonBuilder.create();

                    SessionResponse sessionResponse = gson.fromJson(str, SessionResponse.class);

                    openSessionDetails(sessionResponse, lesson);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // The spinner is hidden whether parsing and navigation succeed or throw.
                    hideProgressOnUiThread();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressOnUiThread();
            }
        });
    }

    private void openLesson(final LessonItem lesson) {
        // In SD-card mode nothing is requested until the user confirms. Cancel just closes the
        // dialog.
        if (extraData.isSDCard()) {
            AlertDialog.Builder alertDialog = new SizedAlertDialogBuilder(this);
            alertDialog.setTitle(R.string.service_dialog_prompt);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(R.string.service_sdcard_decompress_info);
            alertDialog.setPositiveButton(R.string.service_dialog_continue,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadSession(lesson);
                        }
                    });
            alertDialog.setNegativeButton(R.string.service_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.create().show();
        } else {
            loadSession(lesson);
        }
    }

    void goBack() {
        finish();
    }

    void refreshLessonList(boolean removeHiddenLesson) {
        // Hides the spinner that initLessons showed. With removeHiddenLesson true, invisible
        // lessons are dropped first. In both cases, visible lessons are then sorted ahead of
        // hidden ones.
        hideProgressOnUiThread();
        loadBackground();

        if (removeHiddenLesson == true) {
            // Filtering into a copy and then refilling the same list keeps the list object that
            // the other methods hold.
            List<LessonItem> lessons2 = new ArrayList<>();
            for (LessonItem lesson : lessons) {
                if (lesson.isVisible()) {
                    lessons2.add(lesson);
                }
            }
            lessons.clear();
            lessons.addAll(lessons2);
        }

        // visible lessons first
        if (lessons != null && lessons.size() > 0) {
            Collections.sort(lessons, new Comparator<LessonItem>() {
                @Override
                public int compare(LessonItem o1, LessonItem o2) {
                    // Visible lessons map to 0 and hidden ones to 1, so visible versus hidden
                    // gives -1. Collections.sort is stable, so the server's order is kept within
                    // each group.
                    return (!o1.isVisible() ? 1 : 0) - (!o2.isVisible() ? 1 : 0);
                }
            });
        }

        lessonAdapter.setLessons(lessons);
        // The adapter shows all lessons exactly when hidden ones were not filtered out.
        lessonAdapter.setShowAllLessons(!removeHiddenLesson);

        adjustListHeight();
    }

    int computeBodyHeight() {
        // Height left for a body panel: screen height minus the back-bar and line dimensions in
        // pixels. For example, 1920 - 120 - 2 = 1798.
        return (int) (screenHeight - getResources().getDimension(R.dimen.course_book_info_back_height) - getResources().getDimension(R.dimen.course_book_info_line_height));
    }

    void measureScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
    }

    protected void setupViews() {
        courseBook.isDownloaded();
        // summaryView may be absent from the layout. The tab listeners and its typeface are set
        // only when it exists, and that includes the lessons-tab listener.
        if (summaryView != null) {
            // Each tab scrolls to the top, then shows its own panel and hides the other.
            lessonTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.fullScroll(View.FOCUS_UP);

                    lessonLayout.setVisibility(View.VISIBLE);
                    descLayout.setVisibility(View.GONE);
                }
            });

            summaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.fullScroll(View.FOCUS_UP);

                    descLayout.setVisibility(View.VISIBLE);
                    lessonLayout.setVisibility(View.GONE);
                }
            });
        }

        backButton.setText(Utils.getLocalizedString(R.string.course_book_info_back_text, this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "website/fonts/Lato-Black.ttf");

        lessonTitleView.setText(Utils.getLocalizedString(R.string.course_book_info_lesson_text, this));
        lessonTitleView.setTypeface(typeface);
        if (summaryView != null) {
            summaryView.setTypeface(typeface);
        }


        measureScreen();
        // The adapter is created once and kept across re-setups, so loaded lessons survive a
        // layout reload.
        if (lessonAdapter == null) {
            lessonAdapter = new LessonAdapter(this);
        }

        infoBody.setMinimumHeight(computeBodyHeight());

        String description = courseBook.getDescription();

        if (descBody != null) {
            // With no description, the description body is removed and the summary tab is made
            // invisible rather than gone, so it still takes up space.
            if (description == null || "".equals(description)) {
                descBody.setVisibility(View.GONE);
                if (summaryView != null) {
                    summaryView.setVisibility(View.INVISIBLE);
                }
            } else {
                descBody.setVisibility(View.VISIBLE);
                descBody.setMinimumHeight(computeBodyHeight());
            }
        }

        lessonLayout.setMinimumHeight(computeBodyHeight());

        infoBg.setBackgroundColor(courseBook.getParseColor());
        descBg.setBackgroundColor(Color.WHITE);
        // When the book has an image, the title and author labels are blanked. Otherwise title T
        // and subtitle S show "T: S", and an empty subtitle shows just T.
        if (courseBook.hasImage()) {
            titleView.setText("");
            authorView.setText("");
        } else {
            titleView.setText(courseBook.getTitle() + ("".equals(courseBook.getSubTitle()) ? "" : (": " + courseBook.getSubTitle())));
            authorView.setText("".equals(courseBook.getAuthor()) ? "" : ("By " + courseBook.getAuthor()));
        }

        descriptionView.setText(description);

        lessonList.setFocusable(false);
        lessonList.setAdapter(lessonAdapter);
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The throttle key joins the list's view id and the row position. A tap is ignored
                // while check returns true for that key.
                if (clickGuard.check(R.id.courseBookInfoLessonList + "_" + position) == true)
                    return;

                LessonItem lesson = lessonAdapter.getItem(position);
                openLesson(lesson);
            }
        });

        if (firstLoad == true) {
            firstLoad = false;
            initLessons();
        } else {
            adjustListHeight();
        }
    }

    /**
     * Sets the ListView's fixed height so every row is laid out at full length. The height is one
     * freshly inflated row's natural height times the count, plus dividers between rows. For
     * example, 100 px rows, 5 lessons and a 2 px divider give 500 + 8 = 508. An empty list gives
     * 0.
     */
    void adjustListHeight() {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lessonList.getLayoutParams();

        View listItem = getLayoutInflater().inflate(R.layout.item_course_book_info_lession_list, null);
        // Zero specs mean UNSPECIFIED, so the row reports its natural size.
        listItem.measure(0, 0);

        int height = listItem.getMeasuredHeight() * lessons.size() + lessonList.getDividerHeight() * Math.max(0, lessons.size() - 1);
        params.height = height;

        lessonList.setLayoutParams(params);
    }

    void initLessons() {
        // Starts from a new empty list and a cleared adapter. The spinner is hidden by
        // refreshLessonList or by a failure path in fetchCourseBook.
        showProgress("", "");
        lessons = new ArrayList<LessonItem>();
        lessonAdapter.clearLessons();

        fetchCourseBook();
    }

    void fetchCourseBook() {
        // Example: book 12 and owner 7 give <base>api/coursebook/12?owner=7. This parse uses
        // Gson's default date handling.
        String service = String.format(getBaseUrl(extraData.isSDCard()) + "api/coursebook/%1$s?owner=%2$s", courseBook.getId(), courseBook.getOwnerId());
        service = UrlBuilder.buildEnumString(service, extraData.isSDCard());
        AsyncHttpClient client = createClient(extraData.getToken());
        client.get(service, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    lessons.clear();

                    String json = new String(responseBody);
                    Gson gson;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                    gson = gsonBuilder.create();

                    courseBookResponse = gson.fromJson(json, CourseBookResponse2.class);
                    // A missing lessons array makes addAll throw. That lands in the catch, which
                    // only hides the spinner.
                    lessons.addAll(courseBookResponse.getLessons());

                    refreshLessonList(false);

                } catch (Exception e) {
                    hideProgressOnUiThread();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressOnUiThread();
            }
        });
    }

    void loadBackground() {
        // Passes the longer screen side as the size, for example max(1080, 1920) = 1920.
        courseBook.setBackground(this, infoBg, extraData.getTokenWithCheckLocal(), Math.max(screenHeight, screenWidth), false, true);
    }
}
