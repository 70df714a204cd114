/*
 * Keeps download progress in ORMLite tables: one progress row per data id, data type and
 * timestamp, plus detail rows tied to it by ParentId. It also removes rows and downloaded files
 * for data that is gone. Every update method goes through getOrCreate, which returns the newest
 * matching row or inserts a blank one; the method then updates that row and, on success, stores a
 * detail. Removal runs listPendingNames, deleteFiles and deleteByDataId in that order, so files
 * are chosen while the rows naming them still exist. Database errors are printed and turned into
 * null, false or empty results.
 */
package com.jaltedor.service.download;

import android.content.Context;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.DownloadProgress;
import com.vallevel.standard.service.database.bean.DownloadProgressBase;
import com.vallevel.standard.service.database.bean.DownloadProgressDetail;
import com.vallevel.standard.service.database.bean.DownloadProgressDetailBase;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.DownloadProgress2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DownloadTracker {
    /**
     * Kept after construction so removeCourse and mapCourseLessons can build CourseBookLessonDao
     * instances.
     */
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<DownloadProgressBase, Integer> downloadProgressBaseDao;
    private Dao<DownloadProgress, Integer> downloadProgressDao;
    private Dao<DownloadProgressDetailBase, Integer> downloadProgressDetailDao;
    /**
     * Fetches the DAOs once; if getDao throws, any DAO field not yet assigned stays null.
     */
    public DownloadTracker(Context context) {
		this.context = context;
		try {
			this.databaseHelper = DatabaseHelper.getInstance(context);
			this.downloadProgressBaseDao = databaseHelper.getDao(DownloadProgressBase.class);
            this.downloadProgressDao = databaseHelper.getDao(DownloadProgress.class);
            this.downloadProgressDetailDao = databaseHelper.getDao(DownloadProgressDetailBase.class);
            databaseHelper.getDao(DownloadProgressDetail.class);
		} catch (SQLException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Stamps the detail with the current time; ParentId stays unset until addDetail attaches the
	 * detail to a progress row.
	 */
	public DownloadProgressDetailBase buildDetail(int step, String name, String url, String statusMessage, String statusCode){
        DownloadProgressDetailBase detail = new DownloadProgressDetailBase();
        detail.setStep(step);
        detail.setName(name);
        detail.setUrl(url);
        detail.setStatusMessage(statusMessage);
        detail.setStatusCode(statusCode);
        detail.setDateAdded(new Date());
        return detail;
    }
    public DownloadProgressDetailBase createDetail(int step, String name,String statusCode){
        // Steps other than downloading carry no URL or message, so both are stored as empty
        // strings.
        return buildDetail(step, name, "", "", statusCode);
    }
    public DownloadProgressDetailBase createDownloadDetail(String name, String url, String statusMessage, String statusCode){
        return buildDetail(DownloadProgressDetailBase.StepEnum.DownloadingFiles.value, name, url, statusMessage, statusCode);
    }
	/**
	 * Because it goes through getOrCreate, marking an unknown download first inserts a row, which
	 * then has progress 100 but step None. Returns true only when the update touched at least one
	 * row.
	 */
	public boolean markComplete(DownloadProgress2 downloadProgress){
        boolean result = false;
        DownloadProgressBase downloadProgressBase = getOrCreate(downloadProgress);
        if (downloadProgressBase != null){
            downloadProgressBase.setProgress(100);
            try {
                result = downloadProgressBaseDao.update(downloadProgressBase) > 0;
            }catch (Exception e){ e.printStackTrace(); }
        }
        return result;
    }
	public com.vallevel.standard.service.database.contract.DownloadProgressData findProgress(String dataId) {
    	DownloadProgress downloadProgress = null;
    	try {
    		// Takes the newest row for the lowercased id and ignores type and timestamp. A null
    		// dataId throws NullPointerException, which the SQLException handler does not catch.
    		downloadProgress = downloadProgressDao.queryBuilder().orderBy("DateAdded", false).where().eq("DataId", dataId.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
            e.printStackTrace();
        }
		return (downloadProgress != null) ? BeanConverter.convert(downloadProgress) : null;
    }
	public DownloadProgressBase findByDataId(String dataId){
        DownloadProgressBase downloadProgress = null;
        try {
            // Same lookup as findProgress but on the base DAO, and it returns the entity itself
            // rather than a converted contract object.
            downloadProgress = downloadProgressBaseDao.queryBuilder().orderBy("DateAdded", false).where().eq("DataId", dataId.toLowerCase()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadProgress;
    }
	public DownloadProgressBase findDownloaded(String dataId){
        DownloadProgressBase downloadProgress = findByDataId(dataId);
        // Whether the data counts as downloaded is decided by CheckDataDownloadSuccess on the
        // newest row.
        if (downloadProgress != null && downloadProgress.CheckDataDownloadSuccess()) {
            return downloadProgress;
        } else {
            return null;
        }
    }
	public com.vallevel.standard.service.database.contract.DownloadProgressBaseData findBase(DownloadProgress2 downloadProgress) {
    	DownloadProgressBase downloadProgressBase = null;
    	String dataId = downloadProgress.getDataId();
		int dataType = downloadProgress.getDataType();
		String timeStamp = downloadProgress.getTimeStamp();
		try {
			// Uses the same key as getOrCreate, but a miss returns null instead of inserting a
			// row.
			downloadProgressBase = downloadProgressBaseDao.queryBuilder().orderBy("DateAdded", false).where().eq("DataId", dataId.toLowerCase()).and().eq("DataType", dataType).and().eq("TimeStamp", timeStamp).queryForFirst();
		} catch (SQLException e) {
		    e.printStackTrace();
		}
		return (downloadProgressBase != null) ? BeanConverter.convert(downloadProgressBase) : null;
    }
	public List<com.vallevel.standard.service.database.contract.DownloadProgressData> loadAllProgress() {
    	List<DownloadProgress> downloadProgressList = null;
    	try {
    		downloadProgressList = downloadProgressDao.queryBuilder().orderBy("DateAdded", false).query();
		} catch (SQLException e) {
            e.printStackTrace();
        }
    	// Never returns null: a failed query yields an empty list.
    	List<com.vallevel.standard.service.database.contract.DownloadProgressData> result = new ArrayList<com.vallevel.standard.service.database.contract.DownloadProgressData>();
    	if(downloadProgressList != null){
    		for(DownloadProgress progress : downloadProgressList){
        		result.add(BeanConverter.convert(progress));
    		}
    	}
		return result;
    }
	/**
	 * Maps a step to an overall percentage: 10, 20 and 30 for the three preparation steps, 30 to
	 * 100 for file downloading, and 0 for any other step.
	 */
	public int stepProgress(int step, int total, int downloaded){
        if (step == DownloadProgressDetailBase.StepEnum.RequestingData.value){
            return 10;
        }else if (step == DownloadProgressDetailBase.StepEnum.ConvertingData.value){
            return 20;
        }else if (step == DownloadProgressDetailBase.StepEnum.WritingDatabase.value){
            return 30;
        }else if (step == DownloadProgressDetailBase.StepEnum.DownloadingFiles.value){
            // file downloading fills the range from 30 to 100
            float percent = downloaded * 1.0F / total;
            // Clamping keeps a downloaded count above total from pushing the result past 100.
            if (percent > 1.0F) percent = 1.0F;
            return (int)(percent * 70.0F) + 30;
        }else{
            return 0;
        }
    }
	/**
	 * The detail is stored only after the progress row update succeeds. Whether that insert works
	 * does not change the returned value, and addDetail skips a null detail.
	 */
	public boolean updateStep(DownloadProgress2 downloadProgress,int step,boolean updateProgress, DownloadProgressDetailBase detail) {
    	boolean result = false;
    	DownloadProgressBase downloadProgressBase = getOrCreate(downloadProgress);
    	if(downloadProgressBase != null){
    		downloadProgressBase.setStep(step);
    		// stepProgress is called with zero counts, so DownloadingFiles lands at 30 here;
    		// updateFileCounts is the path that reports real file progress.
    		if(updateProgress) downloadProgressBase.setProgress(stepProgress(step, 0, 0));
    		try{
    			result = downloadProgressBaseDao.update(downloadProgressBase) > 0;
    		}catch (Exception e){ e.printStackTrace(); }
    		if(result){
    			addDetail(downloadProgressBase.getId(),detail);
    		}
    	}
        return result;
    }
	/**
	 * Only the message changes; step, progress and counts keep their stored values.
	 */
	public boolean updateMessage(DownloadProgress2 downloadProgress, String message) {
    	boolean result = false;
    	DownloadProgressBase downloadProgressBase = getOrCreate(downloadProgress);
    	if(downloadProgressBase != null){
    		downloadProgressBase.setMessage(message);
    		try{
    			result = downloadProgressBaseDao.update(downloadProgressBase) > 0;
    		}catch (Exception e){ e.printStackTrace(); }
    	}
        return result;
    }
	public boolean updateFileCounts(DownloadProgress2 downloadProgress, boolean updateProgress, int total, int downloaded, int failed, int notfound, DownloadProgressDetailBase detail){
    	boolean result = false;
    	DownloadProgressBase downloadProgressBase = getOrCreate(downloadProgress);
    	if(downloadProgressBase != null){
    		// Always moves the row to DownloadingFiles and stores all four counters.
    		// updateProgress only decides whether the percentage is recomputed from total and
    		// downloaded.
    		downloadProgressBase.setStep(DownloadProgressDetailBase.StepEnum.DownloadingFiles.value);
    		if(updateProgress) downloadProgressBase.setProgress(stepProgress(DownloadProgressDetailBase.StepEnum.DownloadingFiles.value, total, downloaded));
    		downloadProgressBase.setFileTotalCount(total);
    		downloadProgressBase.setFileDownloadedCount(downloaded);
    		downloadProgressBase.setFileDownloadFailedCount(failed);
    		downloadProgressBase.setFileDownloadFailedNotFoundCount(notfound);
    		try{
    			result = downloadProgressBaseDao.update(downloadProgressBase) > 0;
    		}catch (Exception e){ e.printStackTrace(); }
    		if(result){
    			addDetail(downloadProgressBase.getId(),detail);
    		}
    	}
    	return result;
    }
	/**
	 * Writes the parent id into the caller's own detail object before inserting it. A null detail
	 * returns false without touching the database.
	 */
	public boolean addDetail(String parentId, DownloadProgressDetailBase detail) {
    	boolean result = false;
    	if(detail != null) {
    		detail.setParentId(parentId);
    		try{
    			result = downloadProgressDetailDao.create(detail) > 0;
    		}catch (Exception e){ e.printStackTrace(); }
    	}
        return result;
    }
	/**
	 * The key is the lowercased dataId, dataType and timeStamp, and the newest match by DateAdded
	 * wins. A failed lookup is treated like a miss, so an insert is attempted.
	 */
	public DownloadProgressBase getOrCreate(DownloadProgress2 downloadProgress){
    	DownloadProgressBase downloadProgressBase = null;
    	String dataId = downloadProgress.getDataId();
		int dataType = downloadProgress.getDataType();
		String timeStamp = downloadProgress.getTimeStamp();
		try {
			downloadProgressBase = downloadProgressBaseDao.queryBuilder().orderBy("DateAdded", false).where().eq("DataId", dataId.toLowerCase()).and().eq("DataType", dataType).and().eq("TimeStamp", timeStamp).queryForFirst();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if(downloadProgressBase == null){
			// New rows get a random UUID id, step None, progress and all counters at 0 and an
			// empty message, so later updates start from a known state.
			downloadProgressBase = new DownloadProgressBase();
			downloadProgressBase.setId(UUID.randomUUID().toString());
			downloadProgressBase.setDataId(dataId.toLowerCase());
			downloadProgressBase.setDataType(dataType);
			downloadProgressBase.setTimeStamp(timeStamp);
			downloadProgressBase.setDateAdded(new Date());
			downloadProgressBase.setStep(DownloadProgressDetailBase.StepEnum.None.value);
			downloadProgressBase.setProgress(0);
			downloadProgressBase.setFileTotalCount(0);
			downloadProgressBase.setFileDownloadedCount(0);
			downloadProgressBase.setFileDownloadFailedCount(0);
			downloadProgressBase.setFileDownloadFailedNotFoundCount(0);
			downloadProgressBase.setMessage("");
			boolean blnCreated = false;
			try {
				blnCreated = (downloadProgressBaseDao.create(downloadProgressBase) > 0);
			} catch (SQLException e) {
                e.printStackTrace();
            }
			// Returning null when the insert fails makes every updating caller skip its write and
			// return false.
			if(!blnCreated) {
				downloadProgressBase = null;
			}
		}
        return downloadProgressBase;
    }
	/**
	 * Covers every row with this data id, whatever its type or timestamp. Returns true only when
	 * the progress rows were deleted and each of them had at least one detail row deleted. A
	 * progress row with no details therefore makes the result false even though the row is
	 * removed.
	 */
	public boolean deleteByDataId(String dataId){
        boolean bln1 = true;
        boolean bln2 = true;
        List<DownloadProgressBase> downloadProgressBaseList = null;
        try {
            downloadProgressBaseList = downloadProgressBaseDao.queryBuilder().where().eq("DataId", dataId.toLowerCase()).query();
        } catch (SQLException e){
            e.printStackTrace();
        }
        if (downloadProgressBaseList != null){
            bln1 = true;
            for (DownloadProgressBase base : downloadProgressBaseList) {
                boolean bln = false;
                try {
                    // Details go first, matched by ParentId, while the progress ids they point to
                    // are still known from the list.
                    DeleteBuilder<DownloadProgressDetailBase, Integer> deleteBuilder = downloadProgressDetailDao.deleteBuilder();
                    deleteBuilder.where().eq("ParentId", base.getId());
                    bln = (deleteBuilder.delete() > 0);
                }catch (Exception e){ e.printStackTrace(); }
                if (!bln) bln1 = false;
            }
            try{
                DeleteBuilder<DownloadProgressBase, Integer> deleteBuilder = downloadProgressBaseDao.deleteBuilder();
                deleteBuilder.where().eq("DataId", dataId.toLowerCase());
                // For an id with no progress rows this deletes nothing, so the method returns
                // false.
                bln2 = (deleteBuilder.delete() > 0);
            }catch(Exception e){bln2 = false;}
        }
        boolean result = false;
        if (!bln2){
            result = false;
        }else{
            result = bln1;
        }
        return result;
    }
	/**
	 * Deletes this data id's unshared files, except those in keepFiles, but leaves its database
	 * rows in place.
	 */
	public boolean purge(String dataId, List<String> keepFiles){
        List<String> filesToDelete = listPendingNames(dataId, keepFiles);
        return deleteFiles(filesToDelete);
    }
	/**
	 * Finds data ids of the given type that no longer appear in the table named after the enum
	 * constant, then clears their files and rows. Because the constant's name is used as the table
	 * name, enum names and table names must match.
	 */
	public void removeStale(DownloadProgressBase.DataTypeEnum dataType, List<String> keepIds){
        List<String> dataIdsToDelete = new ArrayList<String>();
        if (dataType == DownloadProgressBase.DataTypeEnum.CourseBook){
        	// For course books, composite ids (courseBookId, '--', lessonId) that still exist in
        	// CourseBookLesson are kept as well; these are the same ids that removeCourse and
        	// removeLesson build.
        	String strQuery = "select dataId from DownloadProgress where " +
	                    "dataType = %1$s and dataId not in (select id from %2$s) and " +
	                    "dataId not in (select courseBookId||'--'||lessonId from CourseBookLesson) " +
	                "group by dataId";
	        String sql = String.format(strQuery, Integer.valueOf(dataType.value), dataType.name());
	        try{
	            // The raw SQL runs through the detail DAO, and only the first column, dataId, is
	            // read.
	            for(String[] words : downloadProgressDetailDao.queryRaw(sql).getResults()){
	            	dataIdsToDelete.add(words[0]);
	            }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
        }else{
            String strQuery = "select dataId from DownloadProgress where " +
                    "dataType = %1$s and dataId not in (select id from %2$s) " +
                "group by dataId";
        	String sql = String.format(strQuery, Integer.valueOf(dataType.value), dataType.name());
        	try{
        		for(String[] words : downloadProgressDetailDao.queryRaw(sql).getResults()){
	            	dataIdsToDelete.add(words[0]);
	            }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        // An exception stops the loop and leaves the remaining ids untouched.
        try {
	    	for(String dataId: dataIdsToDelete){
	    		// Files are listed before deleteByDataId runs, because listPendingNames finds them
	    		// through this id's progress rows.
	    		List<String> filesToDelete = listPendingNames(dataId, keepIds);
	    		deleteFiles(filesToDelete);
	    	    deleteByDataId(dataId);
	    	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	/**
	 * Removes each lesson's composite id before the course id itself. Deleting lesson rows first
	 * means a file shared only among the lessons, or between the lessons and the course, stops
	 * counting as shared and is deleted by a later step. Always returns true, whatever the
	 * deletions report.
	 */
	public boolean removeCourse(String courseBookId, List<String> keepFiles){
        List<String> filesToDelete = null;
        String dataId = null;
        CourseBookLessonDao dao = new CourseBookLessonDao(context);
        List<CourseBookLessonBase> entities = dao.findLessons(courseBookId);
        for(CourseBookLessonBase entity : entities){
        	dataId = courseBookId + "--" + entity.getLessonId();
        	filesToDelete = listPendingNames(dataId, keepFiles);
            deleteFiles(filesToDelete);
            deleteByDataId(dataId);
        }
        filesToDelete = listPendingNames(courseBookId, keepFiles);
        deleteFiles(filesToDelete);
        deleteByDataId(courseBookId);
        return true;
    }
	public boolean removeLesson(String courseBookId, String lessonId, List<String> keepFiles){
        List<String> filesToDelete = null;
        // Uses the same courseBookId--lessonId form as removeCourse and mapCourseLessons, and
        // always returns true.
        String dataId = courseBookId + "--" + lessonId;
        filesToDelete = listPendingNames(dataId, keepFiles);
        deleteFiles(filesToDelete);
       	deleteByDataId(dataId);
        return true;
    }
	/**
	 * For each name, resolves the file through Utils.getFile and removes its temp file from
	 * Utils.getTempFile before the file itself. Results of File.delete are ignored. Only an
	 * exception makes this return false, and that exception skips the remaining names.
	 */
	public boolean deleteFiles(List<String> fileNames){
        boolean result = true;
        try{
            Iterator<String> its = fileNames.iterator();
			while(its.hasNext()){
			    String fileName = its.next();
                File file = Utils.getFile(fileName);
				if(file != null){
                    File tmpFile = Utils.getTempFile(file,false);
					if(tmpFile.exists()) tmpFile.delete();
					if(file.exists()) file.delete();
				}
			}
        }catch(Exception e){
        	result = false;
        }
        return result;
    }
	/**
	 * Returns the file names from step 5 detail rows under this data id's progress rows, keeping
	 * only names that no detail under another data id also has, each listed once, minus the names
	 * in exceptions. If A lists x and y and B lists x, the result for A is just y. A null dataId
	 * gives an empty list.
	 */
	public List<String> listPendingNames(String dataId,List<String> exceptions){
        List<String> fileNames = new ArrayList<String>();
        if (dataId != null) {
            // downloaded file names of this data id that no other data id references
            String sql = String.format("select name from  DownloadProgressDetail " +
                "where step = 5 and " +
                "parentId in (select id from DownloadProgress where dataId = '%1$s') and " +
                "name not in (" +
                    "select name from DownloadProgressDetail " +
                    "where name in (select name from DownloadProgressDetail where parentId in (select id from DownloadProgress where dataId = '%1$s') and  step = 5) and " +
                    "parentId not in (select id from DownloadProgress where dataId = '%1$s') " +
                    "group by name"+
                ") "+
            "group by name", Utils.sqlEscape(dataId));
            try{
            	for(String[] words : downloadProgressDetailDao.queryRaw(sql).getResults()){
            		// The filter against exceptions runs here in Java, not in the query.
            		if(!exceptions.contains(words[0])){
        				fileNames.add(words[0]);
            		}
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
        return fileNames;
    }
	/**
	 * Every lesson's composite id gets a map entry. The value is the newest progress row only when
	 * the lesson is marked downloaded and that row passes CheckDataDownloadSuccess; otherwise it
	 * is null.
	 */
	public HashMap<String,DownloadProgressBase> mapCourseLessons(String courseBookId){
        HashMap<String,DownloadProgressBase> result = new HashMap<String,DownloadProgressBase>();
        DownloadProgressBase downloadProgress = null;
        CourseBookLessonDao courseBookLessonDao = new CourseBookLessonDao(context);
        List<CourseBookLessonBase> entities = courseBookLessonDao.findLessons(courseBookId);
        String dataId = null;
        for(CourseBookLessonBase entity : entities){
        	downloadProgress = null;
        	dataId = courseBookId + "--" + entity.getLessonId();
            if(entity.isDownloaded()) downloadProgress = findDownloaded(dataId);
            result.put(dataId, downloadProgress);
        }
        return result;
    }
}
