package com.tornevio.standard.activity.adapter;

import android.content.Context;

import com.tornevio.standard.bean.MCHSchoolResponse;
import com.vallevel.certificate.ChannelSchoolAdapter;

import java.util.List;

/**
 * The churches to register with, one radio row each; a tap chooses that church (one at most).
 */
public class ChurchListAdapter extends ChannelSchoolAdapter<MCHSchoolResponse> {

    public ChurchListAdapter(Context context, List<MCHSchoolResponse> churches) {
        super(context, churches);
    }

    /**
     * The chosen church, or null when none is chosen.
     */
    public MCHSchoolResponse getSelData() {
        return getSelectedSchool();
    }
}
