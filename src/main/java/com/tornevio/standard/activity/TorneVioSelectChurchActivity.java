/*
 * Shows a list of churches parsed from the churchData JSON string and returns the picked one to
 * the caller. The view fields, regRequest and churchData are assigned from outside this class;
 * TorneVioSelectChurchActivity_ fills them from the layout and the launching intent. InitImpl
 * builds the list and adapter. On a configuration change the layout is re-inflated, and the marker
 * field keeps the existing adapter and its selection. Submitting writes the selected id into
 * regRequest.schoolId and returns the request under "data" with RESULT_OK.
 */
package com.tornevio.standard.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.api.EQLHelper;
import com.vallevel.core.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.tornevio.standard.R;
import com.tornevio.standard.activity.adapter.ChurchListAdapter;
import com.tornevio.standard.bean.MCHSchoolResponse;
import com.tornevio.standard.bean.RegRequest;
import com.tornevio.standard.core.Utils;

import java.util.ArrayList;
import java.util.List;

public class TorneVioSelectChurchActivity extends BaseActivity{

    RecyclerView recyclerView;

    View bodyLayout;

    ViewGroup bottomLayout;

    RegRequest regRequest;

    String churchData;

    ChurchListAdapter adapter;

    List<MCHSchoolResponse> churchDataList;

    SavedInstanceState savedInstanceState;

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any non-null marker makes InitImpl skip re-parsing and reuse adapter and churchDataList;
        // this is not the framework Bundle.
        savedInstanceState = new SavedInstanceState();
        setContentView(R.layout.activity_tornevio_reg_select_church);
    }

    @Override
    public void InitImpl() {
        // Set every time because re-inflation creates a new RecyclerView without a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (savedInstanceState == null) {
            // The TypeToken carries the generic List type for JSON parsing; the cast is unchecked.
            churchDataList = (List<MCHSchoolResponse>) Utils.ClassFromJson(churchData, new TypeToken<List<MCHSchoolResponse>>() {
            }.getType());
            // A null parse result, for example from a missing churchData extra, becomes an empty
            // list, so the adapter always gets a list.
            if (churchDataList == null)
                churchDataList = new ArrayList<>();

            adapter = new ChurchListAdapter(this, churchDataList);
        }
        // Runs outside the branch so a re-inflated RecyclerView gets the kept adapter.
        recyclerView.setAdapter(adapter);
    }

    void initBodyHeight() {
        Point point = Utils.getPoint(this);
        // measure(0, 0) passes UNSPECIFIED specs, giving the bottom bar's natural height. For
        // example, a point y of 1920 and a bar of 200 set the body minimum to 1720.
        bottomLayout.measure(0, 0);
        int bottomHeight = bottomLayout.getMeasuredHeight();
        int height = point.y - bottomHeight;

        bodyLayout.setMinimumHeight(height);
    }

    void back(){
        finish();
    }

    void clickSubmitBtn(){
        MCHSchoolResponse selData = adapter.getSelData();
        // No selection shows a long toast and keeps the screen open.
        if (selData == null) {
            EQLHelper.showToast(this,getString(R.string.mch_churck_select_empty),Toast.LENGTH_LONG);
            return;
        }

        // Mutates the request passed in; regRequest must have come from the launching intent, or
        // this line throws.
        regRequest.schoolId = selData.getId();

        Intent intent = new Intent();
        // "data" is the same key the launcher's builder uses, so the caller reads the request back
        // under it.
        intent.putExtra("data",regRequest);
        setResult(RESULT_OK,intent);
        finish();

    }

    // Set after a configuration change so InitImpl keeps the existing adapter.
    public class SavedInstanceState{
    }
}
