/*
 * Shows a list of schools parsed from a JSON extra and returns the registration request with the
 * chosen school's id to the caller. InitImpl builds the list once. A configuration change sets the
 * layout again but keeps the same adapter, so the user's selection survives in it. Submitting
 * without a selection shows a toast and leaves the screen open.
 */
package com.vallevel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.certificate.ChannelSchoolAdapter;
import com.vallevel.api.EQLHelper;
import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.domain.ChannelSchoolResponse;
import com.vallevel.domain.RegRequest;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_reg_v4_select_school)
public class SelectSchoolActivity extends BaseActivity {
    @ViewById
    RecyclerView recyclerView;

    @Extra("data")
    RegRequest regRequest;

    @Extra("churchData")
    String churchData;

    Placeholder placeholder;
    ChannelSchoolAdapter adapter;

    List<ChannelSchoolResponse> schools;

    @Override
    public boolean NeedCheckCookie() {
        return false;
    }

    @Override
    public void InitImpl() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Placeholder is null only before the first configuration change. After one, the schools
        // and adapter from the first pass are kept and only attached to the newly bound
        // RecyclerView.
        if (placeholder == null) {
            schools = (List<ChannelSchoolResponse>) AppUtils.fromJson(churchData, new TypeToken<List<ChannelSchoolResponse>>() {
            }.getType());
            // A null parse result becomes an empty list, so the adapter is never built without a
            // list.
            if (schools == null) {
                schools = new ArrayList<>();
            }
            adapter = new ChannelSchoolAdapter(this, schools);
        }
        recyclerView.setAdapter(adapter);
    }

    @Click
    void mBtnBack() {
        finish();
    }

    @Click
    void submitBtn() {
        ChannelSchoolResponse schoolSelected = adapter.getSelectedSchool();
        if (schoolSelected == null) {
            EQLHelper.showToast(this, getString(R.string.reg_v4_school_select_empty), Toast.LENGTH_LONG);
            return;
        }
        // The request received under the "data" extra is changed in place and sent back under the
        // same key with RESULT_OK.
        regRequest.schoolId = schoolSelected.getId();
        final Intent intent = new Intent();
        intent.putExtra("data", regRequest);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        placeholder = new Placeholder();
        setContentView(R.layout.activity_reg_v4_select_school);
    }

    // Set on a configuration change so the existing adapter is reused instead of rebuilt.
    public class Placeholder {

    }
}
