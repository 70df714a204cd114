// Stand-in for guiguan imagepicker's ImagePicker: a grid dialog of the device's images (MediaStore) where the
// user picks up to the select limit; each cell is drawn by the caller's ImgLoader.
package com.guiguan.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.guiguan.imagepicker.bean.ImageItem;
import com.guiguan.imagepicker.loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePicker {
    private static final int COLUMNS = 3;

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    private static ImagePicker instance;

    private Locale locale;
    private int selectLimit = 1;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setSelectLimit(int limit) {
        selectLimit = Math.max(1, limit);
    }

    /** Loads the image list off the main thread, then shows the picker; OK hands the picked images over. */
    public void pickMulti(final Activity activity, final ImgLoader loader, final OnImagePickCompleteListener listener) {
        final int limit = selectLimit;
        final Locale dialogLocale = locale;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> images = queryImages(activity);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            showPicker(activity, loader, listener, images, limit, dialogLocale);
                        }
                    }
                });
            }
        }, "imagepicker-query").start();
    }

    private static List<ImageItem> queryImages(Context context) {
        List<ImageItem> images = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(collection, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                images.add(new ImageItem(uri.toString(), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } catch (RuntimeException ignored) {
            // no readable media store: an empty grid
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    private static void showPicker(Activity activity, final ImgLoader loader, final OnImagePickCompleteListener listener,
            final List<ImageItem> images, final int limit, Locale dialogLocale) {
        Context texts = activity;
        if (dialogLocale != null) {
            Configuration configuration = new Configuration(activity.getResources().getConfiguration());
            configuration.setLocale(dialogLocale);
            texts = activity.createConfigurationContext(configuration);
        }
        final List<ImageItem> picked = new ArrayList<>();
        final int cellSize = activity.getResources().getDisplayMetrics().widthPixels / (COLUMNS + 1);
        final GridView grid = new GridView(activity);
        grid.setNumColumns(COLUMNS);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = images.get(position);
                cell.setAlpha(picked.contains(item) ? 0.4f : 1f);
                loader.onPresentImage(cell, item.getUri(), cellSize);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (picked.remove(item)) {
                    // unpicked
                } else if (picked.size() < limit) {
                    picked.add(item);
                } else if (limit == 1) {
                    picked.clear();
                    picked.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });
        new AlertDialog.Builder(activity)
                .setView(grid)
                .setPositiveButton(texts.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!picked.isEmpty()) {
                            listener.onImagePickComplete(new ArrayList<>(picked));
                        }
                    }
                })
                .setNegativeButton(texts.getString(android.R.string.cancel), null)
                .show();
    }
}
