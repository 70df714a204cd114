package com.vallevel.standard.service.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.core.AppApplication;
import com.vallevel.standard.service.core.QrCodeGenerator;
import com.vallevel.standard.service.database.contract.ZoomInfo;
import com.vallevel.standard.service.sdk.R;

/**
 * The session a teacher started, for the class to join: its code and a QR code of the session
 * link of the server that holds it (http://host:port/session?sessionCode=..&sessionId=..&type=..):
 * the local server's, or the cloud's for a remote session (isRemote), which the class app scans. A session run in a meeting opens the meeting screen with that link instead.
 */
public class QRDetailsActivity_v2 extends BaseActivity {

    static String buildSessionLink(String server, String sessionCode, String sessionId, String sessionType) {
        return Uri.parse(server + "session").buildUpon()
                .appendQueryParameter("sessionCode", sessionCode == null ? "" : sessionCode)
                .appendQueryParameter("sessionId", sessionId == null ? "" : sessionId)
                .appendQueryParameter("type", sessionType == null ? "" : sessionType)
                .build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sessionId = intent.getStringExtra("sessionId");
        String sessionCode = intent.getStringExtra("sessionCode");
        // A cloud session (a cloud course book's lesson) is joined on the cloud, which holds it.
        String link = buildSessionLink(getBaseUrl(!intent.getBooleanExtra("isRemote", false)), sessionCode, sessionId, intent.getStringExtra("sessionType"));

        ZoomInfo zoomInfo = (ZoomInfo) intent.getSerializableExtra("zoomInfo");
        if (zoomInfo != null && zoomInfo.isUseZoom()) {
            zoomInfo.setSessionId(sessionId);
            zoomInfo.setServiceUrl(Utils.getBaseUrl());
            zoomInfo.setUrl(link);
            zoomInfo.setQrCodeContent(link);
            ((AppApplication) getApplicationContext()).setZoomInfo(zoomInfo);
            startActivity(new Intent(this, WebPageWithZoomActivity.class));
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView codeView = new TextView(this);
        codeView.setGravity(Gravity.CENTER);
        codeView.setTextSize(28);
        codeView.setText(sessionCode == null ? "" : sessionCode);
        layout.addView(codeView);
        ImageView qrView = new ImageView(this);
        try {
            Bitmap qr = QrCodeGenerator.createQrCode(link, Math.round(getResources().getDimension(R.dimen.qr_img_size)));
            qrView.setImageBitmap(qr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layout.addView(qrView);
        setContentView(layout);
    }
}
