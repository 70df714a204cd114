/*
 * Shows one certificate image full screen. InitImpl shows the progress panel and rewrites imageUrl
 * so the server scales the image to the longer side of the display. It then hands the URL to the
 * shared Universal Image Loader, whose listener hides the panel when loading ends.
 * CertificateEarnImgActivity_ fills the fields from the intent extra and the layout.
 */
package com.vallevel.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallevel.core.AppUtils;
import com.vallevel.core.BaseActivity;
import com.vallevel.core.EQLApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CertificateEarnImgActivity  extends BaseActivity {
    String imageUrl;
    ImageView earnImage;
    LinearLayout progressBody;
    ImageButton closeButton;

    @Override
    public void InitImpl() {
        progressBody.setVisibility(View.VISIBLE);

        //resize if needed
        if(!TextUtils.isEmpty(imageUrl)) {
            // Any query after the last '?' is dropped, so a height parameter is never appended
            // twice; e.g. "a.png?v=2" on a 1080x1920 display becomes "a.png?height=1920".
            if(imageUrl.lastIndexOf("?") >= 0)
                imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("?"));

            Point p = AppUtils.getDisplaySize(this);
            imageUrl = imageUrl + "?height=" + Math.max(p.x, p.y);
        }
        ImageLoader loader = EQLApplication.getInstance().getImageLoaderInstance();
        // Both failure and completion hide the progress panel.
        loader.displayImage(AppUtils.buildImageUrl(imageUrl), earnImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    void hideProgress() {
        progressBody.setVisibility(View.GONE);
    }

    void closeActivity() {
        finish();
    }


}
