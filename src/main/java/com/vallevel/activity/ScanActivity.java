/*
 * Shows a live QR-code scanner with a flashlight toggle and returns the first code that
 * QrCodeParser accepts. setupScanner builds a fresh scanner view inside the container at start and
 * on each configuration change, carrying the flash state over. The camera starts in onResume and
 * stops in onPause, on close and after a successful scan. Each decoded code arrives in
 * handleResult, which either finishes with the parsed info or resumes the preview for another try.
 */
package com.vallevel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.vallevel.core.BaseActivity;
import com.vallevel.core.QrCodeParser;
import com.vallevel.domain.QRCodeInfo;
import com.vallevel.standard.activity.sdk.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    ViewGroup scannerContainer;
    ImageView flashStatusImage;
    TextView flashStatusText;

    @Override
    public void InitImpl() {
        setupScanner();
    }

    ZXingScannerView scannerView;

    public void setCameraActive(boolean active) {
        if (scannerView != null) {
            if (active) {
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else {
                scannerView.stopCamera();
            }
        }
    }

    void closeScanner() {
        setCameraActive(false);
        finish();
    }

    /**
     * The flash state is read before the old view stops and is reapplied after the new camera
     * starts, so flash on before a rotation stays on after it. Exceptions during the rebuild are
     * swallowed.
     */
    void setupScanner() {
        try {
            boolean flashOn = false;
            if (scannerView != null) flashOn = scannerView.getFlash();
            setCameraActive(false);
            scannerContainer.removeAllViews();
            scannerView = (ZXingScannerView) LayoutInflater.from(this).inflate(R.layout.scanner_view, null, false);
            scannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scannerContainer.addView(scannerView);
            setCameraActive(true);
            try {
                if (scannerView.getFlash() != flashOn) {
                    scannerView.setFlash(flashOn);
                }
            } catch (Exception e) {
            }
            scannerView.setIsAutoEnlarged(false);
            scannerView.setSquareViewFinder(true);
            scannerView.setBorderColor(getResources().getColor(R.color.qrcode_green));
        } catch (Exception e) {
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        boolean success = false;
        try {
            String s = rawResult.getText();
            if (!TextUtils.isEmpty(s)) {
                QRCodeInfo info = QrCodeParser.parse(s);
                if (!info.isSuccess) {
                    getBaseHelper().showToast(getString(R.string.scan_qrcode_format_error), Toast.LENGTH_SHORT);
                } else {
                    try {
                        setCameraActive(false);
                        setResult(RESULT_OK, new Intent().putExtra("scanResult", info));
                        finish();
                    } catch (Exception e) {
                    }
                    success = true;
                }
            }
        } catch (Exception e) {
        }
        if (!success)
            scannerView.resumeCameraPreview(this);
    }

    void toggleFlashlight() {
        if (scannerView != null) {
            scannerView.toggleFlash();
            updateFlashUi();
        }
    }

    void updateFlashUi() {
        if (scannerView != null) {
            flashStatusImage.setImageResource(scannerView.getFlash() ? R.drawable.flash_light_on : R.drawable.flash_light_off);
            // The image shows the current state while the text uses the opposite string: with
            // flash on it shows the on icon and the scan_flash_light_off text.
            flashStatusText.setText(getString(scannerView.getFlash() ? R.string.scan_flash_light_off : R.string.scan_flash_light_on));
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setCameraActive(false);
    }

    @Override
    protected void onResume() {
        setCameraActive(true);
        super.onResume();
    }
}
