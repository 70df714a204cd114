package com.vallevel.domain;

import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A course book in the library list (api/coursebook/student/{id}, api/coursebook/paging). The
 * download, SD card and viewed flags are kept on the client.
 */
public class CourseBookSimpleResponse implements Serializable {
    /**
     * Id of the synthetic collection holding every book.
     */
    public static final String Id_All_Collection = "00000000-0000-0000-0000-000000000000";
    /**
     * Id of the synthetic collection holding the books without a tag.
     */
    public static final String Id_Uncategorized_Collection = "00000000-0000-0000-0000-000000000001";

    @Expose
    private String id;
    @Expose
    private String ownerId;
    @Expose
    private String status;
    @Expose
    private String title;
    @Expose
    private String subTitle;
    @Expose
    private String author;
    @Expose
    private String description;
    @Expose
    private String image;
    @Expose
    private String logoMark;
    @Expose
    private String dateUpdated;
    @Expose
    private List<CourseBookTag> tags;

    private boolean downloaded;
    private boolean downloadFileSuccess;
    private boolean downloadHalf;
    private boolean sdCard;
    private boolean view;

    public CourseBookSimpleResponse() {
    }

    /**
     * A copy of the given book's data and flags.
     */
    protected CourseBookSimpleResponse(CourseBookSimpleResponse book) {
        id = book.id;
        ownerId = book.ownerId;
        status = book.status;
        title = book.title;
        subTitle = book.subTitle;
        author = book.author;
        description = book.description;
        image = book.image;
        logoMark = book.logoMark;
        dateUpdated = book.dateUpdated;
        tags = book.tags;
        downloaded = book.downloaded;
        downloadFileSuccess = book.downloadFileSuccess;
        downloadHalf = book.downloadHalf;
        sdCard = book.sdCard;
        view = book.view;
    }

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * The assignment status, e.g. "assigned".
     */
    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getSubTitle() {
        return subTitle == null ? "" : subTitle;
    }

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoMark() {
        return logoMark;
    }

    public boolean hasImage() {
        return image != null && !image.trim().isEmpty();
    }

    /**
     * Shows the cover image in view, decoded for at most size pixels a side; without a cover the
     * view is cleared. rounded rounds the corners, fitWhole shows the whole cover instead of
     * filling the view.
     */
    public void setBackground(ImageView view, int size, boolean rounded, boolean fitWhole) {
        ImageLoader loader = EQLApplication.getInstance().getImageLoader(view.getContext());
        view.setScaleType(fitWhole ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (!hasImage()) {
            loader.cancelDisplayTask(view);
            view.setImageDrawable(null);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(rounded ? new RoundedBitmapDisplayer(size / 20) : new SimpleBitmapDisplayer())
                .build();
        final int target = size;
        loader.displayImage(AppUtils.getImageUrl(image), new ImageViewAware(view) {
            @Override
            public int getWidth() {
                return target;
            }

            @Override
            public int getHeight() {
                return target;
            }
        }, options);
    }

    public void setBackground(ImageView view, int size, boolean rounded) {
        setBackground(view, size, rounded, false);
    }

    /**
     * dateUpdated in milliseconds, 0 when it is missing or does not parse.
     */
    public long getDateUpdatedTime() {
        if (dateUpdated == null) {
            return 0;
        }
        try {
            Date date = AppUtils.getServerDateFormat().parse(dateUpdated);
            return date.getTime();
        } catch (Exception e) {
            try {
                Date date = AppUtils.getLegacyServerDateFormat().parse(dateUpdated);
                return date.getTime();
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /**
     * Book and owner together, lower case: the same book of another owner is another entry.
     */
    public String getUuId() {
        return (id + "_" + ownerId).toLowerCase();
    }

    /**
     * The key the viewed mark is stored under; it changes when the book is updated, so an updated
     * book shows as new again.
     */
    public String getViewId() {
        return "coursebook_" + getUuId() + "_" + getDateUpdatedTime();
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public boolean isNew() {
        return !view;
    }

    /**
     * 11 when the book carries tags, 10 when it carries none.
     */
    public int getCourseBookStatus() {
        return tags != null && tags.size() > 0 ? 11 : 10;
    }

    /**
     * 22 when the book carries the tag, 21 for a book without tags and the uncategorized
     * collection, 20 otherwise.
     */
    public int getCourseBookStatusByTag(CourseBookTag tag) {
        if (tags != null && tag.getId() != null) {
            for (CourseBookTag own : tags) {
                if (tag.getId().equalsIgnoreCase(own.getId())) {
                    return 22;
                }
            }
        }
        if (getCourseBookStatus() == 10 && Id_Uncategorized_Collection.equalsIgnoreCase(tag.getId())) {
            return 21;
        }
        return 20;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloadFileSuccess() {
        return downloadFileSuccess;
    }

    public void setDownloadFileSuccess(boolean downloadFileSuccess) {
        this.downloadFileSuccess = downloadFileSuccess;
    }

    public boolean isDownloadHalf() {
        return downloadHalf;
    }

    public void setDownloadHalf(boolean downloadHalf) {
        this.downloadHalf = downloadHalf;
    }

    public boolean isSDCard() {
        return sdCard;
    }

    public void setSDCard(boolean sdCard) {
        this.sdCard = sdCard;
    }
}
