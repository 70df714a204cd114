/*
 * Downloads a session or a course book with its lessons from the server, or reads a course book
 * from an SD card, and turns the JSON into database beans. It saves those beans through one store
 * per table and then fetches or unzips the media files the JSON lists. Each public entry method
 * sets up a progress record, registers the instance under a caller key and gets the teacher and
 * content JSON, then hands off to importSession or importCourseBook. Those two fill the instance
 * lists, save them in a fixed table order and finish in downloadEntries. Static maps let another
 * caller find a running download by key and read its text status; abort sets a flag that every
 * checkAborted call turns into an exception, which the catch blocks turn into cleanup and a false
 * result. Lists, counters and the abort flag are never reset, so a second import on the same
 * instance starts with the rows and counts of the first.
 */
package com.vallevel.standard.service.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltedor.service.download.CourseBookLessonDao;
import com.jaltedor.service.download.CourseBookStore;
import com.jaltedor.service.download.CourseBookTagStore;
import com.jaltedor.service.download.CourseBookTeacherStore;
import com.jaltedor.service.download.CultureRepository;
import com.jaltedor.service.download.ClassGroupStore;
import com.jaltedor.service.download.DatabaseHelper;
import com.jaltedor.service.download.DeckStore;
import com.jaltedor.service.download.DownloadTracker;
import com.jaltedor.service.download.GradeStore;
import com.jaltedor.service.download.GroupStore;
import com.jaltedor.service.download.ProfileStore;
import com.jaltedor.service.download.RoleStore;
import com.jaltedor.service.download.SchoolDao;
import com.jaltedor.service.download.SessionAnswerStore;
import com.jaltedor.service.download.SessionAssignmentStore;
import com.jaltedor.service.download.SessionContentStore;
import com.jaltedor.service.download.SessionLinkStore;
import com.jaltedor.service.download.SessionMemberStore;
import com.jaltedor.service.download.SessionResultStore;
import com.jaltedor.service.download.SessionService;
import com.jaltedor.service.download.SessionStatusStore;
import com.jaltedor.service.download.SessionStudentStore;
import com.jaltedor.service.download.SessionTeacherStore;
import com.jaltedor.service.download.SubjectStore;
import com.jaltedor.service.download.TagStore;
import com.jaltedor.service.download.TeacherClassStore;
import com.jaltedor.service.download.TeacherStore;
import com.jaltedor.service.download.TopicStore;
import com.vallevel.standard.service.common.sdcard.SdCardManager;
import com.vallevel.standard.service.common.sdcard.ZipFileEntry;
import com.vallevel.standard.service.common.sdcard.ZipTool.UnZipStatus;
import com.vallevel.standard.service.core.CustomSSLSocketFactory;
import com.vallevel.standard.service.core.DownloadFiles;
import com.vallevel.standard.service.database.bean.ClassGroupBase;
import com.vallevel.standard.service.database.bean.CourseBookBase;
import com.vallevel.standard.service.database.bean.CourseBookLessonBase;
import com.vallevel.standard.service.database.bean.CourseBookTagBase;
import com.vallevel.standard.service.database.bean.CourseBookTeacherBase;
import com.vallevel.standard.service.database.bean.DeckBase;
import com.vallevel.standard.service.database.bean.DeckContentBase;
import com.vallevel.standard.service.database.bean.DownloadProgressBase.DataTypeEnum;
import com.vallevel.standard.service.database.bean.DownloadProgressDetailBase;
import com.vallevel.standard.service.database.bean.DownloadProgressDetailBase.StepEnum;
import com.vallevel.standard.service.database.bean.Grade;
import com.vallevel.standard.service.database.bean.GroupBase;
import com.vallevel.standard.service.database.bean.Profile;
import com.vallevel.standard.service.database.bean.QuestionBase;
import com.vallevel.standard.service.database.bean.QuestionGradeBase;
import com.vallevel.standard.service.database.bean.QuestionTopicBase;
import com.vallevel.standard.service.database.bean.Role;
import com.vallevel.standard.service.database.bean.School;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.bean.SessionContentBase;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.bean.StudentBase;
import com.vallevel.standard.service.database.bean.Subject;
import com.vallevel.standard.service.database.bean.TagBase;
import com.vallevel.standard.service.database.bean.TeacherBase;
import com.vallevel.standard.service.database.bean.TeacherClassBase;
import com.vallevel.standard.service.database.bean.Topic;
import com.vallevel.standard.service.database.bean.UserRoleBase;
import com.vallevel.standard.service.database.bean.UsersBase;
import com.vallevel.standard.service.database.contract.ResponseBase;
import com.vallevel.standard.service.database.contract.SessionResponse;
import com.vallevel.standard.service.database.contract.TagResponse;
import com.vallevel.standard.service.database.contract.TeacherInfo;
import com.vallevel.standard.service.database.contract.SessionDownloadResponse;
import com.vallevel.standard.service.database.contract.DeckResponse;
import com.vallevel.standard.service.database.contract.DownloadProgress2;
import com.vallevel.standard.service.database.contract.CourseBookSessionResponse;
import com.vallevel.standard.service.database.contract.CourseBookLessonResponse;
import com.vallevel.standard.service.database.contract.GradeResponse;
import com.vallevel.standard.service.database.contract.GroupResponse;
import com.vallevel.standard.service.database.contract.StudentResponse;
import com.vallevel.standard.service.database.contract.BeanConverter;
import com.vallevel.standard.service.database.contract.TeacherClassResponse2;
import com.vallevel.standard.service.database.contract.ProfileResponse;
import com.vallevel.standard.service.database.contract.TopicResponse;
import com.vallevel.standard.service.database.contract.QuestionResponse;
import com.vallevel.standard.service.database.contract.CourseBookDownloadResponse;
import com.vallevel.standard.service.database.contract.CourseBookResponse;
import com.vallevel.standard.service.database.contract.ClassGroupResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SessionDownloader {

	/**
	 * Key of the current download, set by each entry method and used for every status and registry
	 * update, including inside importSession and importCourseBook, which use this field rather
	 * than their key parameter.
	 */
	private String downloadKey;

	/**
	 * Text status per download key, such as "Downloading", "Files(3/10)" or "Completed"; the
	 * helpers below lock on the map itself before reading or writing it.
	 */
	public static HashMap<String, String> statusByKey = new HashMap<String, String>();
	/**
	 * Running downloaders by key, so a caller holding only the key can reach the instance, for
	 * example to call abort on it.
	 */
	public static HashMap<String, SessionDownloader> instances = new HashMap<String, SessionDownloader>();

	/**
	 * Rows gathered during the conversion phase; each list is written to its table in the write
	 * phase, where a repeated id or id pair is saved only once and the first row for it wins.
	 */
	List<Profile> profiles = new ArrayList<Profile>();
    List<Role> roles = new ArrayList<Role>();
    List<School> schools = new ArrayList<School>(); 
    List<UsersBase> users = new ArrayList<UsersBase>();
    List<TeacherBase> teachers = new ArrayList<TeacherBase>();
    List<StudentBase> students = new ArrayList<StudentBase>();
    List<UserRoleBase> userRoles = new ArrayList<UserRoleBase>();
    List<Grade> grades = new ArrayList<Grade>();
    List<Topic> topics = new ArrayList<Topic>();
    List<Subject> subjects = new ArrayList<Subject>();
    List<TeacherClassBase> teacherClasses = new ArrayList<TeacherClassBase>();
    List<GroupBase> groups = new ArrayList<GroupBase>();
    List<ClassGroupBase> classGroups = new ArrayList<ClassGroupBase>();
    List<QuestionBase> questions = new ArrayList<QuestionBase>();
    List<QuestionGradeBase> questionGrades = new ArrayList<QuestionGradeBase>();
    List<QuestionTopicBase> questionTopics = new ArrayList<QuestionTopicBase>(); 
    List<DeckBase> decks = new ArrayList<DeckBase>();
    List<DeckContentBase> deckContents = new ArrayList<DeckContentBase>();
    List<SessionBase> sessions = new ArrayList<SessionBase>();
    List<SessionStudentBase> sessionStudents = new ArrayList<SessionStudentBase>();
    List<SessionContentBase> sessionContents = new ArrayList<SessionContentBase>();
    List<TagBase> tags = new ArrayList<TagBase>();
    List<CourseBookBase> courseBooks = new ArrayList<CourseBookBase>();
    List<CourseBookTagBase> courseBookTags = new ArrayList<CourseBookTagBase>();
    List<CourseBookLessonBase> courseBookLessons = new ArrayList<CourseBookLessonBase>();  
    List<CourseBookTeacherBase> courseBookTeachers = new ArrayList<CourseBookTeacherBase>();
	
	/**
	 * Per-table counters: every row gets ++counter as its sequence, so the first row of a table is
	 * 1 and numbering follows the order rows are added, including the depth-first order of nested
	 * questions and tags.
	 */
	int profileSeq = 0;
    int teacherSeq = 0;
    int schoolSeq = 0;
    int studentSeq = 0;
    int questionSeq = 0;
    int gradeSeq = 0;
    int topicSeq = 0;
    int subjectSeq = 0;
    int sessionSeq = 0;
    int deckSeq = 0;
    int deckContentSeq = 0;
    int groupSeq = 0;
    int classGroupSeq = 0;
    int teacherClassSeq = 0;
    int tagSeq = 0;
    int courseBookSeq = 0;
    int courseBookTagSeq = 0;
    int courseBookLessonSeq = 0;
    int courseBookTeacherSeq = 0;

	/**
	 * Fixed role ids used for the two Role rows each import adds and for every UserRole link,
	 * students with the first and teachers with the second.
	 */
	String studentRoleId = "faa47d89-607e-41f3-a27c-e1ef6b5cdf14";
	String teacherRoleId = "54fe7bf3-ce5c-45c7-aa6c-b9dff24e6149";
	
	/**
	 * Shared client for every JSON request and file download; auth headers are added for the JSON
	 * requests and removed before file downloads, which carry the token as a query parameter
	 * instead.
	 */
	CancellableHttpClient syncHttpClient;
	String token = "";
	/**
	 * Set by abort and never cleared, so after an abort every later checkAborted on this instance
	 * throws.
	 */
	private volatile boolean aborted = false;
	/**
	 * True from the start of a download until one of the exit paths of the entry or import method
	 * clears it; abort waits on it.
	 */
	private volatile boolean running = false;
    /**
     * File counters reported to the tracker. Every counted outcome bumps doneFiles once, errors
     * and not-found files also bump their own counter, and a file phase succeeds only when
     * doneFiles ends equal to totalFiles.
     */
    private int totalFiles = 0;
    private int doneFiles = 0;
    private int errorFiles = 0;
    private int notFoundFiles = 0;
    /**
     * Path of the file being written, so a failure can delete the partial file; an empty string
     * means there is nothing to delete.
     */
    private String currentFile;
    
    /**
     * Total tries per file URL in downloadFile, counting the first try.
     */
    int maxRetries = 3;
    private DownloadTracker tracker;
    /**
     * Progress record for the current download; each entry method creates it before any tracker
     * call that uses it.
     */
    private DownloadProgress2 progress;

	public SessionDownloader(String token) {
		this.token = token;
        syncHttpClient = new CancellableHttpClient(true, 80, 443);
        syncHttpClient.setSSLSocketFactory(CustomSSLSocketFactory
				.getSocketFactory());
		// 3,600,000 ms, so a single request may run up to an hour before timing out.
		syncHttpClient.setTimeout(3600000);
        // Utils.appContext must already be set when constructing, since the tracker and all later
        // database and file calls use it.
        tracker = new DownloadTracker(Utils.appContext);
	}

	public static SessionDownloader getInstance(String key) {
		synchronized (instances) {
			// A null or blank key and an unknown key both give null, so callers cannot tell the
			// two cases apart.
			if (key == null || (key != null && key.trim().equals("")))
				return null;
			if (!instances.containsKey(key))
				return null;

			return instances.get(key);
		}
	}

	public static void registerInstance(String key, SessionDownloader instance) {
		synchronized (instances) {
			// Blank keys are ignored, so a download started with a blank key is never registered
			// and getInstance cannot find it.
			if (key != null && !key.trim().equals("")) {
				instances.put(key, instance);
			}
		}
	}

	public static void removeInstance(String key) {
		synchronized (instances) {
			if (key != null && !key.trim().equals("")) {
				if (instances.containsKey(key)) {
					instances.remove(key);
				}
			}
		}
	}

	public static void setStatus(final String key, final String status) {
		synchronized (statusByKey) {
			if (key != null && !key.trim().equals("")) {
				statusByKey.put(key, status);
			}
		}
	}

	public static String getStatus(String key) {
		synchronized (statusByKey) {
			// Null, blank and unknown keys all read as "Waiting...", which is also what a caller
			// sees before setStatus first runs for a key and after clearStatus removes it.
			if (key == null || (key != null && key.trim().equals("")))
				return "Waiting...";
			if (!statusByKey.containsKey(key))
				return "Waiting...";

			return statusByKey.get(key);
		}
	}

	public static void clearStatus(String key) {
		synchronized (statusByKey) {
			if (key != null && !key.trim().equals("")) {
				if (statusByKey.containsKey(key))
					statusByKey.remove(key);
			}
		}
	}

	public static void clearAllDownloads() {
		// Wipes every downloaded row, then the downloaded data, files and cache, and finally
		// resets DownloadFiles with the current download settings; running instances are not
		// stopped here.
		DatabaseHelper.getInstance(Utils.appContext).clearAll();
		Utils.clearDownloadData();
		Utils.clearDownloadFiles();
		Utils.clearDownloadCache();
		DownloadFiles.reset(Utils.appContext, Utils.getDownloadSettings());
	}

	public void abort() {
		// Set first so that any step past this point, including a retry inside downloadFile, stops
		// instead of starting new work.
		aborted = true;
		try {
			// Cancels the request in flight; an exception is only printed so that the wait below
			// still runs.
			syncHttpClient.cancelRequest(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Blocks, polling once a second, until the download thread clears running on one of its
		// exit paths. Calling abort on the download thread itself would therefore never return,
		// while on an instance that is not running it returns at once.
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
		}
	}

    public void addTags(List<TagResponse> tagList,String parentId) {
        // A null list adds nothing. Tags are flattened depth first: each tag gets its sequence
        // before its children, and children take the tag's id as their parent id. Example: A with
        // children B (which has child D) and C gives A=1, B=2, D=3, C=4 with parents null, A, B,
        // A.
        if (tagList != null) {
            for (int i = 0; i < tagList.size(); i++) {
                TagResponse tag = tagList.get(i);                
                TagBase t = BeanConverter.toTag(tag, parentId);
                t.setSequence(++tagSeq);
                tags.add(t);
                if (tag.getChildren() != null && tag.getChildren().size() > 0) {
                    this.addTags(tag.getChildren(), tag.getId());
                }
            }
        }        
    }

	// groups every tag under its root tag, without duplicate children
	public List<TagResponse> mergeTags(List<TagResponse> tagList) {
		// Root id to its merged copy; the roots are returned by iterating this map's key set, so
		// their order in the result is unspecified.
		Map<String, TagResponse> parents = new HashMap<String, TagResponse>();
		if (tagList != null) {
			for (TagResponse tag : tagList) {
				// A null, empty or all-zero parent id each mark the tag as a root; the all-zero
				// match ignores case.
				boolean isParent = false;
				if (tag.getParentId() == null
						|| "".equals(tag.getParentId())
						|| "00000000-0000-0000-0000-000000000000"
								.equalsIgnoreCase(tag.getParentId()))
					isParent = true;
				TagResponse root = null;
				List<TagResponse> children = new ArrayList<TagResponse>();
				// A root is copied the first time its id is seen and later occurrences reuse that
				// copy; the root's own children are queued for merging into it.
				if (isParent) {
					if (!parents.containsKey(tag.getId())) {
						root = tag.copy();
						parents.put(tag.getId(), root);
					} else {
						root = parents.get(tag.getId());
					}
					if (tag.getChildren() != null) {
						for (TagResponse c : tag.getChildren()) {
							children.add(c);
						}

					}
				} else {
					// For a child tag, the embedded parent object stands in for the root and all
					// of that parent's children are queued too. Without that object the tag can
					// only join a root already seen earlier in the list, so input order matters,
					// and otherwise the tag is dropped.
					TagResponse parent = tag.getParent();
					if (parent != null) {
						if (!parents.containsKey(parent.getId())) {
							root = parent.copy();
							parents.put(parent.getId(), root);
						} else {
							root = parents.get(parent.getId());
						}
						if (parent.getChildren() != null) {
							for (TagResponse c : parent.getChildren()) {
								children.add(c);
							}
						}
					} else {
						if (parents.containsKey(tag.getParentId())) {
							root = parents.get(tag.getParentId());
						}
					}
					// The tag itself goes to the front of the queue so it is merged before its
					// siblings.
					children.add(0, tag);
				}
				// A queued child is added only when no child with the same id, compared ignoring
				// case, already sits under the root; root.getChildren() must not be null here.
				// Example: two entries for child B of A, each carrying parent A, leave B under A
				// once.
				if (root != null) {
					for (TagResponse child : children) {
						boolean exists = false;
						for (TagResponse c : root.getChildren()) {
							if (child.getId().equalsIgnoreCase(c.getId())) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							root.getChildren().add(child);
						}
					}
				}
			}
		}
		List<TagResponse> newTags = new ArrayList<TagResponse>();
		for (String id : parents.keySet()) {
			newTags.add(parents.get(id));
		}
		return newTags;
	}

	public void addQuestions(List<QuestionResponse> questionList,
			School school, String parentId) {
		// questionList and each question's grade, topic and children lists must be non-null, since
		// none of them is checked; an empty list simply adds nothing.
		for (int i = 0; i < questionList.size(); i++) {
			QuestionResponse question = questionList.get(i);

            // parentId is null for top-level questions and the parent question's id for nested
            // ones.
            QuestionBase q = BeanConverter.toQuestion(question, parentId);

            q.setSequence(++questionSeq);
            questions.add(q);

			List<GradeResponse> gradeList = question.getGrades();
			for (int j = 0; j < gradeList.size(); j++) {
				GradeResponse gradeResponse = gradeList.get(j);
				// Each grade becomes a Grade row scoped to the school plus a question-grade link.
				// A grade shared by several questions is added each time and saved once later,
				// because the write phase skips repeated ids.
				Grade g = BeanConverter.toGrade(gradeResponse, school.getId());

                
                g.setSequence(++gradeSeq);
                grades.add(g);
                QuestionGradeBase qg = BeanConverter.toQuestionGrade(q.getId(), g.getId());
                questionGrades.add(qg);
			}
			List<TopicResponse> topicList = question.getTopics();
			for (int j = 0; j < topicList.size(); j++) {
				TopicResponse topicBase = topicList.get(j);
				// Topics follow the same pattern as grades, with a question-topic link for every
				// occurrence.
				Topic t = BeanConverter.toTopic(topicBase, school.getId());

                t.setSequence(++topicSeq);
                topics.add(t);
                QuestionTopicBase qt = BeanConverter.toQuestionTopic(q.getId(), t.getId());
                questionTopics.add(qt);
			}
            
            // Every question adds one Subject row built from its subject id and name, so questions
            // of one subject add repeats that collapse to the first row at write time.
            Subject s = BeanConverter.toSubject(question.getSubjectId(), question.getSubjectName(),
					school.getId());
            s.setSequence(++subjectSeq);
			subjects.add(s);
			
			// Children are added right after their parent, carrying the parent's id, so sequences
			// run in pre-order: a question with two children numbers 1, 2, 3, and a grandchild
			// would come before the second child.
			if (question.getChildren().size() > 0) {
				this.addQuestions(question.getChildren(), school, question.getId());
			}

		}
	}
    
	public boolean downloadCourseBook(final String courseBookId,
			final String teacherId, final String lessonId, final String key)
			throws Exception {
        Log.d("androidBox_download", "begin:" + new Date().toString());
		// The per-download fields are reset and the instance is registered before any request, so
		// the key can be found and aborted while the requests run.
		downloadKey = key;
		currentFile = "";
		running = true;
		registerInstance(key, this);
		// A null lesson id becomes empty, so the URL ends in lessonId= and the progress id is the
		// course book id alone. With a lesson, for example course book cb1 and lesson L2, the
		// progress id is cb1--L2.
		String l = lessonId == null ? "" : lessonId;
		String pId = courseBookId;
		if(!TextUtils.isEmpty(l)) //需要用课本和lesson来作为一条数据唯一标识
        	pId += "--" + l;
		progress = new DownloadProgress2(pId,key,DataTypeEnum.CourseBook.value);
        final String cb = String.format(
                "/api/coursebook/%1$s/owner/%2$s/download?lessonId=%3$s", courseBookId,
                teacherId, l);
		// Both the teacher and the student URL use teacherId; the student URL is tried only when
		// the teacher lookup left no body.
		final String tc = String.format("/api/teacher/%1$s", teacherId);
		final String stc = String.format("/api/student/%1$s", teacherId);
		// One-element arrays let the response handlers hand results back to this method. They are
		// read right after each get returns, so the code depends on each handler having run by
		// then.
		final String[] teaInfo = { null }, errors = { null };
		final String[] courseBookDownloadResp = { null };
		final boolean[] isStudent = { false };
		try {
			// The database is opened before any request; an exception here ends the download with
			// false through the catch below.
			DatabaseHelper.getInstance(Utils.appContext).open();

			// These headers stay on the shared client until removeAllHeaders, which runs before
			// import so later file downloads go without them.
			syncHttpClient.addHeader("Authorization", "Bearer " + this.token);
			syncHttpClient.addHeader("Origin", Utils.getOrigin());

			this.setStatus(downloadKey, "Downloading");
            tracker.updateStep(progress, StepEnum.RequestingData.value, false, null); //开始
			// Checked before each request so an abort stops the sequence before the next call
			// starts.
			checkAborted();
			syncHttpClient.get(
					Utils.appContext,
					Utils.getServerUrl() + tc,
					null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							teaInfo[0] = new String(responseBody);
                            // The body is kept as raw text and parsed during import, where
                            // unparseable text is treated like no text at all.
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "TeacherInfo:" + teacherId,  "", "", String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, true, detail);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failure only records a message; the course book request still
							// runs, and this message surfaces only if that request fails too.
							String resp = new String(responseBody);
							Log.i("androidBox_download", resp);
							errors[0] = "Server invalid.";
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "TeacherInfo:" + teacherId,  "", resp, String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, false, detail);
						}
					});

			checkAborted();
			// When no teacher info came back, the same id is looked up as a student. Any body that
			// parses as a JSON object sets the student flag, which stops importCourseBook from
			// generating a teacher; a failure or unparseable body leaves the flag false.
			if (teaInfo[0] == null) {
				syncHttpClient.get(Utils.appContext, Utils.getServerUrl() + stc, null,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								try {
									String resp = new String(responseBody);
                                    new JSONObject(resp);
									isStudent[0] = true;
								} catch (Exception e) {

								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								
							}
						});
				checkAborted();
			}

			syncHttpClient.get(
					Utils.appContext,
					Utils.getServerUrl() + cb,
					null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only this body decides whether the import runs; the teacher data is
							// optional.
							courseBookDownloadResp[0] = new String(responseBody);
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "CourseBookInfo:" + courseBookId,  "", "", String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, true, detail);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

                            String resp = new String(responseBody);
                            Log.i("androidBox_download", resp);
                            errors[0] = "Server invalid.";
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "CourseBookInfo:" + courseBookId,  "", resp, String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, false, detail);
						}

					});
		} catch (Exception e) {
			// Setup or request exceptions, an abort included, unregister the key, record the
			// message and return false rather than throw.
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, e.getMessage());
			running = false;
			return false;
		}

		// Headers are dropped before import; importCourseBook gets whatever teacher text arrived,
		// possibly null, plus the student flag, and runs as a web import.
		if (courseBookDownloadResp[0] != null) {
			syncHttpClient.removeAllHeaders();
			return importCourseBook(courseBookId, teaInfo[0], teacherId,
					courseBookDownloadResp[0], key,isStudent[0], false);
		} else {
			// With no course book body the download is unregistered and fails with an exception.
			// The tracker gets the message before the default is applied, so it receives null when
			// no failure handler ran.
			clearStatus(downloadKey);
			removeInstance(downloadKey);
			tracker.updateMessage(progress, errors[0]);
			running = false;
			if (errors[0] == null)
				errors[0] = "Server invalid.";
			throw new Exception(errors[0]);
		}
	}

	public boolean importCourseBookFromSdCard(final String courseBookId,
			final String teacherId, final String lessonId, final String key)
			throws Exception {
        Log.d("androidBox_download", "begin:" + new Date().toString());
		downloadKey = key;
		currentFile = "";
		running = true;
		registerInstance(key, this);
		// Progress ids follow the same course book plus optional lesson rule as a web download,
		// e.g. cb1 or cb1--L2.
		String l = lessonId == null ? "" : lessonId;
		String pId = courseBookId;
		if(!TextUtils.isEmpty(l))
        	pId += "--" + l;
		progress = new DownloadProgress2(pId,key,DataTypeEnum.CourseBook.value);
		String courseBookJson;
		String teacherJson;
		try {
			DatabaseHelper.getInstance(Utils.appContext).open();

			this.setStatus(downloadKey, "Downloading");
			courseBookJson = null;
            tracker.updateStep(progress, StepEnum.RequestingData.value, false, null); //开始
			checkAborted();
			// The manager is released right after reading; only the returned file handles are used
			// afterwards.
			SdCardManager manager = new SdCardManager(Utils.appContext);
			SdCardManager.CourseBookFiles files = manager.readCourseBook(courseBookId, teacherId, l);
			manager.release();
			// A missing teacher file leaves teacherJson null; the step is then logged as failed,
			// but the import still goes on and generates a teacher.
			if (files.teacherFile != null) {
				teacherJson = Utils.readText(files.teacherFile);
			} else {
				teacherJson = null;
			}
            // Status 200 is written for both reads whatever happened; the success flag carries the
            // real result and is true only for non-empty text.
            DownloadProgressDetailBase teacherDetail = tracker.buildDetail(StepEnum.RequestingData.value, "TeacherInfo:" + teacherId,  "", "", String.valueOf(200));
            tracker.updateStep(progress, StepEnum.RequestingData.value, !TextUtils.isEmpty(teacherJson), teacherDetail);
			if (files.courseBookFile != null) {
				courseBookJson = Utils.readText(files.courseBookFile);
			}
            DownloadProgressDetailBase courseBookDetail = tracker.buildDetail(StepEnum.RequestingData.value, "CourseBookInfo:" + courseBookId,  "", "", String.valueOf(200));
            tracker.updateStep(progress, StepEnum.RequestingData.value, !TextUtils.isEmpty(courseBookJson), courseBookDetail);
		} catch (Exception e) {
			// Read errors, an abort included, unregister the key and return false.
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, e.getMessage());
			running = false;
			return false;
		}

		// Only a course book file is required. Import runs with isStudent false and isLocal true,
		// so the course book and its sessions are marked as SD card sources and files are taken
		// from archives.
		if (courseBookJson != null) {
			syncHttpClient.removeAllHeaders();
			return importCourseBook(courseBookId, teacherJson, teacherId,
					courseBookJson, key, false, true);
		} else {
			// The tracker gets an empty message here, while the thrown exception says the server
			// is invalid.
			clearStatus(downloadKey);
			removeInstance(downloadKey);
			tracker.updateMessage(progress, "");
			running = false;
			throw new Exception("Server invalid.");
		}
	}
    
	/**
	 * Imports an SD-card package's lesson (the course book download that SdCardManager.findSession
	 * and findCourse make of it) as a downloaded course book lesson is imported.
	 */
	public boolean importSdCardLesson(String courseBookId, String lessonId, String teacherId, String teacherJson, String json) {
		// A fresh random key is generated, so the caller follows this import through the progress
		// record rather than a key of its own; status and registration last until importCourseBook
		// clears them.
		downloadKey = UUID.randomUUID().toString();
		running = true;
		registerInstance(downloadKey, this);
		// The progress id always gets the lesson part appended, unlike the other course book entry
		// points, which leave it off for an empty lesson id.
		progress = new DownloadProgress2(courseBookId + "--" + lessonId, downloadKey, DataTypeEnum.CourseBook.value);
		return importCourseBook(courseBookId, teacherJson, teacherId, json, downloadKey, false, true);
	}

	public boolean downloadSession(final String id, final String teacherId,
			final String key) throws Exception {
		Log.d("androidBox_download", "begin:" + new Date().toString());
		downloadKey = key;
		currentFile = "";
		running = true;
		registerInstance(key, this);
		
        // Session progress uses the session id itself as its id.
        progress = new DownloadProgress2(id, key, DataTypeEnum.Session.value);
        
		// Session JSON comes from a single download endpoint; unlike course books there is no
		// student fallback when the teacher lookup fails.
		final String dl = String.format("/api/Session/download/%1$s", id);
		final String tc = String.format("/api/teacher/%1$s", teacherId);
		final String[] teaInfo = { null }, errors = { null };
		final String[] sessionDownloadResp = { null };
		try {
			DatabaseHelper.getInstance(Utils.appContext).open();

			syncHttpClient.addHeader("Authorization", "Bearer " + this.token);
			syncHttpClient.addHeader("Origin", Utils.getOrigin());
			this.setStatus(downloadKey, "Downloading");
			tracker.updateStep(progress, StepEnum.RequestingData.value, false, null); //开始
			checkAborted();
			syncHttpClient.get(
					Utils.appContext,
					Utils.getServerUrl() + tc,
					null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							teaInfo[0] = new String(responseBody);
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "TeacherInfo:" + teacherId,  "", "", String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, true, detail);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

                            String resp = new String(responseBody);
                            Log.i("androidBox_download", resp);
                            errors[0] = "Server invalid.";
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "TeacherInfo:" + teacherId,  "", resp, String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, false, detail);
						}
					});

			checkAborted();
			// The session request runs even when the teacher lookup failed; its outcome alone
			// decides between import and failure.
			syncHttpClient.get(Utils.appContext, Utils.getServerUrl() + dl, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							sessionDownloadResp[0] = new String(responseBody);
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "SessionInfo:" + id,  "", "", String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, true, detail);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							String resp = new String(responseBody);
							Log.i("androidBox_download", resp);
							errors[0] = "Server invalid.";
                            DownloadProgressDetailBase detail = tracker.buildDetail(StepEnum.RequestingData.value, "SessionInfo:" + id,  "", resp, String.valueOf(statusCode));
                            tracker.updateStep(progress, StepEnum.RequestingData.value, false, detail);
						}
					});

		} catch (Exception e) {
			// Setup or request exceptions, an abort included, unregister the key and return false.
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, e.getMessage());
			running = false;
			return false;
		}

		// Headers are dropped and importSession runs with the teacher text, which may be null.
		if (sessionDownloadResp[0] != null) {
			syncHttpClient.removeAllHeaders();
			return importSession(id, teaInfo[0], teacherId,
					sessionDownloadResp[0], key);
		} else {
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, errors[0]);
			running = false;
			if (errors[0] == null)
				errors[0] = "Server invalid.";
			throw new Exception(errors[0]);
		}
	}

	public boolean importSession(String id, String tInfo, String teacherId,
			String jsonSession, String key) {
		try {
			// Conversion phase: nothing is written until every response object has been turned
			// into rows in the instance lists, so a conversion error leaves the database
			// untouched.
			this.setStatus(downloadKey, "Downloading");
			tracker.updateStep(progress, StepEnum.ConvertingData.value, false, null); //开始
			checkAborted();
			
			// Both role rows are added on every import; the write phase saves each role id once.
			roles.add(BeanConverter.toRole(studentRoleId, "Student"));
	        roles.add(BeanConverter.toRole(teacherRoleId, "Teacher"));
            
			TeacherInfo tc = null;
	        // Unparseable teacher text is treated exactly like missing teacher text.
	        if (!TextUtils.isEmpty(tInfo)) {
	            try {
	                tc = Utils.fromJson(tInfo, TeacherInfo.class);
	            } catch (Exception e) {
	            }
	        }
            SessionDownloadResponse r = Utils.fromJson(jsonSession, SessionDownloadResponse.class);
            // Without teacher info a TeacherInfo is built from teacherId and the response's
            // school, so a session import always produces one teacher user, one teacher row and
            // one teacher role link; the response must carry a school.
            if (tc == null) {
            	tc = TeacherInfo.create(teacherId, r.getSchool().getId(), r.getSchool().getName());
            }
            users.add(BeanConverter.toTeacherUser(tc,tc.getUserName()));

            TeacherBase teacherBase = BeanConverter.toTeacher(tc);
            teacherBase.setSequence(++teacherSeq);
            teachers.add(teacherBase);

            userRoles.add(BeanConverter.toUserRole(tc.getUserId(), teacherRoleId));
            
			// The single school from the response; its id scopes the profiles, students, grades,
			// topics, subjects, decks and culture groups built below.
			School s = BeanConverter.toSchool(r.getSchool());
	        s.setSequence(++schoolSeq);
	        schools.add(s);

	        // The IsUsingSimpleLogin profile always comes before the server profiles, with
	        // sequence 1 on a fresh instance; the server profile list may be null.
	        profiles.add( BeanConverter.createProfile("IsUsingSimpleLogin", "True", ++profileSeq));
	        
	        List<ProfileResponse> profileResponseList = r.getProfiles();
	        if (profileResponseList != null) {
	            for (int i = 0; i < profileResponseList.size(); i++) {            
	            	profiles.add(BeanConverter.toProfile(profileResponseList.get(i), s.getId(), ++profileSeq));
	            }
	        }

	        // Each student yields a user, a student row and a link to the student role; the
	        // student list must not be null.
	        List<StudentResponse> studentResponseList = r.getStudents();
	        for (int i = 0; i < studentResponseList.size(); i++) {
	            StudentResponse student = studentResponseList.get(i);
	            UsersBase user = BeanConverter.toStudentUser(student, s.getId());
	            users.add(user);
	            StudentBase s_student = BeanConverter.toStudent(student, s.getId());
	            s_student.setSequence(++studentSeq);
	            students.add(s_student);

	            UserRoleBase userRole = BeanConverter.toUserRole(user.getId(), this.studentRoleId);
	            userRoles.add(userRole);
	        }

	        checkAborted();
	        
	        // Questions are flattened with null as the parent id of top-level questions.
	        addQuestions(r.getQuestions(), s, null);

	        SessionResponse sr = r.getSession();
	        SessionBase s_session = BeanConverter.toSession(sr);
	        s_session.setSequence(++sessionSeq);
	        sessions.add(s_session);
	        
	        // Each student id on the session becomes a session-student link; the id list must not
	        // be null.
	        List<String> strList = sr.getStudentIds();
	        for (String studentId : strList) {
	            SessionStudentBase sessionStudent = BeanConverter.toSessionStudent(sr.getId(),  studentId);
	            sessionStudents.add(sessionStudent);
	        }

	        DeckResponse d = sr.getDeck();
	        // A deck is optional. Each of its content ids produces both a deck-content row and a
	        // session-content row, so the two tables end up listing the same contents.
	        if (d != null) {
	        	DeckBase d_deck = BeanConverter.toDeck(d, s.getId());
	        	d_deck.setSequence(++deckSeq);	        	
	            decks.add(d_deck);
	            List<String> deckContentStrList = d.getContentIds();
	            for (String contentId : deckContentStrList) {
	            	DeckContentBase d_deckContent = BeanConverter.toDeckContent(d.getId(), contentId);
	            	d_deckContent.setSequence(++deckContentSeq);
	            	deckContents.add(d_deckContent);
	                SessionContentBase s_sessionContent = BeanConverter.toSessionContent(sr.getId(), contentId);
	                sessionContents.add(s_sessionContent);
	            }
	        }

	        // Teacher classes and grades can come both from the group and from the session
	        // directly; all of them are added here and repeated ids collapse at write time.
	        GroupResponse gr = sr.getGroup();
	        if (gr != null) {
	        	GroupBase g_group = BeanConverter.toGroup(gr);
	        	g_group.setSequence(++groupSeq);
	        	groups.add(g_group);
	            TeacherClassResponse2 tcr = gr.getTeacherClass();
	            if (tcr != null) {
	            	TeacherClassBase tc_tcb = BeanConverter.toTeacherClass(tcr);
	            	tc_tcb.setSequence(++teacherClassSeq);
	            	teacherClasses.add(tc_tcb);
	                
	                GradeResponse gradeResponse = tcr.getGrade();
	                if (gradeResponse != null) {
	                	Grade g_grade = BeanConverter.toGrade(gradeResponse, s.getId());
	                	g_grade.setSequence(++gradeSeq);
	                	grades.add(g_grade);
	                }
	            }
	        }

	        ClassGroupResponse cgr = sr.getClassGroup();
	        if (cgr != null) {
	        	ClassGroupBase cgb = BeanConverter.toClassGroup(cgr);
	        	cgb.setSequence(++classGroupSeq);
	        	classGroups.add(cgb);
	        }
	            
	        TeacherClassResponse2 tcr = sr.getTeacherClass();
	        if (tcr != null) {
	        	TeacherClassBase tcb = BeanConverter.toTeacherClass(tcr);
	        	tcb.setSequence(++teacherClassSeq);
	        	teacherClasses.add(tcb);

	            GradeResponse gradeResponse = tcr.getGrade();
	            if (gradeResponse != null) {
	                Grade g_grade = BeanConverter.toGrade(gradeResponse, s.getId());
	                g_grade.setSequence(++gradeSeq);
	                grades.add(g_grade);
	            }
	        }

	        // Conversion ends with a 200 detail. From here each save is logged with 200 or -200,
	        // and a failed save is recorded without stopping the import.
	        DownloadProgressDetailBase detail = tracker.createDetail(StepEnum.ConvertingData.value, "", "200");
            tracker.updateStep(progress, StepEnum.ConvertingData.value, true, detail);

            checkAborted();
            
			this.setStatus(downloadKey, "Downloading");
			tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, null); //开始
			
			//start update database
			List<String> processedIds = new ArrayList<String>();
            Context ctx = Utils.appContext;
            // prepareImport runs once, before the first store is opened.
            DatabaseHelper.getInstance(ctx).prepareImport();
			
            //Culture
            CultureRepository cultureDao = new CultureRepository(ctx);
            // Culture groups are written first, scoped to the school id.
            boolean cultureSaved = cultureDao.saveCultureGroups(r.getCulture(), s.getId());
            DownloadProgressDetailBase cultureDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Culture:" + s.getId(), cultureSaved ? "200" : "-200");
            tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cultureDetail);

            checkAborted();
            
			//Profile
            ProfileStore profileService = new ProfileStore(ctx);
            // Each table loop follows one pattern: clear processedIds, skip rows whose id, or pair
            // of ids for link tables, was already saved, save the row, then log the result.
            // processedIds is a list scanned for every row, so the time spent grows with the
            // square of the row count.
            processedIds.clear();
            for(Profile profile : profiles) {        	
            	if(!processedIds.contains(profile.getId())) {
            		boolean saved = profileService.save(profile);
                	processedIds.add(profile.getId());
                    DownloadProgressDetailBase profileDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Profile:" + profile.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, profileDetail);
            	}
            }
            
			//Role
            checkAborted();
            RoleStore roleService = new RoleStore(ctx);
            processedIds.clear();
            for(Role role: roles) {
            	if(!processedIds.contains(role.getId())) {
            		boolean saved = roleService.save(role);
                	processedIds.add(role.getId());
                    DownloadProgressDetailBase roleDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Role:" + role.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, roleDetail);
            	}
            }
          //School
            checkAborted();
            SchoolDao schoolService = new SchoolDao(ctx);
            processedIds.clear();
            for(School school : schools) {
            	if(!processedIds.contains(school.getId())) {
            		boolean saved = schoolService.saveSchool(school);
                	processedIds.add(school.getId());
                	DownloadProgressDetailBase schoolDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "School:" + school.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, schoolDetail);
            	}
            }
            
          //User
            checkAborted();
            // SessionTeacherStore is the store this code uses for user rows, which hold the
            // teacher user and all student users.
            SessionTeacherStore userService = new SessionTeacherStore(ctx);
            processedIds.clear();
            for(UsersBase user : users) {
            	if(!processedIds.contains(user.getId())) {
            		boolean saved = userService.save(user);
                	processedIds.add(user.getId());
                	DownloadProgressDetailBase userDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "User:" + user.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, userDetail);
            	}
            }
            
          //Teacher
            checkAborted();
            TeacherStore teacherService = new TeacherStore(ctx);
            processedIds.clear();
            for(TeacherBase teacher : teachers) {
            	if(!processedIds.contains(teacher.getId())) {
            		boolean saved = teacherService.save(teacher);
                	processedIds.add(teacher.getId());
                	DownloadProgressDetailBase teacherDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Teacher:" + teacher.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, teacherDetail);
            	}
            }
            
          //Student
            checkAborted();
            // SessionResultStore is the store this code uses for student rows.
            SessionResultStore studentService = new SessionResultStore(ctx);
            processedIds.clear();
            for(StudentBase student : students) {
            	if(!processedIds.contains(student.getId())) {
            		boolean saved = studentService.save(student);
                	processedIds.add(student.getId());
                	DownloadProgressDetailBase studentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Student:" + student.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, studentDetail);
            	}
            }
            
          //UserRole
            checkAborted();
            // SessionStatusStore is the store this code uses for user-role links.
            SessionStatusStore userRoleService = new SessionStatusStore(ctx);
            processedIds.clear();
            for(UserRoleBase userRole : userRoles) {
            	// Link rows are keyed by the role id joined with the user id, so a user given the
            	// same role twice is saved once.
            	if(!processedIds.contains(userRole.getRoleId() + userRole.getUserId())) {
            		boolean saved = userRoleService.save(userRole);
                	processedIds.add(userRole.getRoleId() + userRole.getUserId());
                	DownloadProgressDetailBase userRoleDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "UserRole:" + userRole.getRoleId() + "_" + userRole.getUserId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, userRoleDetail);
            	}
            }
            
          //Grade
            checkAborted();
            GradeStore gradeService = new GradeStore(ctx);
            processedIds.clear();
            // Grades from questions and from teacher classes share this loop; the first row for an
            // id wins, so a later duplicate's sequence is never stored.
            for(Grade grade : grades) {
            	if(!processedIds.contains(grade.getId())) {
            		boolean saved = gradeService.save(grade);
                	processedIds.add(grade.getId());
                	DownloadProgressDetailBase gradeDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Grade:" + grade.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, gradeDetail);
            	}
            }
            
          //Topic
            checkAborted();
            TopicStore topicService = new TopicStore(ctx);
            processedIds.clear();
            for(Topic topic : topics) {
            	if(!processedIds.contains(topic.getId())) {
            		boolean saved = topicService.save(topic);
                	processedIds.add(topic.getId());
                	DownloadProgressDetailBase topicDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Topic:" + topic.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, topicDetail);
            	}
            }
            
          //Subject
            checkAborted();
            SubjectStore subjectService = new SubjectStore(ctx);
            processedIds.clear();
            for(Subject subject : this.subjects) {
            	if(!processedIds.contains(subject.getId())) {
            		boolean saved = subjectService.save(subject);
                	processedIds.add(subject.getId());
                	DownloadProgressDetailBase subjectDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Subject:" + subject.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, subjectDetail);
            	}
            }
            
          //TeacherClass
            checkAborted();
            TeacherClassStore teacherClassService = new TeacherClassStore(ctx);
            processedIds.clear();
            for(TeacherClassBase teacherClass : this.teacherClasses) {
            	if(!processedIds.contains(teacherClass.getId())) {
            		boolean saved = teacherClassService.save(teacherClass);
                	processedIds.add(teacherClass.getId());
                	DownloadProgressDetailBase teacherClassDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "TeacherClass:" + teacherClass.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, teacherClassDetail);
            	}
            }
            
          //Group
            checkAborted();
            GroupStore groupService = new GroupStore(ctx);
            processedIds.clear();
            for(GroupBase group : this.groups) {
            	if(!processedIds.contains(group.getId())) {
            		boolean saved = groupService.save(group);
                	processedIds.add(group.getId());
                	DownloadProgressDetailBase groupDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Group:" + group.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, groupDetail);
            	}
            }
            
          //ClassGroup
            checkAborted();
            ClassGroupStore ClassGroupService = new ClassGroupStore(ctx);
            processedIds.clear();
            for(ClassGroupBase classGroup : this.classGroups) {
            	if(!processedIds.contains(classGroup.getId())) {
            		boolean saved = ClassGroupService.save(classGroup);
                	processedIds.add(classGroup.getId());
                	DownloadProgressDetailBase classGroupDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "ClassGroup:" + classGroup.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, classGroupDetail);
            	}
            }
            
          //Question
            checkAborted();
            // SessionContentStore is the store this code uses for question rows; nested questions
            // were flattened earlier, so parents are saved before their children.
            SessionContentStore questionService = new SessionContentStore(ctx);
            processedIds.clear();
            for(QuestionBase question : questions) {
            	if(!processedIds.contains(question.getId())) {
            		boolean saved = questionService.save(question);
                	processedIds.add(question.getId());
                	DownloadProgressDetailBase questionDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Question:" + question.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, questionDetail);
            	}
            }
            
          //QuestionGrade
            checkAborted();
            // SessionLinkStore is the store this code uses for question-grade links, keyed by
            // question id joined with grade id.
            SessionLinkStore questionGradeService = new SessionLinkStore(ctx);
            processedIds.clear();
            for(QuestionGradeBase qG : this.questionGrades) {
            	if(!processedIds.contains(qG.getQuestionId() + qG.getGradeId())) {
            		boolean saved = questionGradeService.save(qG);
                	processedIds.add(qG.getQuestionId() + qG.getGradeId());
                	DownloadProgressDetailBase qGDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "QuestionGrade:" + qG.getQuestionId() + "_" + qG.getGradeId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, qGDetail);
            	}
            }
            
          //QuestionTopic
            checkAborted();
            // SessionAnswerStore is the store this code uses for question-topic links, keyed by
            // question id joined with topic id.
            SessionAnswerStore questionTopicService = new SessionAnswerStore(ctx);
            processedIds.clear();
            for(QuestionTopicBase qT : this.questionTopics) {
            	if(!processedIds.contains(qT.getQuestionId() + qT.getTopicId())) {
            		boolean saved = questionTopicService.save(qT);
                	processedIds.add(qT.getQuestionId() + qT.getTopicId());
                	DownloadProgressDetailBase qTDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "QuestionTopic:" + qT.getQuestionId() + "_" + qT.getTopicId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, qTDetail);
            	}
            }
            
            
          //Deck
            checkAborted();
            DeckStore deckService = new DeckStore(ctx);
            processedIds.clear();
            for(DeckBase deck : this.decks) {
            	if(!processedIds.contains(deck.getId())) {
            		boolean saved = deckService.save(deck);
                	processedIds.add(deck.getId());
                	DownloadProgressDetailBase deckDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Deck:" + deck.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, deckDetail);
            	}
            }
            
          //DeckContent
            checkAborted();
            SessionStudentStore deckContentService = new SessionStudentStore(ctx);
            processedIds.clear();
            // SessionStudentStore is the store this code uses for deck-content rows, keyed by deck
            // id joined with content id.
            for(DeckContentBase deckContent : this.deckContents) {
            	if(!processedIds.contains(deckContent.getDeckId() + deckContent.getContentId())) {
            		boolean saved = deckContentService.save(deckContent);
                	processedIds.add(deckContent.getDeckId() + deckContent.getContentId());
                	DownloadProgressDetailBase deckContentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "DeckContent:" + deckContent.getDeckId() + "_" + deckContent.getContentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, deckContentDetail);
            	}
            }

          //Session
            checkAborted();
            SessionService sessionService = new SessionService(ctx);
            processedIds.clear();
            for(SessionBase session : this.sessions) {
            	if(!processedIds.contains(session.getId())) {
            		// Sessions from this path are always marked as web sourced before they are
            		// saved.
            		session.setSourceType(ResponseBase.SourceType.Web.value);
            		boolean saved = sessionService.saveSession(session);
                	processedIds.add(session.getId());
                	DownloadProgressDetailBase sessionDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Session:" + session.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, sessionDetail);
            	}              	
            } 
			
          //SessionStudent
            checkAborted();
            // SessionAssignmentStore is the store this code uses for session-student links.
            SessionAssignmentStore sessionStudentService = new SessionAssignmentStore(ctx);
            processedIds.clear();
            for(SessionStudentBase ss : this.sessionStudents) {
            	if(!processedIds.contains(ss.getSessionId() + ss.getStudentId())) {
            		boolean saved = sessionStudentService.save(ss);
                	processedIds.add(ss.getSessionId() + ss.getStudentId());
                	DownloadProgressDetailBase ssDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "SessionStudent:" + ss.getSessionId() + "_" + ss.getStudentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, ssDetail);
            	}
            }
            
          //SessionContent
            checkAborted();
            // SessionMemberStore is the store this code uses for session-content links.
            SessionMemberStore sessionContentService = new SessionMemberStore(ctx);
            processedIds.clear();
            for(SessionContentBase sContent : this.sessionContents) {
            	if(!processedIds.contains(sContent.getSessionId() + sContent.getContentId())) {
            		boolean saved = sessionContentService.save(sContent);
                	processedIds.add(sContent.getSessionId() + sContent.getContentId());
                	DownloadProgressDetailBase sContentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "SessionContent:" + sContent.getSessionId() + "_" + sContent.getContentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, sContentDetail);
            	}
            }
            
            // The write step is closed as successful even when individual saves reported -200.
            tracker
					.updateStep(progress, StepEnum.WritingDatabase.value, true, null);

            checkAborted();

			// Files are fetched over HTTP. If any file goes uncounted, downloadEntries throws and
			// the import returns false, although every row above is already written.
			this.setStatus(downloadKey, "Downloading Files");
			this.downloadEntries(r.getFiles(), false);
			
			this.setStatus(downloadKey, "Completed");
            tracker.markComplete(progress);
		} catch (Exception ex) {
			// Any exception, an abort included, deletes the partly written file, unregisters the
			// key and reports the message; rows already saved stay in the database.
			cleanupAfterFailure();
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, ex.getMessage());
            running = false;
            return false;
		}

		// The "Completed" status set above is removed at once here, so getStatus reads
		// "Waiting..." again after a finished download.
		clearStatus(downloadKey);
		removeInstance(downloadKey);
		running = false;
        Log.d("androidBox_download", "end:" + new Date().toString());
		return true;
	}
    
	public boolean importCourseBook(String id,
			String tInfo, String teacherId, String jsonCourseBook,
			String key,boolean isStudent, boolean isLocal) {
		try {
			// Follows the same convert, write and file sequence as importSession, adding course
			// book, tag, lesson and course-book teacher rows.
			this.setStatus(downloadKey, "Downloading");
			tracker.updateStep(progress, StepEnum.ConvertingData.value, false, null);
			
			checkAborted();
			roles.add(BeanConverter.toRole(studentRoleId, "Student"));
	        roles.add(BeanConverter.toRole(teacherRoleId, "Teacher"));       
			CourseBookDownloadResponse r = Utils.fromJson(
					jsonCourseBook, CourseBookDownloadResponse.class);					
            TeacherInfo tc = null;
            if (tInfo != null && !"".equals(tInfo)) {
	            try {
	                tc = Utils.fromJson(tInfo, TeacherInfo.class);
	            } catch (Exception e) {
	           }
            }
            // A teacher is generated only when the caller is not a student. A student without
            // teacher info gets no teacher user, teacher row, teacher role link or course-book
            // teacher link.
            if (tc == null) {
            	if(!isStudent) {
            		tc = TeacherInfo.create(teacherId, r.getSchool().getId(), r.getSchool().getName());
            	}
	        }
            if(tc != null){
            	users.add(BeanConverter.toTeacherUser(tc,tc.getUserName()));
	            TeacherBase teacher = BeanConverter.toTeacher(tc);
	            teacher.setSequence(++teacherSeq);
	            teachers.add(teacher);
	            userRoles.add(BeanConverter.toUserRole(tc.getUserId(), teacherRoleId));
            }
            
			School s = BeanConverter.toSchool(r.getSchool());
	        s.setSequence(++schoolSeq);
	        schools.add(s);
	        profiles.add( BeanConverter.createProfile("IsUsingSimpleLogin", "True", ++profileSeq));
	        
	        List<ProfileResponse> profileResponseList = r.getProfiles();
	        if (profileResponseList != null) {
	            for (int i = 0; i < profileResponseList.size(); i++) {            
	            	profiles.add(BeanConverter.toProfile(profileResponseList.get(i), s.getId(), ++profileSeq));
	            }
	        }

	        List<StudentResponse> studentResponseList = r.getStudents();
	        for (int i = 0; i < studentResponseList.size(); i++) {
	            StudentResponse student = studentResponseList.get(i);
	            UsersBase user = BeanConverter.toStudentUser(student, s.getId());
	            users.add(user);
	            StudentBase s_student = BeanConverter.toStudent(student, s.getId());
	            s_student.setSequence(++studentSeq);
	            students.add(s_student);

	            UserRoleBase userRole = BeanConverter.toUserRole(user.getId(), this.studentRoleId);
	            userRoles.add(userRole);
	        }	     
	        checkAborted();
	        CourseBookResponse cbr = r.getCourseBook();
	        // The course book row is built with the teacherId passed in, whether or not teacher
	        // info was found.
	        CourseBookBase courseBook = BeanConverter.toCourseBook(cbr, teacherId);
	        courseBook.setSequence(++courseBookSeq);
	        courseBooks.add(courseBook);
	        
	        // Tags are first merged under their roots, then flattened with top-level tags given a
	        // null parent.
	        addTags(mergeTags(cbr.getTags()), null);
	        if(tc != null){
	        	CourseBookTeacherBase teacherBase = BeanConverter.toCourseBookTeacher(cbr.getId(), tc.getUserId());
	            teacherBase.setSequence(++courseBookTeacherSeq);
	            courseBookTeachers.add(teacherBase);
	        }
	        
	        // Course-book tag links come from the plain tag id list, not from the merged tag tree.
	        if(cbr.getTagIds() != null) {
	        	for(String tagId : cbr.getTagIds()) {
	        		CourseBookTagBase base = BeanConverter.toCourseBookTag(cbr.getId(), tagId);
	        		base.setSequence(++courseBookTagSeq);
	        		courseBookTags.add(base);
	        	}
	        }
	        
	        // Ids of lessons that already have full content; a session deck's id is used as its
	        // lesson id.
	        List<String> validLessonIds = new ArrayList<String>();
	        List<CourseBookSessionResponse> cbs = r.getSessions();	        
	        if(cbs != null) {
	        	for(CourseBookSessionResponse cb : cbs) {
	        		
	        		// Each session of the course book brings its own questions, students, deck,
	        		// group and class rows, converted as in importSession, with the session also
	        		// tied to the course book id.
	        		addQuestions(cb.getQuestions(), s, null);
	        		
	        		SessionResponse sr = cb.getSession();	        		
	        		SessionBase s_session = BeanConverter.toSession(sr);
	        		s_session.setSequence(++sessionSeq);
	        		s_session.setCourseBookId(cbr.getId());
	        		sessions.add(s_session);
	        		List<String> sIds = sr.getStudentIds();	        		
			        for (String studentId : sIds) {
			            SessionStudentBase sessionStudent = BeanConverter.toSessionStudent(sr.getId(),  studentId);
			            sessionStudents.add(sessionStudent);
			        }	
			        DeckResponse d = sr.getDeck();
			        if(d != null) {
			        	validLessonIds.add(d.getId());
			        	DeckBase d_deck = BeanConverter.toDeck(d, s.getId());
			        	d_deck.setSequence(++deckSeq);
			            decks.add(d_deck);	 
			            // A lesson backed by a session deck is marked as downloaded.
			            CourseBookLessonBase cbl = BeanConverter.toCourseBookLesson(cbr.getId(), d.getId());
			            cbl.setDownloaded(true);
			            cbl.setSequence(++courseBookLessonSeq);
			            courseBookLessons.add(cbl);
			            
			            List<String> deckContentStrList = d.getContentIds();
			            for (String contentId : deckContentStrList) {
			            	DeckContentBase d_deckContent = BeanConverter.toDeckContent(d.getId(), contentId);
			            	d_deckContent.setSequence(++deckContentSeq);
			            	deckContents.add(d_deckContent);
			                SessionContentBase s_sessionContent = BeanConverter.toSessionContent(sr.getId(), contentId);
			                sessionContents.add(s_sessionContent);
			            }
			        }
			        
			        GroupResponse gr = sr.getGroup();
				    if (gr != null) {
				        GroupBase g_group = BeanConverter.toGroup(gr);
				        g_group.setSequence(++groupSeq);
				        groups.add(g_group);
				        TeacherClassResponse2 tcr = gr.getTeacherClass();
				        if (tcr != null) {
				        	TeacherClassBase tc_tcb = BeanConverter.toTeacherClass(tcr);
				        	tc_tcb.setSequence(++teacherClassSeq);
				        	teacherClasses.add(tc_tcb);
				            
				            GradeResponse gradeResponse = tcr.getGrade();
				            if (gradeResponse != null) {
				            	Grade g_grade = BeanConverter.toGrade(gradeResponse, s.getId());
				            	g_grade.setSequence(++gradeSeq);
				            	grades.add(g_grade);
				            }
				        }
				    }
				    ClassGroupResponse cgr = sr.getClassGroup();
			        if (cgr != null) {
			        	ClassGroupBase cgb = BeanConverter.toClassGroup(cgr);
			        	cgb.setSequence(++classGroupSeq);
			        	classGroups.add(cgb);
			        }
			        TeacherClassResponse2 tcr = sr.getTeacherClass();
			        if (tcr != null) {
			        	TeacherClassBase tcb = BeanConverter.toTeacherClass(tcr);
			        	tcb.setSequence(++teacherClassSeq);
			        	teacherClasses.add(tcb);
			        	
				        GradeResponse gradeResponse = tcr.getGrade();
				        if (gradeResponse != null) {
				            Grade g_grade = BeanConverter.toGrade(gradeResponse, s.getId());
				            g_grade.setSequence(++gradeSeq);
				        	grades.add(g_grade);
				        }
				    }
	        	}
	        }
	        
	        Context ctx = Utils.appContext;
	        List<CourseBookLessonBase> deleteCourseBookLesson = new ArrayList<CourseBookLessonBase>();
	        CourseBookLessonDao cbldao = new CourseBookLessonDao(ctx);	        
	        // Stored lesson rows are looked up by the id parameter. A stored lesson missing from
	        // this response stays valid if it was downloaded before and is queued for deletion if
	        // it was not. Example: stored L1 (downloaded) and L2 (not), session deck L3: valid
	        // becomes L3 and L1, and L2 is deleted.
	        List<CourseBookLessonBase> courseBookLessonBases = cbldao.findLessons(id);
	        	        
	        for(CourseBookLessonBase b : courseBookLessonBases) {
	        	if(!validLessonIds.contains(b.getLessonId())) {
	        		if(b.isDownloaded()) {
	        			validLessonIds.add(b.getLessonId());
	        		}
	        		else {
	        			deleteCourseBookLesson.add(b);//数据库无用，移除
	        		}	        			
	        	}
	        }
	        
	        // These deletes run straight away, before prepareImport and before any other write of
	        // this import.
	        for(CourseBookLessonBase b : deleteCourseBookLesson) {
	        	cbldao.delete(b.getCourseBookId(),b.getLessonId());
	        }
	        
	        List<String> processedLessons = new ArrayList<String>();
	        // Every listed lesson that is not yet valid gets a placeholder deck and an
	        // undownloaded lesson row, once per id. Continuing the example, listed lessons L1 to
	        // L4 add placeholders for L2 and L4, so L2 returns as undownloaded.
	        List<CourseBookLessonResponse> clrs =  cbr.getLessons();
	        if(clrs != null) {
	        	for(CourseBookLessonResponse clr: clrs) {
	        		if(!validLessonIds.contains(clr.getId())) {
	        			if (!processedLessons.contains(clr.getId())) {
	        				processedLessons.add(clr.getId());
	        				DeckBase deck = BeanConverter.toLessonDeck(clr, s.getId());
	        				deck.setSequence(++deckSeq);
	        				decks.add(deck);
	        				CourseBookLessonBase lesson = BeanConverter.toCourseBookLesson(cbr.getId(), clr.getId());
	        				lesson.setDownloaded(false);
	        				lesson.setSequence(++courseBookLessonSeq);
	        				courseBookLessons.add(lesson);
	        			}
	        		}
	        	}
	        }
	       
	        DownloadProgressDetailBase detail = tracker.createDetail(StepEnum.ConvertingData.value, "", "200");
            tracker.updateStep(progress, StepEnum.ConvertingData.value, true, detail);

            checkAborted();
            
            this.setStatus(downloadKey, "Downloading");
			// The write phase uses the same tables, stores and order as importSession, then
			// appends course books, tags, course-book tags, lessons and course-book teachers.
			tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, null);
            
			//start update database
			List<String> processedIds = new ArrayList<String>();
            DatabaseHelper.getInstance(ctx).prepareImport();
			
            //Culture
            CultureRepository cultureDao = new CultureRepository(ctx);
            boolean cultureSaved = cultureDao.saveCultureGroups(r.getCulture(), s.getId());
            DownloadProgressDetailBase cultureDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Culture:" + s.getId(), cultureSaved ? "200" : "-200");
            tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cultureDetail);
            
            checkAborted();
            
          //Profile
            ProfileStore profileService = new ProfileStore(ctx);
            processedIds.clear();
            for(Profile profile : profiles) {
            	if(!processedIds.contains(profile.getId())) {
            		boolean saved = profileService.save(profile);
                	processedIds.add(profile.getId());
                    DownloadProgressDetailBase profileDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Profile:" + profile.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, profileDetail);
            	}
            }
            
          //Role
            checkAborted();
            RoleStore roleService = new RoleStore(ctx);
            processedIds.clear();
            for(Role role: roles) {
            	if(!processedIds.contains(role.getId())) {
					boolean saved = roleService.save(role);
                	processedIds.add(role.getId());
                    DownloadProgressDetailBase roleDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Role:" + role.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, roleDetail);
            	}
            }
            
            checkAborted();
            SchoolDao schoolService = new SchoolDao(ctx);
            processedIds.clear();
            for(School school : this.schools) {
            	if(!processedIds.contains(school.getId())) {
					boolean saved = schoolService.saveSchool(school);
                	processedIds.add(school.getId());
                	DownloadProgressDetailBase schoolDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "School:" + school.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, schoolDetail);
            	}
            }
            
            checkAborted();
            // SessionTeacherStore again takes every user row, the optional teacher user and all
            // student users.
            SessionTeacherStore userService = new SessionTeacherStore(ctx);
            processedIds.clear();
            for(UsersBase user : users) {
            	if(!processedIds.contains(user.getId())) {
            		boolean saved = userService.save(user);
                	processedIds.add(user.getId());
                	DownloadProgressDetailBase userDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "User:" + user.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, userDetail);
            	}
            }
            
            checkAborted();
            TeacherStore teacherService = new TeacherStore(ctx);
            processedIds.clear();
            for(TeacherBase teacher : teachers) {
            	if(!processedIds.contains(teacher.getId())) {
            		boolean saved = teacherService.save(teacher);
                	processedIds.add(teacher.getId());
                	DownloadProgressDetailBase teacherDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Teacher:" + teacher.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, teacherDetail);
            	}
            }
            
            checkAborted();
            SessionResultStore studentService = new SessionResultStore(ctx);
            processedIds.clear();
            for(StudentBase student : students) {
            	if(!processedIds.contains(student.getId())) {
            		boolean saved = studentService.save(student);
                	processedIds.add(student.getId());
                	DownloadProgressDetailBase studentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Student:" + student.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, studentDetail);
            	}
            }
            
            // This user-role loop and the question-topic loop below have no abort check in front
            // of them, so an abort during them is noticed at the following table.
            SessionStatusStore userRoleService = new SessionStatusStore(ctx);
            processedIds.clear();
            for(UserRoleBase userRole : userRoles) {
            	if(!processedIds.contains(userRole.getRoleId() + userRole.getUserId())) {
            		boolean saved = userRoleService.save(userRole);
                	processedIds.add(userRole.getRoleId() + userRole.getUserId());
                	DownloadProgressDetailBase userRoleDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "UserRole:" + userRole.getRoleId() + "_" + userRole.getUserId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, userRoleDetail);
            	}
            }
            
            checkAborted();
            GradeStore gradeService = new GradeStore(ctx);
            processedIds.clear();
            for(Grade grade : grades) {
            	if(!processedIds.contains(grade.getId())) {
            		boolean saved = gradeService.save(grade);
                	processedIds.add(grade.getId());
                	DownloadProgressDetailBase gradeDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Grade:" + grade.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, gradeDetail);
            	}
            }
            
            checkAborted();
            TopicStore topicService = new TopicStore(ctx);
            processedIds.clear();
            for(Topic topic : topics) {
            	if(!processedIds.contains(topic.getId())) {
            		boolean saved = topicService.save(topic);
                	processedIds.add(topic.getId());
                	DownloadProgressDetailBase topicDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Topic:" + topic.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, topicDetail);
            	}
            }
            
            checkAborted();
            SubjectStore subjectService = new SubjectStore(ctx);
            processedIds.clear();
            for(Subject subject : this.subjects) {
            	if(!processedIds.contains(subject.getId())) {
            		boolean saved = subjectService.save(subject);
                	processedIds.add(subject.getId());
                	DownloadProgressDetailBase subjectDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Subject:" + subject.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, subjectDetail);
            	}
            }
            
            checkAborted();
            TeacherClassStore teacherClassService = new TeacherClassStore(ctx);
            processedIds.clear();
            for(TeacherClassBase teacherClass : this.teacherClasses) {
            	if(!processedIds.contains(teacherClass.getId())) {
            		boolean saved = teacherClassService.save(teacherClass);
                	processedIds.add(teacherClass.getId());
                	DownloadProgressDetailBase teacherClassDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "TeacherClass:" + teacherClass.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, teacherClassDetail);
            	}
            }
            
            checkAborted();
            GroupStore groupService = new GroupStore(ctx);
            processedIds.clear();
            for(GroupBase group : this.groups) {
            	if(!processedIds.contains(group.getId())) {
            		boolean saved = groupService.save(group);
                	processedIds.add(group.getId());
                	DownloadProgressDetailBase groupDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Group:" + group.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, groupDetail);
            	}
            }
            
            checkAborted();
            ClassGroupStore ClassGroupService = new ClassGroupStore(ctx);
            processedIds.clear();
            for(ClassGroupBase classGroup : this.classGroups) {
            	if(!processedIds.contains(classGroup.getId())) {
            		boolean saved = ClassGroupService.save(classGroup);
                	processedIds.add(classGroup.getId());
                	DownloadProgressDetailBase classGroupDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "ClassGroup:" + classGroup.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, classGroupDetail);
            	}
            }
            
            checkAborted();
            SessionContentStore questionService = new SessionContentStore(ctx);
            processedIds.clear();
            for(QuestionBase question : questions) {
            	if(!processedIds.contains(question.getId())) {
            		boolean saved = questionService.save(question);
                	processedIds.add(question.getId());
                	DownloadProgressDetailBase questionDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Question:" + question.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, questionDetail);
            	}
            }
            
            checkAborted();
            SessionLinkStore questionGradeService = new SessionLinkStore(ctx);
            processedIds.clear();
            for(QuestionGradeBase qG : this.questionGrades) {
            	if(!processedIds.contains(qG.getQuestionId() + qG.getGradeId())) {
            		boolean saved = questionGradeService.save(qG);
                	processedIds.add(qG.getQuestionId() + qG.getGradeId());
                	DownloadProgressDetailBase qGDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "QuestionGrade:" + qG.getQuestionId() + "_" + qG.getGradeId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, qGDetail);
            	}
            }
            
            SessionAnswerStore questionTopicService = new SessionAnswerStore(ctx);
            processedIds.clear();
            for(QuestionTopicBase qT : this.questionTopics) {
            	if(!processedIds.contains(qT.getQuestionId() + qT.getTopicId())) {
            		boolean saved = questionTopicService.save(qT);
                	processedIds.add(qT.getQuestionId() + qT.getTopicId());
                	DownloadProgressDetailBase qTDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "QuestionTopic:" + qT.getQuestionId() + "_" + qT.getTopicId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, qTDetail);
            	}
            }
            
            checkAborted();
            DeckStore deckService = new DeckStore(ctx);
            processedIds.clear();
            // Session decks and placeholder lesson decks are saved together; a placeholder is
            // never made for an id that already has a session deck.
            for(DeckBase deck : this.decks) {
            	if(!processedIds.contains(deck.getId())) {
            		boolean saved = deckService.save(deck);
                	processedIds.add(deck.getId());
                	DownloadProgressDetailBase deckDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Deck:" + deck.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, deckDetail);
            	}
            }
            
            checkAborted();
            SessionStudentStore deckContentService = new SessionStudentStore(ctx);
            processedIds.clear();
            for(DeckContentBase deckContent : this.deckContents) {
            	if(!processedIds.contains(deckContent.getDeckId() + deckContent.getContentId())) {
            		boolean saved = deckContentService.save(deckContent);
                	processedIds.add(deckContent.getDeckId() + deckContent.getContentId());
                	DownloadProgressDetailBase deckContentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "DeckContent:" + deckContent.getDeckId() + "_" + deckContent.getContentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, deckContentDetail);
            	}
            }
            
            checkAborted();
            SessionService sessionService = new SessionService(ctx);
            processedIds.clear();
            for(SessionBase session : this.sessions) {
            	if(!processedIds.contains(session.getId())) {
            		// Source type follows isLocal, SD card for local imports and web otherwise;
            		// the course book below is marked the same way.
            		session.setSourceType((isLocal ? ResponseBase.SourceType.SDCard : ResponseBase.SourceType.Web).value);
            		boolean saved = sessionService.saveSession(session);
                	processedIds.add(session.getId());
                	DownloadProgressDetailBase sessionDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Session:" + session.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, sessionDetail);
            	}              	
            } 
			
            checkAborted();
            SessionAssignmentStore sessionStudentService = new SessionAssignmentStore(ctx);
            processedIds.clear();
            for(SessionStudentBase ss : this.sessionStudents) {
            	if(!processedIds.contains(ss.getSessionId() + ss.getStudentId())) {
            		boolean saved = sessionStudentService.save(ss);
                	processedIds.add(ss.getSessionId() + ss.getStudentId());
                	DownloadProgressDetailBase ssDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "SessionStudent:" + ss.getSessionId() + "_" + ss.getStudentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, ssDetail);
            	}
            }
            
            checkAborted();
            SessionMemberStore sessionContentService = new SessionMemberStore(ctx);
            processedIds.clear();
            for(SessionContentBase sContent : this.sessionContents) {
            	if(!processedIds.contains(sContent.getSessionId() + sContent.getContentId())) {
            		boolean saved = sessionContentService.save(sContent);
                	processedIds.add(sContent.getSessionId() + sContent.getContentId());
                	DownloadProgressDetailBase sContentDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "SessionContent:" + sContent.getSessionId() + "_" + sContent.getContentId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, sContentDetail);
            	}
            }
            
            checkAborted();
            CourseBookStore courseBookService = new CourseBookStore(ctx);
            processedIds.clear();
            for(CourseBookBase cb : this.courseBooks) {
            	if(!processedIds.contains(cb.getId())) {
            		cb.setSourceType((isLocal ? ResponseBase.SourceType.SDCard : ResponseBase.SourceType.Web).value);
            		boolean saved = courseBookService.save(cb);
                	processedIds.add(cb.getId());
                	DownloadProgressDetailBase cbDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "CourseBook:" + cb.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cbDetail);
            	}
            }
            
            checkAborted();
            TagStore tagService = new TagStore(ctx);
            processedIds.clear();
            // Tags come from the flattened list and are saved once per id, even when a tag
            // appeared under several roots.
            for(TagBase tag : this.tags) {
            	if(!processedIds.contains(tag.getId())) {
            		boolean saved = tagService.save(tag);
                	processedIds.add(tag.getId());
                	DownloadProgressDetailBase tagDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "Tag:" + tag.getId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, tagDetail);
            	}
            }
            
            checkAborted();
            CourseBookTagStore courseBookTagService = new CourseBookTagStore(ctx);
            processedIds.clear();
            // Course-book tag links are keyed by course book id joined with tag id.
            for(CourseBookTagBase cbTag : this.courseBookTags) {
            	if(!processedIds.contains(cbTag.getCourseBookId() + cbTag.getTagId())) {
            		boolean saved = courseBookTagService.save(cbTag);
                	processedIds.add(cbTag.getCourseBookId() + cbTag.getTagId());
                	DownloadProgressDetailBase cbTagDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "CourseBookTag:" + cbTag.getCourseBookId() + "_" + cbTag.getTagId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cbTagDetail);
            	}
            }
            
            checkAborted();
            
            // Lesson rows are saved with the same dao used for the earlier deletes, keyed by
            // course book id joined with lesson id, so session lessons and placeholders for the
            // same course book never clash.
            processedIds.clear();
            for(CourseBookLessonBase cb : this.courseBookLessons) {
            	if(!processedIds.contains(cb.getCourseBookId() + cb.getLessonId())) {
            		boolean saved = cbldao.save(cb);
                	processedIds.add(cb.getCourseBookId() + cb.getLessonId());
                	DownloadProgressDetailBase cbDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "CourseBookLesson:" + cb.getCourseBookId() + "_" + cb.getLessonId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cbDetail);
            	}
            }
            
            checkAborted();
            CourseBookTeacherStore courseBookTeacherService = new CourseBookTeacherStore(ctx);
            processedIds.clear();
            // The course-book teacher link exists only when teacher info was found or generated.
            for(CourseBookTeacherBase cbTeacher : this.courseBookTeachers) {
            	if(!processedIds.contains(cbTeacher.getCourseBookId() + cbTeacher.getTeacherId())) {
            		boolean saved = courseBookTeacherService.save(cbTeacher);
                	processedIds.add(cbTeacher.getCourseBookId() + cbTeacher.getTeacherId());
                	DownloadProgressDetailBase cbTeacherDetail = tracker.createDetail(StepEnum.WritingDatabase.value, "CourseBookTeacher:" + cbTeacher.getCourseBookId() + "_" + cbTeacher.getTeacherId(), saved ? "200" : "-200");
                    tracker.updateStep(progress, StepEnum.WritingDatabase.value, false, cbTeacherDetail);
            	}
            }
            
            tracker.updateStep(progress, StepEnum.WritingDatabase.value, true, null);

			checkAborted();

			this.setStatus(downloadKey, "Downloading Files");
			
			// Local imports unpack files from archives instead of downloading them.
			this.downloadEntries(r.getFiles(), isLocal);
			
			this.setStatus(downloadKey, "Completed");
            tracker.markComplete(progress);
		} catch (Exception ex) {
			// Any exception, an abort included, deletes the partly written file, unregisters the
			// key and returns false; rows and lesson deletions already done remain.
			cleanupAfterFailure();
			clearStatus(downloadKey);
			removeInstance(downloadKey);
            tracker.updateMessage(progress, ex.getMessage());
			running = false;
			return false;
		}

		// As in importSession, the status is removed right after "Completed", and running is
		// cleared last so a waiting abort returns.
		clearStatus(downloadKey);
		removeInstance(downloadKey);
		running = false;
        Log.d("androidBox_download", "end:" + new Date().toString());
		return true;
	}

	private void downloadEntries(HashMap<String, String> fileEntries,
			boolean fromLocal) throws Exception {
		// Web path: every map key is a file URL or a server-relative path, and its value is the
		// relative path the file is stored under.
		if (!fromLocal) {
			// The total is fixed at the number of keys before any file is tried.
			totalFiles = fileEntries.keySet().size();
            tracker.updateFileCounts(progress, false, totalFiles, 0, 0, 0, null);
			int index = 0;
			this.setStatus(downloadKey, "Files(0/"
					+ totalFiles + ")");
			for (String fileName : fileEntries.keySet()) {
                String fName = fileName;

				// Keys not starting with http get a leading slash if needed and the server URL in
				// front, so "files/a.png" becomes the server URL plus "/files/a.png".
				if (!fName.startsWith("http")) {
					if (!fName.startsWith("/")) {
						fName = "/" + fName;
					}
					fName = Utils.getServerUrl() + fName;
				}
				String relativePath = fileEntries.get(fileName);
				checkAborted();
				// prepareFile returns a path only when the file must be fetched; an empty result
				// means it already counted the file as rejected, present or not found.
				String file = prepareFile(fName, relativePath);
				
				if (!TextUtils.isEmpty(file)) {
					downloadFile(fName, relativePath, 1, file);
				}
				// The status counter moves on for every key, whatever its outcome, e.g.
				// Files(5/12) after the fifth of twelve keys.
				index++;
				this.setStatus(downloadKey, "Files("+ index + "/" + totalFiles + ")");
			}
			// could be run with not all files complete
			if (doneFiles != totalFiles) {
				// Every outcome with a nonzero status bumps doneFiles once, so a shortfall means
				// some file ended uncounted, such as a failure with status 0 or a file skipped by
				// downloadFile after an abort.
				throw new Exception("Download file failed");
			}
		} else {
			// Local path: keys name archive entries, which are unpacked instead of fetched.
			downloadArchives(fileEntries);
		}
	}

	private void downloadArchives(final HashMap<String, String> fileEntries)
			throws Exception {
		this.totalFiles = fileEntries.keySet().size();
        tracker.updateFileCounts(progress, false, totalFiles, 0, 0, 0, null);
		this.setStatus(downloadKey, "Files(0/" + totalFiles + ")");
		HashMap<String, List<ZipFileEntry>> proccessedFiles = new HashMap<String, List<ZipFileEntry>>();
        int index = 0;
		for (String fileName : fileEntries.keySet()) {
			// Only the part of the key before the first | is used as the archive path, e.g.
			// "pack.zip|img/a.png" gives "pack.zip".
			String[] fileValues = fileName.split("\\|");
			String path = fileValues[0];
			String relativePath = fileEntries.get(fileName);
			checkAborted();
			// prepareFile gets the archive path in place of a URL, so its localhost and dot checks
			// apply to that path.
			String file = prepareFile(path, relativePath);
			if (!TextUtils.isEmpty(file)) {
				List<ZipFileEntry> list;
				// Entries are grouped per archive so each archive is handled once with all of its
				// wanted files.
				if (proccessedFiles.containsKey(path)) {
					list = proccessedFiles.get(path);
				} else {
					list = new ArrayList<ZipFileEntry>();
					proccessedFiles.put(path, list);
				}
				list.add(new ZipFileEntry(relativePath, "", file));
			} else {
				// index counts only entries prepareFile already settled; it is passed on so the
				// status numbering continues through extraction.
				index++;
				this.setStatus(downloadKey, "Files(" + index
						+ "/" + totalFiles + ")");
			}
		}
		// With nothing to extract the totals check still runs, and passes when prepareFile counted
		// every entry.
		if (proccessedFiles.keySet().size() > 0)
			extractArchives(proccessedFiles, index);
		// could be run with not all files complete
		if (doneFiles != totalFiles) {
			throw new Exception("Download file failed");
		}
	}

	private void extractArchives(
			final HashMap<String, List<ZipFileEntry>> fileToUnzip, int index) {
		// An abort skips extraction, leaving the entries uncounted, so the caller's totals check
		// then throws.
		if (aborted)
			return;
		SdCardManager manager = new SdCardManager(Utils.appContext);
		// Each entry's outcome is read from its status after this call returns.
		manager.unzipByFolder(fileToUnzip);
		manager.release();

		for (String archive : fileToUnzip.keySet()) {
			for (ZipFileEntry zFileEntry : fileToUnzip.get(archive)) {
                String uri = zFileEntry.getRelativePath();
				currentFile = zFileEntry.getFilePath();
				final boolean[] succcess = new boolean[] { false };
                UnZipStatus status = zFileEntry.getStatus();
                // Success counts as done with 200; NotFound counts as done and not found with 404;
                // any other status counts as done and as an error with 400.
                if (status == UnZipStatus.Success){
                    currentFile = "";
                    doneFiles++;
                    // 设置文件结束状态和详细日志
                    DownloadProgressDetailBase detail = tracker.createDownloadDetail(uri, archive, "",  String.valueOf(200));
                    // 更新进度文件个数和detail
                    tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
                    succcess[0] = true;
                } else {
                    //响应结果转换
                    int code;
                    if (status == UnZipStatus.NotFound)
                        code = 404;
                    else
                        code = 400;
                    doneFiles++;
                    if (code == 404)
                        notFoundFiles++;
                    else
                        errorFiles++;
                    // 设置文件结束状态和详细日志
                    DownloadProgressDetailBase detail = tracker.createDownloadDetail(uri, archive, "",  String.valueOf(code));
                    // 更新进度文件个数和detail
                    tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
                }


				// A failed entry's target file is deleted, while currentFile keeps its path until
				// the next entry overwrites it.
				if (!succcess[0])
					deleteCurrentFile(false);
				index++;
				this.setStatus(downloadKey, "Files(" + index
						+ "/" + totalFiles + ")");
			}

		}

	}

	private void downloadFile(final String url, final String relativePath,
			final int attempts, final String file) {
		// An abort returns before counting the file, which makes the totals check in
		// downloadEntries fail.
		if (aborted)
			return;
		currentFile = file;
		final boolean[] success = new boolean[] { false };
		// Auth headers are dropped and the token travels as the signature query parameter, joined
		// with & when the URL already has a query: "a.png" gets "?signature=" and "a.png?v=1" gets
		// "&signature=".
		syncHttpClient.removeAllHeaders();
		String separator = url.contains("?") ? "&" : "?";
		String param = separator + "signature=" + token;
		// Circular redirects are allowed on the underlying HttpClient before the request is sent.
		syncHttpClient
				.getHttpClient()
				.getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		syncHttpClient.get(Utils.appContext, url + param, new FileDownloadResponseHandler(
				new File(file)) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, File errorResponse) {
				// Whatever partial body reached the target file is removed before retrying or
				// giving up.
				try {
					if (errorResponse.exists()) {
						errorResponse.delete();
					}
				} catch (Exception e) {
				}
				// A retry calls this method again from inside the failure callback with the same
				// target, so with maxRetries 3 the URL is tried at most three times: attempts 1
				// and 2 retry, attempt 3 falls through to counting. No retry happens after an
				// abort.
				if (aborted == false) {
					if (attempts < maxRetries) {
						downloadFile(url, relativePath, attempts + 1, file.getPath());
						return;
					}
				}

				// Only a nonzero status is counted, 404 as not found and anything else as an
				// error; a zero status leaves the counters alone, which later trips the totals
				// check.
				if (statusCode != 0) {
					doneFiles++;
					if (statusCode == 404)
						notFoundFiles++;
					else
						errorFiles++;
					String message = "";
					try {
						// Reading the message is guarded, so an absent error leaves the message
						// empty instead of failing the callback.
						message = error.getMessage();
					} catch (Exception e) {
					}
					DownloadProgressDetailBase detail = tracker.createDownloadDetail(relativePath, url, message,  String.valueOf(statusCode));
					 // 更新进度文件个数和detail
	                tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					File responseBody) {
				Log.d("eqlservice", url);
				// currentFile is cleared first so the finished file is not deleted below or by a
				// later cleanup.
				currentFile = "";
				doneFiles++;
				DownloadProgressDetailBase detail = tracker.createDownloadDetail(relativePath, url, "",  String.valueOf(statusCode));
				 // 更新进度文件个数和detail
                tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
				success[0] = true;
			}
		});

		// Any outcome other than success deletes whatever currentFile names without clearing it;
		// after a retry that succeeded currentFile is already empty, so nothing is deleted.
		if (!success[0]) {
			deleteCurrentFile(false);
		}
	}

	public void checkAborted() throws Exception {
		// Every import step calls this; the exception reaches the catch block of the surrounding
		// method, which cleans up and returns false.
		if (aborted) {
			throw new Exception("Download is Aborted");
		}
	}

	private String prepareFile(String urlString, String relativePath) {
		// Builds the local path under the download root from the relative path and decides whether
		// the file still needs fetching; every outcome other than a fetch is counted here.
		String dir = Utils.getDownloadRoot();
		String[] paths = relativePath.split("/");
		for (String path : paths) {
			// Any .. segment rejects the file as a 400 error before any directory is created.
			if (path.equals("..")) {
				doneFiles++;
				errorFiles++;
				DownloadProgressDetailBase invalidDetail = tracker.createDownloadDetail(relativePath, urlString, "Invalid file path",  String.valueOf(400));
				tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, invalidDetail);
				return "";
			}
		}
		for (String path : paths) {
			// Empty segments from leading, trailing or doubled slashes are skipped. Segments
			// without a dot are treated as directories and created; a segment with a dot is taken
			// as the file name. Example: "media/img/a.png" creates root/media and root/media/img
			// and gives root/media/img/a.png.
			if (!path.equals("")) {
				dir += "/" + path;
				if (path.indexOf(".") < 0) {
					File d = new File(dir);
					if (!d.exists()) {
						d.mkdirs();
					}
				}
			}
		}
		File file = Utils.normalizeFile(new File(dir), false);
        DownloadProgressDetailBase detail;
		if (file.getPath().lastIndexOf(".") >= 0
				&& !urlString.startsWith("http://localhost")) {
            String resultPath = file.getPath();
			if (!file.exists()) {
				// A missing file is returned for download; an existing empty file is deleted first
				// and then returned for download.
				return resultPath;
			} else if (file.length() == 0) {				
				file.delete();
				return resultPath;
			} else {
				// An existing non-empty file counts as done with -100, is not fetched again and
				// counts as neither an error nor not found.
				doneFiles++;
                // 设置文件结束状态和详细日志
                detail = tracker.createDownloadDetail(relativePath, urlString, "File already exists",  "-100");
                // 更新进度文件个数和detail
                tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
			}
		} else {

            // 更新进度文件个数和detail
            doneFiles++;
            notFoundFiles++;
            detail = tracker.createDownloadDetail(relativePath, urlString, "",  String.valueOf(404));
            tracker.updateFileCounts(progress, true, totalFiles, doneFiles, errorFiles, notFoundFiles, detail);
		}
		return "";
	}

	private void cleanupAfterFailure() {
		// Deletes the partly written file and clears currentFile so the same path is not deleted
		// twice.
		deleteCurrentFile(true);

	}

	private void deleteCurrentFile(boolean resetFile) {
		try {
			// Exceptions are swallowed, so a file that cannot be deleted stays without any report;
			// resetFile decides whether currentFile is cleared afterwards.
			if (currentFile != null && !"".equals(currentFile)) {
				File f = new File(currentFile);
				if (f.exists()) {
					f.delete();
				}
			}
			if (resetFile)
				currentFile = "";
		} catch (Exception e) {
		}

	}

}
