package com.jaltedor.service.download;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.vallevel.standard.service.activity.CourseBookListActivity;
import com.vallevel.standard.service.activity.view.GridViewWithNoScroll;
import com.vallevel.standard.service.common.ClickThrottler;
import com.vallevel.standard.service.database.contract.CollectionItem;
import com.vallevel.standard.service.database.contract.CourseBookSimpleResponse;
import com.vallevel.standard.service.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// Adapter that shows course books grouped by collection tag, one row per tag, with the uncategorized
// books in the first row. It also supports filtering course books by their titles.
public class CourseBookAdapter extends BaseAdapter implements Filterable {
    protected ClickThrottler clickGuard;
    Context context;
    List<CourseBookSimpleResponse> filteredBooks;  // filtered course book list
    List<CourseBookSimpleResponse> allBooks;  // raw course book list
    List<CollectionItem> visibleTags;  // tags shown as rows

    List<CollectionItem> allTags;  // raw tag list
    // mapping from tags to their corresponding list of course books
    HashMap<CollectionItem, List<CourseBookSimpleResponse>> tagToBooks;
    CollectionItem uncategorizedTag; // represents uncategorized course books
    Typeface typeface;
    CourseBookFilter filter; // filter instance
    LayoutInflater inflater;
    CourseBookListener listener;
    /**
     * This is read only in setupGrid, so a change reaches only the rows inflated after it.
     */
    boolean compact = false;

    public CourseBookAdapter(Context c, CourseBookListener listener) {
        this.listener = listener;
        this.context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = Typeface.createFromAsset(c.getAssets(), "website/fonts/Lato-Regular.ttf");
        tagToBooks = new HashMap<>();
        allTags = new ArrayList<>();
        visibleTags = new ArrayList<>();
        clickGuard = new ClickThrottler();
        allBooks = new ArrayList<>();
        filteredBooks = new ArrayList<>();
        uncategorizedTag = new CollectionItem(CourseBookSimpleResponse.Id_Uncategorized_Collection, "", "CourseBook", "");
        uncategorizedTag.setDescription("");
    }

    // the index position of the visible tag with the given id, 0 if there is none
    public int indexOfTag(String tag) {
        // Ids are compared ignoring case. A missing id also yields 0, which callers cannot tell
        // apart from the first row.
        for (int i = 0; i < visibleTags.size(); i++) {
            if (visibleTags.get(i).getId().equalsIgnoreCase(tag))
                return i;
        }
        return 0;
    }

    // visible tags without the uncategorized one
    public List<CollectionItem> getNamedTags() {
        List<CollectionItem> namedTags = new ArrayList<>();
        for (CollectionItem tag : visibleTags) {
            if (!tag.getId().equalsIgnoreCase(CourseBookSimpleResponse.Id_Uncategorized_Collection))
                namedTags.add(tag);
        }
        return namedTags;
    }

