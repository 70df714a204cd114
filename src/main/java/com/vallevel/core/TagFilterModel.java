/*
 * Holds the tag list for a course book filter, with a synthetic "all" tag always at index 0, and
 * tracks which index is selected. setTags replaces the list and selects "all". getSelectedTags
 * turns the selection into the tags it covers, each followed by its children, and then labels them
 * by course book through groupTags.
 */
package com.vallevel.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import com.vallevel.domain.CourseBookSimpleResponse;
import com.vallevel.domain.CourseBookTag;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagFilterModel {


	List<CourseBookTag> tags = new ArrayList<CourseBookTag>();

	/**
	 * Stays -1 until setTags runs; a negative index is treated as "all" by getSelectedTag.
	 */
	int selectedIndex = -1;

	CourseBookTag allTag;

	Context context;

	public TagFilterModel(Context context) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Light.ttf");
		Typeface typefaceItalic = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Italic.ttf");

		// Uses the all-collection id, so it matches the all-collection value used by the sort
		// menu.
		allTag = new CourseBookTag(CourseBookSimpleResponse.Id_All_Collection,
				context.getString(R.string.course_book_collection_tag_info_all_title),
				"CourseBook",
				context.getString(R.string.course_book_collection_tag_info_all));
		allTag.setFullTitle(AppUtils.getString(R.string.course_book_collection_tag_info_all_full_title, context));
	}

	/**
	 * Groups tags that have a parent, first by course book name and then by parent name. A book's
	 * tags are labelled with their parent's course book name only when that book has tags under
	 * two or more parents. If book A has tags under parents P and Q, they get labels; if book B
	 * has tags only under P, they get "". Tags without a parent always get "".
	 */
	private void groupTags(List<CourseBookTag> tags) {
		HashMap<String, HashMap<String, List<CourseBookTag>>> courseBookGroups = new HashMap<String, HashMap<String, List<CourseBookTag>>>();

		for (CourseBookTag tag : tags) {
			CourseBookTag parentTag = tag.getParentTag();
			if (parentTag != null) {
				String courseBookId = tag.getCourseBookName();

				HashMap<String, List<CourseBookTag>> courseBookTags = null;
				if (courseBookGroups.containsKey(courseBookId)) {
					courseBookTags = courseBookGroups.get(courseBookId);
				}
				else {
					courseBookTags = new HashMap<String, List<CourseBookTag>>();
					courseBookGroups.put(courseBookId, courseBookTags);
				}

				List<CourseBookTag> usedTags = null;
				if (courseBookTags.containsKey(parentTag.getName())) {
					usedTags = courseBookTags.get(parentTag.getName());
				}
				else {
					usedTags = new ArrayList<CourseBookTag>();
					courseBookTags.put(parentTag.getName(), usedTags);
				}

				usedTags.add(tag);
			}
			else {
				tag.setCourseBookLabel("");
			}
		}
		for(String key : courseBookGroups.keySet()) {
			HashMap<String, List<CourseBookTag>> tl = courseBookGroups.get(key);
			boolean showCourseBookName = tl.keySet().size() > 1;
			for (String parentId : tl.keySet()) {
				for (CourseBookTag tag : tl.get(parentId)) {
					tag.setCourseBookLabel(showCourseBookName ? tag.getParentTag().getCourseBookName() : "");
				}
			}
		}
	}

	public List<CourseBookTag> getTags() {
		return tags;
	}

	/**
	 * Goes one level only: the tag followed by its direct children, without the children's own
	 * children.
	 */
	List<CourseBookTag> expandTag(CourseBookTag tag) {
		List<CourseBookTag> tagList = new ArrayList<CourseBookTag>();

		List<CourseBookTag> children = tag.getChildren();
		if ((children == null) || (children.size() == 0)) {
			tagList.add(tag);
		}
		else {
			tagList.add(tag);
			tagList.addAll(children);
		}

		return tagList;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Always selects index 0, the "all" tag, which is placed before the given tags.
	 */
	public void setTags(List<CourseBookTag> tagList) {
		tags.clear();

		selectedIndex = 0;
		tags.add(allTag);
		tags.addAll(tagList);
	}

	public int getCount() {
		return tags.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns null before setTags, and the "all" tag for a negative index. An index at or above
	 * getCount() throws, because setSelectedIndex does not check bounds.
	 */
	public CourseBookTag getSelectedTag() {
		return ((tags.size() > 0) ? (selectedIndex >= 0 ? tags.get(selectedIndex) : allTag) : null);
	}

	/**
	 * An index above 0 expands just that tag. Index 0 or below expands every real tag from index 1
	 * on, so the "all" tag itself is never returned.
	 */
	public List<CourseBookTag> getSelectedTags() {
		List<CourseBookTag> selectedTags = new ArrayList<CourseBookTag>();

		if (tags.size() > 0) {
			if (selectedIndex > 0) {
				selectedTags.addAll(expandTag(tags.get(selectedIndex)));
			}
			else {
				for(int i = 1; i < tags.size(); i++) {
					selectedTags.addAll(expandTag(tags.get(i)));
				}
			}
		}

		groupTags(selectedTags);

		return selectedTags;
	}

}
