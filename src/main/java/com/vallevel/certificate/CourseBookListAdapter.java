/*
 * Shows course books in a RecyclerView, grouped into sections that each have a tag header, with
 * items and no footers. Data arrives through setBooks, updateData or updateSortedData. Each of
 * these replaces the section list and the section-to-books map, calls the listener's onListChanged
 * with null, and then redraws every row. Binding an item chooses its status and warning icons from
 * SD-card, offline and download state. Clicks are passed on to the host only when it is a
 * CourseBookListFragment. The title filter copies allBooks under its lock on a worker thread, and
 * only replaces filteredBooks before asking the host to reload.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallevel.activity.CourseBookListFragment;
import com.vallevel.core.AppUtils;
import com.vallevel.core.ClickChecker;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.RolePermissions;
import com.vallevel.core.SortMenu;
import com.vallevel.domain.ColorPalette;
import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.CourseBookTag;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come from sections and itemsBySection. allBooks, filteredBooks and allCollections are used
 * only by the filter and the getters, never by binding.
 */
public class CourseBookListAdapter extends SectionedAdapter<CourseBookListAdapter.HeaderViewHolder, CourseBookListAdapter.ItemViewHolder, CourseBookListAdapter.FooterViewHolder> implements Filterable{
	
	private final Context context;
	
	private final Fragment fragment;
	
	/**
	 * Each list index is a section index, and every tag in it must be a key in itemsBySection,
	 * because getItemCount and binding look it up without a null check.
	 */
	List<CourseBookTag> sections;
	
	HashMap<CourseBookTag, List<CourseBookSimpleResponse>> itemsBySection;	
	
	CourseBookListener listener;
	
	Typeface contentTypeface;
	
	Typeface tagTypeface;
	
	protected ClickChecker clickGuard;
	
	/**
	 * Also serves as the lock object shared by setBooks, clearAll and the filter. It is cleared
	 * and refilled but never reassigned, so the lock stays the same object.
	 */
	List<CourseBookSimpleResponse> allBooks;
	
	/**
	 * publishResults swaps in a new list, so a reference returned earlier by getFilteredBooks
	 * keeps the old contents after a filter run.
	 */
	List<CourseBookSimpleResponse> filteredBooks;
	
	List<CourseBookTag> allCollections;    
    
    CourseBookTag uncategorizedCollection;
    
    CourseBookFilter filter;
    
    boolean offlineMode = false;
    
    /**
     * Starts at the SortMenu default and is changed only by updateSortedData.
     */
    int sortMode = SortMenu.defaultSortValue();
    
    int titleColor;
    
    public CourseBookListAdapter(Fragment fragment, CourseBookListener listener) {
		super();
		this.fragment = fragment;
		this.context = this.fragment.getActivity();
		this.listener = listener;
		// Both typefaces are loaded from assets once per adapter and reused on every bind instead
		// of being loaded per row.
		contentTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Web.ttf");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		tagTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Regular.ttf");
		
		itemsBySection = new HashMap<CourseBookTag, List<CourseBookSimpleResponse>>();
		
		allCollections = new ArrayList<CourseBookTag>();
		
		sections = new ArrayList<CourseBookTag>();
		
		clickGuard = new ClickChecker();
		
		allBooks = new ArrayList<CourseBookSimpleResponse>();
		
		filteredBooks = new ArrayList<CourseBookSimpleResponse>();
		
		uncategorizedCollection = new CourseBookTag(CourseBookSimpleResponse.Id_Uncategorized_Collection, "", "CourseBook", "");
        uncategorizedCollection.setCourseBookLabel("");
        