    // Set up the grid of course books of one row
    void setupGrid(GridViewWithNoScroll grid) {
        // Each row view gets its own grid adapter once. getView later refills it, because row
        // views are recycled.
        final CourseBookGridAdapter adapter = new CourseBookGridAdapter(context);
        adapter.setCompact(compact);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> v, View view, int position, long id) {
                // ignore repeated clicks on the same item
                if (clickGuard.check(R.id.courseBookListItemGridView + "_" + position)) {
                    return;
                }

                CourseBookSimpleResponse selectedBook = adapter.getItem(position);
                // cast to the activity and open the selected course book
                if (context instanceof CourseBookListActivity) {

                    ((CourseBookListActivity) context).openCourseBook(selectedBook);
                }
            }
        });
    }

    // views of one tag row
    static class ViewHolder {
        View coverView;
        TextView tagView;
        GridViewWithNoScroll gridView;
    }

    public void setData(List<CourseBookSimpleResponse> courseBooks, List<CollectionItem> collectionItems) {

        if (courseBooks == null) {
            courseBooks = new ArrayList<>();
        }

        if (collectionItems == null) {
            collectionItems = new ArrayList<>();
        }

        // Both lists are refilled from the new data, which drops any title filter applied earlier.
        synchronized (allBooks) {
            allBooks.clear();
            allBooks.addAll(courseBooks);
        }
        filteredBooks.clear();
        filteredBooks.addAll(courseBooks);

        allTags.clear();
        allTags.addAll(collectionItems);

        rebuildGroups(courseBooks, allTags);

        // The listener is told to refresh before the rows are redrawn.
        this.listener.onBooksChanged(null);

        this.notifyDataSetChanged();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * The parameters hide the fields of the same names, so grouping uses the lists passed in; the
     * filter passes its own filtered list here. Rows follow the order of allTags, with the
     * uncategorized row inserted first.
     */
    void rebuildGroups(List<CourseBookSimpleResponse> allBooks, List<CollectionItem> allTags) {
        tagToBooks.clear();
        visibleTags.clear();

        List<String> tagBookIds = new ArrayList<>();  // ids of books shown under a tag
        List<String> categorizedBookIds = new ArrayList<>();  // ids of books collected as uncategorized
        List<CourseBookSimpleResponse> downloadUnCategorized = new ArrayList<>();  // uncategorized books
        List<CourseBookSimpleResponse> useDefinedTagsZone = new ArrayList<>();  // books grouped by tags
        for (CourseBookSimpleResponse book : allBooks) {
            // A book whose status is not 11 never appears under a tag. It is added to the
            // uncategorized list at most once per uuid.
            if (book.getCourseBookStatus() != 11) {
                if (!categorizedBookIds.contains(book.getUuId())) {
                    downloadUnCategorized.add(book);
                    categorizedBookIds.add(book.getUuId());
                }
                continue;
            }

            useDefinedTagsZone.add(book);
        }

        // group the tagged books by tag
        for (CollectionItem tag : allTags) {
            List<CourseBookSimpleResponse> groupBooks = new ArrayList<>();
            for (CourseBookSimpleResponse book : useDefinedTagsZone) {
                final int categoryStatus = book.getCourseBookStatusByTag(tag);
                // Status 22 puts the book in this tag's row, unless the tag is hidden, in which
                // case it is dropped for this tag. A book may appear in several rows.
                if (categoryStatus == 22) {

                    if (!tag.isHidden()) {
                        groupBooks.add(book);
                        if (!tagBookIds.contains(book.getUuId())) {
                            tagBookIds.add(book.getUuId());
                        }

                    }// else ignore this book
                    continue;
                }
                // Status 21 makes the book uncategorized, but only once, however many tags report
                // it.
                if (categoryStatus == 21) {
                    // if this book is not yet collected as uncategorized, put it there
                    if (!categorizedBookIds.contains(book.getUuId())) {
                        categorizedBookIds.add(book.getUuId());
                        downloadUnCategorized.add(book);
                    }
                }
            }

            // Tags with no books get no row. Every visible tag therefore has a non-null list in
            // tagToBooks.
            if (groupBooks.size() > 0) {
                tagToBooks.put(tag, groupBooks);   // map a list of books (per tag)
                visibleTags.add(tag);
            }
        }
        // uncategorized books go to the first row
        if (downloadUnCategorized.size() > 0) {
            // exclude the books shown under a tag
            List<CourseBookSimpleResponse> showInUncategorizeds = new ArrayList<>();
            for (CourseBookSimpleResponse book : downloadUnCategorized) {
                // Books already shown under some visible tag are left out of the uncategorized
                // row.
                if (!tagBookIds.contains(book.getUuId())) {
                    showInUncategorizeds.add(book);
                }
            }
            if (showInUncategorizeds.size() > 0) {
                tagToBooks.put(uncategorizedTag, showInUncategorizeds);
                visibleTags.add(0, uncategorizedTag); // insert at top for unclassified items
            }
        }

        // sort books within each list by downloaded state (downloaded items come first)
        for (CollectionItem tag : tagToBooks.keySet()) {
            List<CourseBookSimpleResponse> books = tagToBooks.get(tag);
            // Collections.sort is stable, so books with the same downloaded state keep their
            // earlier order.
            Collections.sort(books, new Comparator<CourseBookSimpleResponse>() {
                @Override
                public int compare(CourseBookSimpleResponse book1, CourseBookSimpleResponse book2) {
                    return (book1.isDownloaded() ? 0 : 1) - (book2.isDownloaded() ? 0 : 1);
                }
            });
        }
    }

    @Override
    public int getCount() {
        return visibleTags.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CourseBookFilter();
        }
        return filter;
    }

    // get a visible tag given a position index
    @Override
    public CollectionItem getItem(int position) {
        return visibleTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.activity_course_book_list_item, null);
            holder.coverView = vi.findViewById(R.id.courseBookListItemTagLayout);
            holder.tagView = vi.findViewById(R.id.courseBookListItemTag);
            holder.gridView = vi.findViewById(R.id.courseBookListItemGridView);

            setupGrid(holder.gridView);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        CollectionItem tag = visibleTags.get(position);
        holder.tagView.setTypeface(typeface);
        // The id is stored on the view, so the shared listener reads the row currently bound to a
        // recycled view and not the one it was created for.
        holder.coverView.setTag(tag.getId());
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pass the tag id
                listener.onTagClick((String) v.getTag());
            }
        });
        holder.tagView.setText(tag.getName()); // set the text in the text view
        // hide the tag header when the tag has an empty label
        holder.coverView.setVisibility(tag.getLabel().equals("") ? View.GONE : View.VISIBLE);

        // show the course books of the tag in the grid
        final CourseBookGridAdapter adapter = (CourseBookGridAdapter) holder.gridView.getAdapter();
        // The grid is cleared first because a recycled row still holds the previous tag's books.
        adapter.clearBooks();
        adapter.addBooks(this.tagToBooks.get(tag));

        return vi;
    }

    // Filters the course books by title
    public class CourseBookFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null constraint matches every book. Matching lowercases both sides using
            // the default locale.
            String searchValue = constraint == null ? null : constraint.toString().toLowerCase();
            // Android runs this method off the main thread, so it works on a copy of allBooks
            // taken under its lock.
            final List<CourseBookSimpleResponse> booksCopy;
            synchronized (allBooks) {
                booksCopy = new ArrayList<>(allBooks);
            }
            final int count = booksCopy.size();

            List<CourseBookSimpleResponse> filteredList = new ArrayList<>(count);

            // add item if its title contains the given text
            for (int i = 0; i < count; i++) {
                final CourseBookSimpleResponse courseBookResponse = booksCopy.get(i);
                final String value = courseBookResponse.getTitle();

                // no search text matches every book
                if (searchValue == null || "".equals(searchValue) || value.toLowerCase().contains(searchValue)) {
                    filteredList.add(courseBookResponse);
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredBooks = (List<CourseBookSimpleResponse>) results.values;
            rebuildGroups(filteredBooks, allTags);
            listener.onBooksChanged(null);
            // An empty result invalidates the list instead of only notifying it of a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public interface CourseBookListener {
        void onBooksChanged(List<View> views);

        void onTagClick(String tag);
    }
}
