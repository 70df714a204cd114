/*
 * Holds what the course book page needs: fields copied from a CourseBookSimpleResponse plus a
 * subtitle and an author supplied by the caller. It is Serializable, so any field added must also
 * be serializable. getParseColor turns the colour string into an Android colour int, and
 * setBackground loads the cover into an ImageView with Universal Image Loader; neither call
 * changes the object.
 */
package com.vallevel.standard.service.database.contract;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.vallevel.standard.service.common.UrlUtils;
import com.vallevel.standard.service.common.Utils;

import java.io.Serializable;

/** The course book the course book page shows, made from a list entry. */
public class CourseBookBaseResponse implements Serializable {
    String id;
    String ownerId;
    String title;
    String subTitle;
    String author;
    String image;
    String description;
    /**
     * The constructor never sets this, so it stays null unless code in this package fills it.
     */
    String color;
    boolean downloaded;

    public CourseBookBaseResponse(CourseBookSimpleResponse book, String subTitle, String author) {
        this.id = book.id;
        this.ownerId = book.ownerId;
        this.title = book.title;
        this.image = book.image;
        this.description = book.description;
        this.downloaded = book.downloaded;
        this.subTitle = subTitle;
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * A null or empty image path counts as no image, and in that case setBackground leaves the
     * view untouched.
     */
    public boolean hasImage() {
        return image != null && image.length() > 0;
    }

    /** The book's colour; light grey when it has none or it can't be read. */
    public int getParseColor() {
        // Any string Color.parseColor rejects, such as "blue-ish" or "#12", gives Color.LTGRAY
        // instead of throwing.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.LTGRAY;
        }
    }

    /** Shows the cover in the view, loaded with the token; size caps its longer side. */
    public void setBackground(Context context, ImageView view, String token, int size, boolean cacheInMemory, boolean cacheOnDisk) {
        if (!hasImage())
            return;
        // Both caps use the same size, so a square bound limits whichever side is longer;
        // ImageView applies them only when adjustViewBounds is on.
        view.setMaxHeight(size);
        view.setMaxWidth(size);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk).build();
        // The image path goes through UrlUtils.resolveUrl and then Utils.getUrlWithToken with the
        // token, and the loader from Utils.getImageLoader then fetches it into the view
        // asynchronously, using the two caching flags.
        Utils.getImageLoader(context).displayImage(Utils.getUrlWithToken(UrlUtils.resolveUrl(image), token), view, options);
    }
}