        ColorPalette colorPalette = EQLApplication.getInstance().getDomainCache();
        // The resource color is the fallback. A non-empty palette value replaces it, and
        // Color.parseColor throws IllegalArgumentException if that value is not a valid color
        // string.
        titleColor = context.getResources().getColor(R.color.course_book_list_title_color);
        String colorValue =	colorPalette.getColor("CourseColorConfig", "coursebookLibTitColor");
        if (!colorValue.equals("")) {
        	titleColor = Color.parseColor(colorValue);
        }
        
	}
	
	@Override
    protected int getSectionCount() {
        return sections.size();
    }
	
	@Override
    protected int getItemCount(int section) {
        // Throws if the section index is out of range or its tag has no entry in itemsBySection.
        return itemsBySection.get(sections.get(section)).size();
    }
	
	/**
	 * Matches tag ids without regard to case. If there is no match, or sections is empty, it
	 * returns 0, so callers cannot tell "first section" from "not found". For example, with
	 * sections [A, B], "b" gives 1 and "c" gives 0.
	 */
	public int findSectionIndex(String tagId) {
		for (int i = 0; i<sections.size(); i++){
			if (sections.get(i).getId().equalsIgnoreCase(tagId)) {
				return i;
			}
		}
		
		return 0;
	}
	
    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_book_list_item, parent, false);

        return new ItemViewHolder(itemView);
    }
	
    @Override
    protected void bindFooterViewHolder(FooterViewHolder holder, int section) {
        // nothing to set here
    }
    
    @Override
    protected HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_book_list_header, parent, false);

        return new HeaderViewHolder(view);
    }
	
    @Override
    protected void onBindHeaderViewHolder(HeaderViewHolder holder, int section) {
        final CourseBookTag tag = sections.get(section);
        holder.tagText.setTypeface(tagTypeface);
        // The tag id is stored on the view, so the click reads whichever id the recycled header
        // was last bound with.
        holder.tagLayout.setTag(tag.getId());
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onSectionSelected((String)v.getTag());
			}
		});
        holder.tagText.setText(tag.getTitle());
        // Headers whose tag has an empty name are hidden, but the section's items are still shown.
        holder.tagLayout.setVisibility(tag.getName().equals("") ? View.GONE : View.VISIBLE);
    
    }
    
    
    public void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }
	
    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, final int section, final int position) {
    	final CourseBookSimpleResponse response = itemsBySection.get(sections.get(section)).get(position);
        
    	// When a book has a cover image, the text over it is cleared so the image shows. The
    	// bottom title is set in both cases.
    	if (response.hasImage()) {
        	holder.titleView.setText("");
        	holder.authorView.setText("");
    	}
		else {
			holder.titleView.setText(response.getTitle());
			holder.authorView.setText(response.getAuthor());
		}
    	holder.bottomTitleView.setText(response.getTitle());
        holder.bottomTitleView.setTextColor(titleColor);
        holder.newBadge.setVisibility(response.isNew() ? View.VISIBLE : View.GONE);
        // Holders are recycled, so the warning is reset first. It shows again only in offline mode
        // when a downloaded book's file failed.
        holder.warningIcon.setVisibility(View.GONE);
        // SD-card books show a fixed, disabled icon and skip all download-state logic.
        if (response.isSDCard()) {
        	holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setEnabled(false);
            holder.statusIcon.setImageResource(R.drawable.coursebook_sdcard);
        } else {
            if (offlineMode && response.isDownloaded() && !response.isDownloadFileSuccess()) {
                holder.warningIcon.setVisibility(View.VISIBLE);
            }
            // The download icon needs all four conditions: offline mode, the courseBookOffline
            // permission, hotspot off and AppUtils.allowOffline. If any one fails, the icon is
            // hidden.
            if (offlineMode && RolePermissions.canAccess("courseBookOffline") && !EQLApplication.getInstance().isHotspotEnabled() && AppUtils.allowOffline) {
            	holder.statusIcon.setVisibility(View.VISIBLE);
                if (response.isDownloaded()) {
                	
                	if (response.isDownloadHalf()) {
                		holder.statusIcon.setImageResource(R.drawable.coursebook_download_half);
                	}
                	else {
                		holder.statusIcon.setImageResource(R.drawable.coursebook_downloaded);
                	}
                	
                	// Tapping is allowed only to resume a half download or to handle a failed
                	// file. A fully and successfully downloaded book gets a disabled icon.
                	holder.statusIcon.setEnabled(response.isDownloadHalf() || !response.isDownloadFileSuccess() );
                } else {
                	holder.statusIcon.setImageResource(R.drawable.coursebook_undownload);
                	holder.statusIcon.setEnabled(true);
                }
            } else {
            	holder.statusIcon.setVisibility(View.GONE);
            }
        }
        
        final View body = holder.body;
        // This listener captures the response from this bind. Each rebind installs a new listener,
        // so a recycled view never keeps a stale book.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fragment instanceof CourseBookListFragment) {
					// Missing or partial books are downloaded; a failed file opens the operation popup
					if (!response.isDownloaded() || (response.isDownloaded() && response.isDownloadHalf())) {
						((CourseBookListFragment)fragment).downloadBook(body, response);
					}
					else if (!response.isDownloadFileSuccess()) {
						((CourseBookListFragment)fragment).showOperationPopup(body, response);
					}
				}
				
			}
		});
        
        holder.warningIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fragment instanceof CourseBookListFragment) {
					((CourseBookListFragment)fragment).showOperationPopup(body, response);
			   }
			}
		});
        
        holder.titleView.setTypeface(contentTypeface);
        
        holder.authorView.setTypeface(contentTypeface);
        response.setBackground(holder.backgroundView, (int)this.context.getResources().getDimension(R.dimen.course_book_list_grid_item_height),false);
        
        // Position and section are stored on the view, so the click and long-click handlers look
        // up the book from the current map rather than a captured one.
        holder.body.setTag(R.id.list_item_position, Integer.valueOf(position));
        holder.body.setTag(R.id.list_item_section, Integer.valueOf(section));
        holder.body.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int position = ((Integer)v.getTag(R.id.list_item_position)).intValue();
				int section = ((Integer)v.getTag(R.id.list_item_section)).intValue();
				// The debounce key joins the grid view id with the position only. Items at the
				// same position in different sections share one key.
				if (clickGuard.isFastClick(R.id.courseBookListItemGridView +"_" +position)) {
					return;
				}
				
				final CourseBookSimpleResponse response = itemsBySection.get(sections.get(section)).get(position);
				if (fragment instanceof CourseBookListFragment) {
					// On the first open, the book is marked viewed both persistently and in
					// memory. A full redraw and host refresh happen only if it was new, so its new
					// badge disappears.
					if (!response.isView()){
						
						boolean refresh = response.isNew();
						AppUtils.markViewed(response.getViewId(), context);
						response.setView(true);
						
						if (refresh){
							notifyDataSetChanged();
							((CourseBookListFragment)fragment).refreshActivityState();
						}
				    }
					
					((CourseBookListFragment)fragment).openBookDetails(response);
				}
			}
		});
        
        holder.body.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (fragment instanceof CourseBookListFragment) {
					int position = ((Integer)v.getTag(R.id.list_item_position)).intValue();
					int section = ((Integer)v.getTag(R.id.list_item_section)).intValue();
					final CourseBookSimpleResponse response = itemsBySection.get(sections.get(section)).get(position);
					
					((CourseBookListFragment)fragment).showOperationPopup(v, response);
			   }
				
				// The long click is consumed even when the host is not a CourseBookListFragment,
				// so a normal click never follows it.
				return true;
			}
		});
    }
    
    
	/**
	 * Stores the sort mode and replaces the section data. The book lists and collections are left
	 * unchanged.
	 */
	public void updateSortedData(int sortMode, 
            HashMap<CourseBookTag, List<CourseBookSimpleResponse>> items,
            List<CourseBookTag> sections) {
		this.sortMode = sortMode;
		setData(items, sections);
		listener.onListChanged(null);
        notifyDataSetChanged();
    }

	
	/**
	 * Copies the contents of the caller's map and list into the adapter's own, clearing old
	 * entries first. It does not notify; each public caller notifies after it.
	 */
	void setData(HashMap<CourseBookTag, List<CourseBookSimpleResponse>> items,
	            List<CourseBookTag> sections) {
        itemsBySection.clear();
        this.sections.clear();
        itemsBySection.putAll(items);
        this.sections.addAll(sections);
    }
    
	/**
	 * Null book or collection lists are treated as empty. items and sections are passed to setData
	 * without a null check.
	 */
	public void setBooks(List<CourseBookSimpleResponse> allBooks, 
			List<CourseBookTag> allCollections,
            HashMap<CourseBookTag, List<CourseBookSimpleResponse>> items, 
            List<CourseBookTag> sections) {

        if (allBooks == null) allBooks = new ArrayList<CourseBookSimpleResponse>();
        if (allCollections == null) allCollections = new ArrayList<CourseBookTag>();

        // Locks the same list the filter copies from, so a worker-thread filter never reads it
        // half-filled. filteredBooks is reset to the full list, which drops any earlier filter.
        synchronized (this.allBooks) {
            this.allBooks.clear();
            this.filteredBooks.clear();
            this.allBooks.addAll(allBooks);
            this.filteredBooks.addAll(allBooks);
        }
        this.allCollections.clear();
        this.allCollections.addAll(allCollections);

        setData(items, sections);
        listener.onListChanged(null);
        notifyDataSetChanged();
    }
    
    @Override
	protected FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		 final View view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.item_course_book_list_footer, parent, false);

	        return new FooterViewHolder(view);
	}
	
	/**
	 * Empties every collection held by the adapter except sortMode and the uncategorized tag, then
	 * notifies as the setters do.
	 */
	public void clearAll() {
        itemsBySection.clear();
        sections.clear();
        synchronized (allBooks) {
            allBooks.clear();
        }
        filteredBooks.clear();
        allCollections.clear();
        listener.onListChanged(null);
        notifyDataSetChanged();
    }
	
	/**
	 * Replaces only the sections and their books. Sort mode, book lists and collections stay as
	 * they were.
	 */
	public void updateData(HashMap<CourseBookTag, List<CourseBookSimpleResponse>> items, 
            List<CourseBookTag> sections) {
 		setData(items, sections);
 		listener.onListChanged(null);
 		notifyDataSetChanged();
    }
	
    public class ItemViewHolder extends RecyclerView.ViewHolder  {

        View newBadge;
        View body;
        TextView titleView;
        TextView bottomTitleView;
        TextView authorView;
        ImageView backgroundView;
        ImageView statusIcon;
        ImageView warningIcon;
        
        public ItemViewHolder(View itemView) {
        	
        	super(itemView);
        	newBadge = itemView.findViewById(R.id.statusNew);
        	body = itemView.findViewById(R.id.courseBookListGridItemBody);
        	titleView = itemView.findViewById(R.id.courseBookListGridItemTitle);
        	bottomTitleView = itemView.findViewById(R.id.courseBookListGridItemTitleBottom);
        	authorView = itemView.findViewById(R.id.courseBookListGridItemAuthor);
        	backgroundView = itemView.findViewById(R.id.courseBookListGridItemBg);
        	statusIcon = itemView.findViewById(R.id.courseBookListGridItemStatus);
            warningIcon = itemView.findViewById(R.id.downloadWarning);

            
        }
    }
    
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public View tagLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.courseBookListItemTagLayout);
            tagText = itemView.findViewById(R.id.courseBookListItemTag);
        }
    }
	
	
	public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
	
	/**
	 * Reads the currently shown sections, not allCollections. Id matching ignores case, as in
	 * findSectionIndex.
	 */
	public List<CourseBookTag> getNonUncategorizedCollections() {
        List<CourseBookTag> result = new ArrayList<CourseBookTag>();
        for (CourseBookTag t : sections) {
            if (!t.getId().equalsIgnoreCase(CourseBookSimpleResponse.Id_Uncategorized_Collection)) {
                result.add(t);
            }
        }

        return result;
    }
	
	public List<CourseBookSimpleResponse> getFilteredBooks() {
        return filteredBooks;
    }

	@Override
	protected boolean hasSectionFooter(int section) {
		return false;
	}
	
	public List<CourseBookTag> getAllCollections() {
        return allCollections;
    }
	
	public int getSortMode() {
        return sortMode;
    }
	
	public CourseBookTag getUncategorizedCollection() {
        return uncategorizedCollection;
    }

    /**
     * Created on first use, then the same filter instance is reused.
     */
    @Override
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new CourseBookFilter();

        return this.filter;
    }
    
