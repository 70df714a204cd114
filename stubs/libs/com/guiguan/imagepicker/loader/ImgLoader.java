// Stand-in for guiguan imagepicker's ImgLoader: shows one image of the picker grid.
package com.guiguan.imagepicker.loader;

import android.net.Uri;
import android.widget.ImageView;

public interface ImgLoader {
    void onPresentImage(ImageView view, Uri imageUri, int size);
}