public class CourseBookFilter extends Filter {
    	
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	
            FilterResults results = new FilterResults();
            // Filter runs this on a worker thread, so allBooks is copied under its lock before it
            // is read.
            String query = constraint.toString().toLowerCase();
            List<CourseBookSimpleResponse> books;
            synchronized (allBooks) {
                books = new ArrayList<CourseBookSimpleResponse>(allBooks);
            }
            int total = books.size();
            List<CourseBookSimpleResponse> nBookList = new ArrayList<CourseBookSimpleResponse>(total);
            CourseBookSimpleResponse filterableString;
            // An empty query keeps every book. Otherwise the match is a case-insensitive substring
            // of the title: for example, "math" keeps "Advanced Math".
            for (int i = 0; i < total; i++) {
                filterableString = books.get(i);
                if (query == null ||
                        "".equals(query) ||
                        filterableString.getTitle().toLowerCase().contains(query)) {
                    nBookList.add(filterableString);
                }
            }
            results.values = nBookList;
            results.count = nBookList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (fragment instanceof CourseBookListFragment) {
                // Runs on the UI thread. If the host is not a CourseBookListFragment, the results
                // are discarded and filteredBooks is left as it was.
                filteredBooks = (List<CourseBookSimpleResponse>)results.values;
                ((CourseBookListFragment)fragment).refreshAndReload();
            }
        }
    }

    /**
     * Callbacks to the owner. The adapter always calls onListChanged with null, right before it
     * notifies a data change.
     */
    public interface CourseBookListener {
        void onSectionSelected(String tagId);

        void onListChanged(List<View> views);
    }
}
