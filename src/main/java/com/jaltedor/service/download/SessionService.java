/*
 * Reads, reports on and removes locally stored class sessions through two ORMLite DAOs, one for
 * Session and one for SessionBase, which the constructor creates and every method shares. Most
 * lookups lowercase ids and codes before querying. Many reads then drop sessions whose start and
 * end dates Utils.isWithinDateRange rejects. The report methods walk a session's contents and
 * their child questions, build one item per supported question type, sort the items by an encoded
 * sequence, and match them against the latest answers from Question.getAnswerLatestList. Removal
 * runs in a fixed order: content and recording files first, then the rows in several stores, then
 * the download tracker entry, and the session row last.
 */
package com.jaltedor.service.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.database.bean.AnswerBase;
import com.vallevel.standard.service.database.bean.Deck;
import com.vallevel.standard.service.database.bean.DeckContent;
import com.vallevel.standard.service.database.bean.DownloadProgressBase;
import com.vallevel.standard.service.database.bean.Question;
import com.vallevel.standard.service.database.bean.Session;
import com.vallevel.standard.service.database.bean.SessionBase;
import com.vallevel.standard.service.database.bean.SessionContent;
import com.vallevel.standard.service.database.bean.SessionRecordingBase;
import com.vallevel.standard.service.database.bean.SessionStudent;
import com.vallevel.standard.service.database.bean.SessionStudentBase;
import com.vallevel.standard.service.database.bean.SessionStudentHistoryBase;
import com.vallevel.standard.service.database.bean.Student;
import com.vallevel.standard.service.database.contract.AnswerResponse;
import com.vallevel.standard.service.database.contract.ChoiceOptionReport;
import com.vallevel.standard.service.database.contract.ContentAnswerItem;
import com.vallevel.standard.service.database.contract.ContentDetail;
import com.vallevel.standard.service.database.contract.ContentStatus;
import com.vallevel.standard.service.database.contract.DetailItem;
import com.vallevel.standard.service.database.contract.OptionReport;
import com.vallevel.standard.service.database.contract.OptionResultItem;
import com.vallevel.standard.service.database.contract.QuestionOption;
import com.vallevel.standard.service.database.contract.QuestionReport;
import com.vallevel.standard.service.database.contract.QuestionResultItem;
import com.vallevel.standard.service.database.contract.RecordingItem;
import com.vallevel.standard.service.database.contract.ResponseMapper;
import com.vallevel.standard.service.database.contract.SessionResponse;
import com.vallevel.standard.service.database.contract.SessionResponse.SessionGroupType;
import com.vallevel.standard.service.database.contract.SessionResponse.SessionStatus;
import com.vallevel.standard.service.database.contract.SessionResponse.SessionType;
import com.vallevel.standard.service.database.contract.SessionResponse.SessionVisibility;
import com.vallevel.standard.service.database.contract.StudentItem;
import com.vallevel.standard.service.database.contract.StudentResult;
import com.vallevel.standard.service.database.contract.UserInfo;
import com.vallevel.standard.service.database.enums.EnumType.EnumQuestionType;
import com.vallevel.standard.service.database.enums.EnumType.EnumSessionRecordType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Apart from the two DAOs, the helper and the context, the class keeps no state; each method
 * creates the helper stores it needs on the spot.
 */
public class SessionService {
	/**
	 * Used where a method needs the Session bean's own navigation, such as contents, students,
	 * deck or history.
	 */
	private Dao<Session, Integer> sessionDao;
	/**
	 * Used for plain id lists, counts, deletes, inserts and status updates.
	 */
	private Dao<SessionBase, Integer> sessionBaseDao;
	private DatabaseHelper dbHelper;
	private Context context;
	
	public SessionService(Context context)
	{
		this.context = context;
		// A SQLException here is only printed and the constructor still returns, so any DAO it did
		// not get stays null.
		try {
			dbHelper = DatabaseHelper.getHelper(context);
			sessionDao = dbHelper.getDao(Session.class);
			sessionBaseDao = dbHelper.getDao(SessionBase.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the ids of all rows whose Status equals SessionStatus.Completed.value. A failed
	 * query yields an empty list, not null.
	 */
	public List<String> getCompletedSessionIds()
	{
		List<String> sessionIds = new ArrayList<String>();
		List<SessionBase> sessions = null;
		try {
			sessions = sessionBaseDao.queryBuilder().where().eq("Status", SessionStatus.Completed.value).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(sessions != null)
		{
			for(SessionBase s : sessions)
			{
				sessionIds.add(s.getId());
			}
		}
		return sessionIds;
	}
	
	/**
	 * Returns the first session whose Id equals the lowercased argument, so stored ids are
	 * expected in lower case. A null sessionId throws NullPointerException, which the SQLException
	 * handler does not catch. Returns null when nothing matches or the query fails. No date check
	 * is applied here; callers add it themselves.
	 */
	public Session getSessionById(String sessionId)
	{
		Session session = null;
		try {
			session = sessionDao.queryBuilder().where().eq("Id", sessionId.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return session;
	}
	
	/**
	 * Same lookup as getSessionById. It also returns null when Utils.isWithinDateRange rejects the
	 * session's start and end dates; otherwise the session is mapped with
	 * ResponseMapper.toSessionResponse.
	 */
	public SessionResponse getSessionResponseById(String sessionId)
	{
		
		Session session = null;
		try {
			session = sessionDao.queryBuilder().where().eq("Id", sessionId.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(session != null && Utils.isWithinDateRange(session.getStartDate(), session.getEndDate()))
		{
			
			return ResponseMapper.toSessionResponse(session, true, "", false, false);
		}
		return null;
	}
	
	/**
	 * Looks up by the lowercased SessionCode instead of Id, then applies the same date gate and
	 * mapping as getSessionResponseById.
	 */
	public SessionResponse getSessionByCode(String sessionCode)
	{
		Session session = null;
		try {
			session = sessionDao.queryBuilder().where().eq("SessionCode", sessionCode.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(session != null && Utils.isWithinDateRange(session.getStartDate(), session.getEndDate()))
		{
			return ResponseMapper.toSessionResponse(session, true, "", false, false);
		}
		return null;
	}
	
	/**
	 * Never returns null, because a failed query falls back to an empty list. No date check is
	 * applied.
	 */
	public List<SessionBase> getSessionsBySchool(String schoolId)
	{
		List<SessionBase> sessions = null;
		try {
			sessions = sessionBaseDao.queryBuilder().where().eq("SchoolId", schoolId.toLowerCase()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(sessions == null)
		{
			sessions = new ArrayList<SessionBase>();
		}
		return sessions;
	}
	
	/**
	 * The result keeps only sessions that pass the date check and whose DownloadTracker entry
	 * reports CheckDataDownloadSuccess; a session with no tracker entry is left out. Each kept
	 * session is flagged with the file-download result, so it is listed even when not all of its
	 * files are present.
	 */
	public List<Session> getAvailableSessions(String userId, String schoolId)
	{
		//Teachers see the sessions they own, other users only the active sessions assigned to them
		SessionTeacherStore sts = new SessionTeacherStore(Utils.appContext);
		UserInfo user = sts.findUser(userId);
		List<Session> sessions = null;
		if(user != null)
		{
			boolean isTeacher = false;
			// A user who is not found, or who has no groups, never reaches either query, so the
			// method returns an empty list.
			if(user != null && user.getGroups()  != null && user.getGroups().length > 0)
			{
				String[] groups = user.getGroups();
				for(String group: groups)
				{
					// Group names are compared ignoring case, so "teacher" and "TEACHER" both
					// count.
					if("Teacher".equalsIgnoreCase(group))
					{
						isTeacher = true;
						break;
					}
				}
				try {
					if(isTeacher)
					{
						// Owned sessions exclude course-book sessions (null CourseBookId) and come
						// back in ascending Sequence order.
						sessions = sessionDao.queryBuilder().orderBy("Sequence", true).where()
								.eq("OwnerId", userId.toLowerCase()).and()
								.isNull("CourseBookId").query();
					}
					else
					{
						SessionAssignmentStore sas = new SessionAssignmentStore(context);
						// For non-teachers the assigned ids come from SessionAssignmentStore. With
						// none assigned, the query is skipped and the list stays empty.
						List<String> sessionIds = sas.getSessionIdsOfStudent(userId);
						if(sessionIds != null && sessionIds.size() > 0)
						{
							// Only Active sessions among the assigned ids, newest DateAdded first.
							// Unlike the teacher branch and getActiveSessionsForUser, this query
							// does not exclude course-book sessions.
							sessions = sessionDao.queryBuilder().orderBy("DateAdded", false).where()
									.eq("Status", SessionStatus.Active.value).and()
									.in("Id", sessionIds).query();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		if(sessions == null)
		{
			sessions = new ArrayList<Session>();
		}

		List<Session> successSessions = new ArrayList<Session>();
		DownloadTracker dt = new DownloadTracker(context);
		for(Session s : sessions)
		{
			if(Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
			{
				DownloadProgressBase dp = dt.findByDataId(s.getId());
				// Both flags default to false, so a missing tracker entry counts as not
				// downloaded.
				boolean success = false, allDataDownload = false;
				if(dp != null)
				{
					success = dp.CheckDataDownloadSuccess();
					allDataDownload = dp.CheckDataFileDownloadSuccess();
				}
				if(success)
				{
					s.setDownloadFileSuccess(allDataDownload);
					successSessions.add(s);
				}
			}
		}
		return successSessions;
	}
	
	/**
	 * Returns null, not an empty list, when the student has no assigned sessions or the query
	 * throws. Otherwise the list may still be empty after filtering. The date and download
	 * filtering matches getAvailableSessions, and the query also excludes course-book sessions.
	 */
	public List<SessionResponse> getActiveSessionsForUser(String userId)
	{
		List<Session> sessions = null;
		try {
			SessionAssignmentStore sas = new SessionAssignmentStore(context);
			List<String> sessionIds = sas.getSessionIdsOfStudent(userId);
			if(sessionIds != null && sessionIds.size() > 0)
			{
				sessions = sessionDao.queryBuilder().orderBy("DateAdded", false).where()
						.eq("Status", SessionStatus.Active.value).and()
						.isNull("CourseBookId").and()
						.in("Id", sessionIds).query();
				if(sessions != null)
				{
					List<SessionResponse> successSessions = new ArrayList<SessionResponse>();
					DownloadTracker dt = new DownloadTracker(context);
					for(int i = 0; i < sessions.size(); i++)
					{
						if(Utils.isWithinDateRange(sessions.get(i).getStartDate(), sessions.get(i).getEndDate()))
						{
							DownloadProgressBase dp = dt.findByDataId(sessions.get(i).getId());
							boolean success = false, allDataDownload = false;
							if(dp != null)
							{
								success = dp.CheckDataDownloadSuccess();
								allDataDownload = dp.CheckDataFileDownloadSuccess();
							}
							if(success)
							{
								sessions.get(i).setDownloadFileSuccess(allDataDownload);
								successSessions.add(ResponseMapper.toSessionResponse(sessions.get(i), false, userId, true, true));	
							}
						}
					}
					return successSessions;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds one StudentResult per student from GetStudentsOfUncompleted. It then fills each
	 * result with a copy of every reportable question, annotated with that student's latest
	 * answer. Any exception is printed and the results built so far are returned, so callers get a
	 * possibly partial list, never null.
	 */
	public List<StudentResult> getStudentResults(String sessionId)
	{
		List<StudentResult> responses = new ArrayList<StudentResult>();
		try {
			List<QuestionResultItem> questionItems = new ArrayList<QuestionResultItem>();
			Session s = getSessionById(sessionId);
			if(s != null && Utils.isWithinDateRange(s.getStartDate(), s.getEndDate())) {
				// Students are added only when the session exists and passes the date check.
				// Without students, the per-question loop below has no one to fill.
				List<Student> students = s.GetStudentsOfUncompleted();
				if(students != null) {
					for(Student student: students) {
						StudentResult response = new StudentResult();
						response.setStudent(ResponseMapper.toStudentItem(student));
						response.setQuestionItems(new ArrayList<QuestionResultItem>());
						//add the student of uncompleted
						responses.add(response);
					}
				}
			}
			Collection<SessionContent> sessionContents = s.getSessionContents();
			if(sessionContents != null)
			{
				for(SessionContent sc : sessionContents)
				{
					Question questionObj = sc.getContentObj();
					if(questionObj != null)
					{
						Collection<Question> childQuestions = questionObj.getChildQuestions();
						// Parent and child questions go into one flat list. buildQuestionItem
						// returns null for unsupported types, which are skipped, but the children
						// of such a question are still examined.
						QuestionResultItem qQuestionItem = buildQuestionItem(questionObj);
						if(qQuestionItem != null)
						{
							questionItems.add(qQuestionItem);
						}
						if(childQuestions != null && childQuestions.size() > 0)
						{
							for(Question childQuestionObj : childQuestions)
							{
								QuestionResultItem aQuestionObj = buildQuestionItem(childQuestionObj);
								if(aQuestionObj != null)
								{
									questionItems.add(aQuestionObj);
								}
							}
						}
					}
				}
			}
			
			// Items are ordered by the encoded sequence, so 3.000001 sorts before 3.000002.
			// Collections.sort is stable, so items that compare equal keep the order in which the
			// contents were walked.
			Collections.sort(questionItems, new Comparator<QuestionResultItem>() {
				public int compare(QuestionResultItem lhs, QuestionResultItem rhs) {
					double o1 = lhs.getSequence() * 100000;
					double o2 = rhs.getSequence() * 100000;
					return Double.compare(o1, o2);
				}
			});
			
			// Fetched once for the whole session (null content id) and narrowed per question by
			// GetAnswers, rather than queried once per question.
			List<AnswerBase> answerList = Question.getAnswerLatestList(sessionId, null);
			for(QuestionResultItem item: questionItems)
			{
				// An item whose id no longer resolves to a session content is skipped, which
				// leaves it out of every student's list.
				Question question = s.GetContent(item.getId());
				if(question == null)
					continue;
				int questionType = question.getQuestionTypeId();
				//choice options for choice questions, right answers for fill blank questions
				List questionOptionItems = null;
				if(questionType == EnumQuestionType.SingleChoice.value ||questionType == EnumQuestionType.MultipleChoice.value)
				{
					// questionOptionItems holds QuestionOption objects for choice types and String
					// answers for fill-blank types, which is why it is a raw List that is cast
					// where it is used.
					questionOptionItems = Utils.getChoiceOptions(question.getBody());
				}
				else if(questionType == EnumQuestionType.FillBlank.value)
				{
					questionOptionItems = Utils.getFillBlankAnswers(question.getBody());
				}
				List<AnswerBase> rightAnswerList = question.GetAnswers(answerList, sessionId);
				if(rightAnswerList == null) {
					rightAnswerList = new ArrayList<AnswerBase>();
				}
				for(StudentResult response: responses) {
					StudentItem studentItem = response.getStudent();
					// Each student gets a fresh clone, so the options and answer fields set below
					// do not carry over between students.
					QuestionResultItem responseItem = item.clone();
					AnswerBase rightAnswer = null;
					// Only the first answer whose student id matches, ignoring case, is used. With
					// no match, rightAnswer stays null and the answer result keeps its cloned
					// value.
					for(AnswerBase a: rightAnswerList) {
						if(studentItem.getId().equalsIgnoreCase(a.getStudentId()))
						{
							rightAnswer = a;
							responseItem.setAnswerResult(Utils.getAnswerResult(EnumQuestionType.valueOf(questionType), a.isCorrect(), responseItem.isNoRightAnswer()));
							break;
						}
					}
					
					if(questionType == EnumQuestionType.SingleChoice.value ||questionType == EnumQuestionType.MultipleChoice.value)
					{
						for(QuestionOption q : (List<QuestionOption>) questionOptionItems)
						{
							OptionResultItem r = new OptionResultItem();
							r.setId(q.getId());
							r.setContent(q.getContent());
							r.setRightAnswer(q.isRightAnswer());
							// Selection is a substring test on the stored answer content: an
							// option counts as selected whenever its id appears anywhere in that
							// string.
							r.setSelected(rightAnswer == null ? false : rightAnswer.getAnswerContent().contains(q.getId()));
							responseItem.getOptions().add(r);
						}
					} 
					else if(questionType == EnumQuestionType.FillBlank.value)
					{
						//count the correctly filled blanks
						responseItem.setFillBlankUrl(rightAnswer == null ? "" : String.format("/content/html/%1$s?sessionId=%2$s&userId=%3$s&source=result", question.getId(), sessionId, studentItem.getId()));
						if(rightAnswer != null){
							// Blanks are separated by a pipe character, and the -1 limit keeps
							// trailing empty entries, so "cat||" splits into three entries.
							// Example: right answers [cat, dog] and the answer "Cat|bird" give
							// correctCount 1, because the comparison ignores case.
							String[] fillBlankAnswerArr = rightAnswer.getAnswerContent().split("\\|", -1);
							int correctCount = 0;
							for (int i = 0; i < questionOptionItems.size(); i++) {
								if (((String) questionOptionItems.get(i)).equalsIgnoreCase(fillBlankAnswerArr[i])) {
									correctCount++;
								}
							}
							responseItem.setCorrectCount(correctCount);
						}
					}
					else if(questionType == EnumQuestionType.OpenEnded.value)
					{
						responseItem.setOpenEndedAnswer(rightAnswer == null ? "" : rightAnswer.getAnswerContent());
					}
					else if(questionType == EnumQuestionType.PaintIn.value || questionType == EnumQuestionType.PaintOut.value)
					{
						// The paint image URL is derived from the answer's id, not the question's.
						responseItem.setPaintImageUrl(rightAnswer == null ? "": Utils.getPaintImageUrl(rightAnswer.getId()));
					}
					response.getQuestionItems().add(responseItem);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		return responses;
	}
	
	/**
	 * Produces one QuestionReport per reportable question with class-wide figures. Choice
	 * questions get per-option pick rates, fill-blank questions get a histogram of correct-blank
	 * counts, and open-ended and paint questions get per-student details. The session must exist.
	 * Any exception is printed and the reports built so far are returned.
	 */
	public List<QuestionReport> getQuestionReports(String sessionId)
	{
		List<QuestionReport> responses = new ArrayList<QuestionReport>();
		try {
			Session s = getSessionById(sessionId);
			if(!Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
				return responses;
			
			// studentCount is the denominator for the choice and overall progress percentages.
			// When it is 0, every such percentage is set to 0 instead of dividing.
			int studentCount = s.GetStudentCount();
			Collection<SessionContent> sessionContents = s.getSessionContents();
			
			if(sessionContents != null)
			{
				for(SessionContent sc : sessionContents)
				{
					Question questionObj = sc.getContentObj();
					if(questionObj != null)
					{
						Collection<Question> childQuestions = questionObj.getChildQuestions();
						// buildQuestionReport also accepts EBook questions that can record. These
						// appear in the list but get none of the type-specific figures and none of
						// the progress set at the end.
						QuestionReport qQuestionItem = buildQuestionReport(questionObj);
						
						if(qQuestionItem != null)
						{
							responses.add(qQuestionItem);
						}
						
						if(childQuestions != null && childQuestions.size() > 0)
						{
							for(Question childQuestionObj : childQuestions)
							{
								QuestionReport aQuestionReport = buildQuestionReport(childQuestionObj);
								if(aQuestionReport != null)
								{
									responses.add(aQuestionReport);
								}
							}
						}
					}
				}
			}
			
			// This uses the same ordering as in getStudentResults, and equal items keep their walk
			// order.
			Collections.sort(responses, new Comparator<QuestionReport>() {
				public int compare(QuestionReport lhs, QuestionReport rhs) {
					double o1 = lhs.getSequence() * 100000;
					double o2 = rhs.getSequence() * 100000;
					return Double.compare(o1, o2);
				}
			});
			
			List<AnswerBase> answerList = Question.getAnswerLatestList(sessionId, null);
			
			for(QuestionReport result: responses)
           	{
				Question question = s.GetContent(result.getId());
				if(question == null)
					continue;
				
				List<AnswerBase> rightAnswerList = question.GetAnswers(answerList, sessionId);
				if(rightAnswerList == null)
				{
					rightAnswerList = new ArrayList<AnswerBase>();
				}
				int selectedCount = rightAnswerList.size();
				
				int questionType = question.getQuestionTypeId();
				if(questionType == EnumQuestionType.SingleChoice.value || questionType == EnumQuestionType.MultipleChoice.value)
				{
					List<QuestionOption> questionOptions = Utils.getChoiceOptions(question.getBody());
					for(QuestionOption q: questionOptions)
					{
						// Each option is copied into a ChoiceOptionReport; the next loop relies on
						// this when it casts r back to attach student names.
						QuestionOption op = new ChoiceOptionReport();
						op.setId(q.getId());
						op.setContent(q.getContent());
						op.setRightAnswer(q.isRightAnswer());
						((List) result.getOptions()).add(op);
					}
					
					for(OptionReport r : result.getOptions())
	               	{
						List<AnswerBase> options = new ArrayList<AnswerBase>();
						List<String> studentNames = new ArrayList<String>();
						for(AnswerBase a : rightAnswerList)
						{
							// Answers whose student is not found in the session are not counted,
							// so processCount can be lower than the number of answers that contain
							// the option id.
							Student student = s.GetStudentById(a.getStudentId());
							if(student != null && a.getAnswerContent().contains(r.getId()))
							{
								options.add(a);
								studentNames.add(student.getUserObj().getFullName());
							}
						}
						((ChoiceOptionReport) r).setStudentNames(studentNames);
						int processCount = options.size();
						double averagePercentage = 0;
						if(studentCount == 0)
						{
							averagePercentage = 0;
						}
						else
						{
							// This is the share of students who picked the option. For example,
							// 3 of 8 students is 0.375, kept to four decimals by the %.4f round trip.
							averagePercentage = (double) processCount / studentCount;
						}
						// Progress is written as pickers over all students, for example "3/8".
						r.setPercentage(Double.parseDouble(String.format("%.4f", averagePercentage)));
						r.setProgress(String.format("%1$s/%2$s", processCount, studentCount));
	               	}
				}
				//Fill blank
				else if(questionType == EnumQuestionType.FillBlank.value)
				{
					List<String> rightAnswers = Utils.getFillBlankAnswers(question.getBody());
					Map<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
					
					//one counter for each possible number of correct blanks
					for(int i=0; i<=rightAnswers.size(); i++)
					{
						int percentage = 0;
						resultMap.put(i, percentage);
					}
					
					// Example with right answers [cat, dog] and answers "cat|dog", "Cat|DOG" and
					// "x|y": the counts are 2, 2 and 0, so the map becomes {0:1, 1:0, 2:2}, and
					// the loop below reports 0.3333, 0 and 0.6667 of the 3 answers.
					for(AnswerBase a: rightAnswerList)
					{
						int count = 0;
						String[] fillBlankAnswerArr = a.getAnswerContent().split("\\|", -1);
						for (int i = 0; i < rightAnswers.size(); i++) {
							if (rightAnswers.get(i).equalsIgnoreCase(fillBlankAnswerArr[i])) {
								count++;
							}
						}
						
						// Whichever branch runs, the stored count ends up one higher: when value
						// is 0 and count is not, setting it to 1 is the same as incrementing it.
						int value = resultMap.get(count);
						if(value != 0 || count == 0)
						{
							value ++;
						}
						else
						{
							value = 1;
						}
						resultMap.put(count, value);
						
						// A detail link is added only for answers whose student is found in the
						// session, while the histogram above counts every answer.
						Student student = s.GetStudentById(a.getStudentId());
						if(student != null)
						{
							DetailItem detailItem = new DetailItem();
							detailItem.setName(student.getUserObj().getFullName());
							detailItem.setValue(String.format("/content/html/%1$s?sessionId=%2$s&userId=%3$s&source=result", question.getId(), sessionId, student.getId()));
							result.getFillBlankDetails().add(detailItem);
						}
					}
					Iterator<Integer> keys = resultMap.keySet().iterator();
					
					while(keys.hasNext())
					{
						int key = keys.next();
						int value = resultMap.get(key);
						OptionReport option = new OptionReport();
						option.setId(String.valueOf(key));
						option.setContent(String.valueOf(value));
						// For each bucket, id and progress give the number of blanks right, for
						// example "1/2" for one of two, and content gives how many answers fell in
						// the bucket.
						option.setProgress(String.format("%1$s/%2$s",key, rightAnswers.size()));
						
						double averagePercentage = 0;
						// The denominator is the number of answers, not the number of students, so
						// when there are answers the bucket shares add up to about 1.
						if(rightAnswerList.size() == 0)
						{
							averagePercentage = 0;
						}
						else
						{
							// The share of the answers, kept to four decimals. For example, 2 of
							// 5 answers gives 0.4.
							averagePercentage = (double) value / rightAnswerList.size();
						}
						option.setPercentage(Double.parseDouble(String.format("%.4f", averagePercentage)));
						result.getOptions().add(option);
					}
				}
				else if(questionType == EnumQuestionType.OpenEnded.value)
				{
					for(AnswerBase a: rightAnswerList)
					{
						Student student = s.GetStudentById(a.getStudentId());
						if(student != null)
						{
							DetailItem detailItem = new DetailItem();
							detailItem.setName(student.getUserObj().getFullName());
							detailItem.setValue(a.getAnswerContent());
							result.getOpenEndedDetails().add(detailItem);
						}
					}
				}
				else if(questionType == EnumQuestionType.PaintIn.value || questionType == EnumQuestionType.PaintOut.value)
				{
					for(AnswerBase a: rightAnswerList)
					{
						Student student = s.GetStudentById(a.getStudentId());
						if(student != null)
						{
							DetailItem detailItem = new DetailItem();
							detailItem.setName(student.getUserObj().getFullName());
							detailItem.setValue(Utils.getPaintImageUrl(a.getId()));
							result.getPaintDetails().add(detailItem);
						}
					}
				}
				
				//Set progress
				double averagePercentage = 0;
				// Overall progress counts all latest answers, including those whose student
				// GetStudentById did not find, divided by studentCount. For example, 5 answers in
				// a class of 8 give 0.625 and "5/8".
				long processCount = rightAnswerList.size();
				if(questionType == EnumQuestionType.SingleChoice.value || questionType == EnumQuestionType.MultipleChoice.value 
						|| questionType == EnumQuestionType.FillBlank.value 
						|| questionType == EnumQuestionType.PaintIn.value || questionType == EnumQuestionType.PaintOut.value
						|| questionType == EnumQuestionType.OpenEnded.value)
				{
					if(studentCount == 0)
					{
						averagePercentage = 0;
					}
					else
						averagePercentage = (double) processCount / studentCount;
					result.setPercentage(Double.parseDouble(String.format("%.4f", averagePercentage)));
					result.setProgress(String.format("%1$s/%2$s",processCount, studentCount));
				}
           	}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return responses;
	}
	
	
	/**
	 * Returns null for types the report does not cover. Sequence example: a child with sequence 2
	 * under a parent with sequence 3 becomes "3.000002", parsed as 3.000002, while the parent
	 * itself encodes as "000003", parsed as 3.0, so children sort right after their parent. The
	 * six-digit padding keeps child 10 (3.00001) after child 9 (3.000009).
	 */
	private QuestionReport buildQuestionReport(Question questionObj)
	{
		int type = questionObj.getQuestionTypeId();
		if(type == EnumQuestionType.SingleChoice.value || type == EnumQuestionType.MultipleChoice.value
				|| type == EnumQuestionType.FillBlank.value
				|| type == EnumQuestionType.PaintIn.value || type == EnumQuestionType.PaintOut.value
				|| type == EnumQuestionType.OpenEnded.value
				|| (type == EnumQuestionType.EBook.value && questionObj.isCanRecord())
				)
		{
			QuestionReport qQuestionItem = new QuestionReport();
			qQuestionItem.setId(questionObj.getId());
			qQuestionItem.setTitle(questionObj.getTitle());
			qQuestionItem.setQuestionType(EnumQuestionType.valueOf(type));
			qQuestionItem.setNoRightAnswer(questionObj.isNoRightAnswerFlag());
			String strSequence = String.format("%06d", questionObj.getSequence());
			if(questionObj.getParentQuestionObj() != null)
			{
				strSequence = String.valueOf(questionObj.getParentQuestionObj().getSequence()) + "." + strSequence;
			}
			qQuestionItem.setSequence(Double.parseDouble(strSequence));
			// All detail and option lists start empty, so getQuestionReports can add to them
			// without null checks.
			qQuestionItem.setOpenEndedDetails(new ArrayList<>());
			qQuestionItem.setPaintDetails(new ArrayList<>());
			qQuestionItem.setFillBlankDetails(new ArrayList<>());
			qQuestionItem.setChoiceOptions(new ArrayList<>());
			qQuestionItem.setOptions(new ArrayList<>());
			return qQuestionItem;
		}
		return null;
	}
	
	/**
	 * Same type filter and sequence encoding as buildQuestionReport, without the EBook case. Only
	 * the options list is created, since it is the one list getStudentResults appends to.
	 */
	private QuestionResultItem buildQuestionItem(Question questionObj)
	{
		int type = questionObj.getQuestionTypeId();
		if(type == EnumQuestionType.SingleChoice.value || type == EnumQuestionType.MultipleChoice.value
				|| type == EnumQuestionType.FillBlank.value
				|| type == EnumQuestionType.PaintIn.value || type == EnumQuestionType.PaintOut.value
				|| type == EnumQuestionType.OpenEnded.value)
		{
			QuestionResultItem qQuestionItem = new QuestionResultItem();
			qQuestionItem.setId(questionObj.getId());
			qQuestionItem.setTitle(questionObj.getTitle());
			qQuestionItem.setQuestionType(EnumQuestionType.valueOf(type));
			qQuestionItem.setNoRightAnswer(questionObj.isNoRightAnswerFlag());
			String strSequence = String.format("%06d", questionObj.getSequence());
			if(questionObj.getParentQuestionObj() != null)
			{
				strSequence = String.valueOf(questionObj.getParentQuestionObj().getSequence()) + "." + strSequence;
			}
			qQuestionItem.setSequence(Double.parseDouble(strSequence));
			qQuestionItem.setOptions(new ArrayList<>());
			return qQuestionItem;
		}
		return null;
	}
	
	/**
	 * Returns every latest answer to one content in the session, each marked with the session's
	 * AllowEditAfterSubmit setting. A missing or out-of-range session, or an unknown content,
	 * gives an empty list.
	 */
	public List<AnswerResponse> getContentAnswers(String sessionId, String contentId)
	{
		List<AnswerResponse> listAnswers = new ArrayList<AnswerResponse>();
		Session s = getSessionById(sessionId);
		if(s == null || !Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
			return listAnswers;
		
		Question question = s.GetContent(contentId);
		
		if(question == null)
			return listAnswers;
		List<AnswerBase> answers = Question.getAnswerLatestList(sessionId, question.getId());
		List<AnswerBase> rightAnswerList = question.GetAnswers(answers, sessionId);
		
		for(AnswerBase a: rightAnswerList) {
			AnswerResponse responseItem = ResponseMapper.toAnswerResponse(a, question);
			responseItem.setAllowEditAfterSubmit(s.isAllowEditAfterSubmit());
			listAnswers.add(responseItem);
		}
		
		return listAnswers;
	}
	
	/**
	 * For a non-empty userType other than Student, the student id is replaced by an empty string
	 * before it is passed to GetAnswerOfStudent; a null or empty userType keeps the given id.
	 * Returns null when the session is missing or outside its dates, and otherwise a possibly
	 * empty list.
	 */
	public List<AnswerResponse> getStudentAnswers(String sessionId, String studentId, String userType)
	{
		if(sessionId != null)
			sessionId = sessionId.toLowerCase();
		if(studentId != null)
			studentId = studentId.toLowerCase();
		if(!TextUtils.isEmpty(userType) && !"Student".equalsIgnoreCase(userType))
			studentId = "";
		
		Session s = getSessionById(sessionId);
		if(s == null || !Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
			return null;
		
		List<AnswerResponse> listAnswers = new ArrayList<AnswerResponse>();
		
		List<Question> questions = s.GetAllContent();
		
		List<AnswerBase> answers = Question.getAnswerLatestList(sessionId, null);
		
		for(Question q: questions) {
			// All answers are fetched once and each question picks its own through
			// GetAnswerOfStudent. Answers that ResponseMapper maps to null are dropped.
			List<AnswerBase> rightAnswerList = q.GetAnswerOfStudent(answers, sessionId, studentId);
			if(rightAnswerList != null)
			{
				for(AnswerBase a: rightAnswerList)
				{
					AnswerResponse responseItem = ResponseMapper.toAnswerResponse(a, q);
					if(responseItem != null) {
						responseItem.setAllowEditAfterSubmit(s.isAllowEditAfterSubmit());
						listAnswers.add(responseItem);
					}
				}
			}
		}
		
		
		
		return listAnswers;
	}
	
	/**
	 * Normalises ids the same way as getStudentAnswers, but returns a one-element list holding the
	 * first answer that maps to a response, or null when there is none.
	 */
	public List<AnswerResponse> getFirstAnswerResult(String sessionId, String contentId, String studentId, String userType)
	{
		if(sessionId != null)
			sessionId = sessionId.toLowerCase();
		if(contentId != null)
			contentId = contentId.toLowerCase();
		if(studentId != null)
			studentId = studentId.toLowerCase();
		if(!TextUtils.isEmpty(userType) && !"Student".equalsIgnoreCase(userType))
			studentId = "";
		
		Session s = getSessionById(sessionId);
		if(s == null || !Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
			return null;
		
		Question question = s.GetContent(contentId);
		if(question == null) {
			return null;
		}
		
		List<AnswerBase> answers = Question.getAnswerLatestList(sessionId, question.getId());
		List<AnswerBase> rightAnswerList = question.GetAnswerOfStudent(answers, sessionId, studentId);
		if (rightAnswerList != null) {
			for (AnswerBase a : rightAnswerList) {
				AnswerResponse responseItem = ResponseMapper.toAnswerResponse(a, question);
				if (responseItem != null) {
					List<AnswerResponse> list = new ArrayList<AnswerResponse>();
					responseItem.setAllowEditAfterSubmit(s.isAllowEditAfterSubmit());
					list.add(responseItem);
					return list;
				}
			}
		}
		return null;
	}
	
	/**
	 * Lists a session's contents in display order and marks each one as viewed when the user's
	 * history has an entry for it. Returns null for a missing or out-of-range session.
	 */
	public List<ContentStatus> getContentStatuses(String sessionId, String userId)
	{
		if(sessionId != null)
			sessionId = sessionId.toLowerCase();
		
		Session s = getSessionById(sessionId);
		if(s == null || !Utils.isWithinDateRange(s.getStartDate(), s.getEndDate()))
			return null;
		
		// With a deck, the order follows the deck's Sequence values; without one, the session
		// contents are ordered by DateAdded. In both cases, entries with no content object are
		// skipped.
		Deck d = s.getDeckObj();
		List<Question> qList = new ArrayList<Question>();
		
		if(d != null)
		{
			List<DeckContent> temp = new ArrayList<DeckContent>();
			temp.addAll(d.getDeckContents());
			Collections.sort(temp, new Comparator<DeckContent>() {
        		@Override
        		public int compare(DeckContent lhs, DeckContent rhs) {
        			// Sorts ascending by subtracting the sequences. The entries are copied into
        			// temp first, so the deck's own collection keeps its order.
        			return lhs.getSequence()-rhs.getSequence();
        		}
        	});
			for(int i = 0; i< temp.size(); i++)
			{
				Question question = temp.get(i).getContentObj();
				if(temp.get(i).getContentObj() != null) {
					qList.add(question);
				}
			}
		}
		else
		{
			List<SessionContent> temp = new ArrayList<SessionContent>();
			temp.addAll(s.getSessionContents());
			Collections.sort(temp, new Comparator<SessionContent>() {
				@Override
				public int compare(SessionContent lhs, SessionContent rhs) {
					return lhs.getDateAdded().compareTo(rhs.getDateAdded());
				}
			});
			for(int i = 0; i< temp.size(); i++)
			{
				Question question = temp.get(i).getContentObj();
				if(temp.get(i).getContentObj() != null) {
					qList.add(question);
				}
			}
		}
		
		
		// A history row counts only when all three ids are present, its session id exactly equals
		// the lowercased argument, and its student id exactly equals userId. userId is not
		// lowercased, so it must already match the stored case.
		List<SessionStudentHistoryBase> matchsedStudentHistory = new ArrayList<SessionStudentHistoryBase>();
		List<String> uniqueSessionStudentHistory = new ArrayList<String>();
		List<SessionStudentHistoryBase> sessionStudentHistories = s.getSessionStudentHistoryLatestList();
		if(sessionStudentHistories != null)
		{
			for(SessionStudentHistoryBase i : sessionStudentHistories)
			{
				String sessionId0, submissionId, studentId;
				sessionId0 = i.getSessionId();
				submissionId = i.getContentId();
				studentId = i.getStudentId();
				if(sessionId0 != null && submissionId != null && studentId != null)
				{
					if (sessionId0.equals(sessionId) && studentId.equals(userId)) {
						// The session_content_student key keeps one row per content. For example,
						// two history rows for the same content and student are kept once.
						String uniqueInfo = sessionId0 + "_" + submissionId + "_" + studentId;
						if (!uniqueSessionStudentHistory.contains(uniqueInfo)) {
							matchsedStudentHistory.add(i);
							uniqueSessionStudentHistory.add(uniqueInfo);
						}
					}
				}
			}
		}
		
		List<ContentStatus> responses = new ArrayList<ContentStatus>();

		for(Question q: qList) {
			ContentStatus status = ResponseMapper.toContentDetail(q);

			// A content is viewed when any kept history row carries its id; the comparison is
			// case-sensitive.
			if(matchsedStudentHistory.size() > 0)
			{
				for(SessionStudentHistoryBase i : matchsedStudentHistory)
				{
					if(i.getContentId().equals(q.getId()))
					{
						status.setViewed(true);
						break;
						
					}
				}
			}
			
			responses.add(status);
		}
		
		return responses;
	}
	
	/**
	 * Unlike the other per-session reads, this one applies no date check and does not lowercase
	 * studentId. For a non-student userType, studentId is blanked before the history match, the
	 * recording lookup and the answer lookup all use it.
	 */
	public List<ContentAnswerItem> getContentAnswerDetails(String sessionId, String studentId, String userType)
	{
		if(sessionId != null)
			sessionId = sessionId.toLowerCase();
		
		Session s = getSessionById(sessionId);
		if(s == null)
			return null;
		
		if(!TextUtils.isEmpty(userType) && !"Student".equalsIgnoreCase(userType))
			studentId = "";
		
		Deck d = s.getDeckObj();
		List<Question> qList = new ArrayList<Question>();
		
		if(d != null)
		{
			List<DeckContent> temp = new ArrayList<DeckContent>();
			temp.addAll(d.getDeckContents());
			Collections.sort(temp, new Comparator<DeckContent>() {
				@Override
				public int compare(DeckContent lhs, DeckContent rhs) {
					return lhs.getSequence()-rhs.getSequence();
				}
			});
			for(int i = 0; i< temp.size(); i++)
			{
				Question question = temp.get(i).getContentObj();
				if(temp.get(i).getContentObj() != null) {
					qList.add(question);
				}
			}
		}
		else
		{
			List<SessionContent> temp = new ArrayList<SessionContent>();
			temp.addAll(s.getSessionContents());
			Collections.sort(temp, new Comparator<SessionContent>() {
				@Override
				public int compare(SessionContent lhs, SessionContent rhs) {
					return lhs.getDateAdded().compareTo(rhs.getDateAdded());
				}
			});
			for(int i = 0; i< temp.size(); i++)
			{
				Question question = temp.get(i).getContentObj();
				if(temp.get(i).getContentObj() != null) {
					qList.add(question);
				}
			}
		}
		
		List<SessionStudentHistoryBase> matchsedStudentHistory = new ArrayList<SessionStudentHistoryBase>();
		List<String> uniqueSessionStudentHistory = new ArrayList<String>();
		List<SessionStudentHistoryBase> sessionStudentHistories = s.getSessionStudentHistoryLatestList();
		if(sessionStudentHistories != null)
		{
			for(SessionStudentHistoryBase i : sessionStudentHistories)
			{
				String sessionId0, submissionId, historyStudentId;
				sessionId0 = i.getSessionId();
				submissionId = i.getContentId();
				historyStudentId = i.getStudentId();
				if(sessionId0 != null && submissionId != null && historyStudentId != null)
				{
					if (sessionId0.equals(sessionId) && historyStudentId.equals(studentId)) {
						String uniqueInfo = sessionId0 + "_" + submissionId + "_" + historyStudentId;
						if (!uniqueSessionStudentHistory.contains(uniqueInfo)) {
							matchsedStudentHistory.add(i);
							uniqueSessionStudentHistory.add(uniqueInfo);
						}
					}
				}
			}
		}
		
		List<ContentAnswerItem> responses = new ArrayList<ContentAnswerItem>();
		List<AnswerBase> answerList = Question.getAnswerLatestList(sessionId, null);
		
		//group the image, audio and documentation recordings by content id
		List<SessionRecordingBase> recordings = new SessionRecordingStore(context).getRecordings(studentId, sessionId);
		HashMap<String, List<SessionRecordingBase>> recordingMap = new HashMap<String, List<SessionRecordingBase>>();
		for(SessionRecordingBase rd : recordings)
		{
			// Other recording types are ignored. Keys are lowercased content ids, so
			// fillRecordings can look them up without regard to case.
			if(rd.getType() != EnumSessionRecordType.Image.value
					&& rd.getType() != EnumSessionRecordType.Audio.value
					&& rd.getType() != EnumSessionRecordType.Documentation.value)
				continue;
			String contentId = rd.getContentId().toLowerCase();
			List<SessionRecordingBase> contentRecordings;
			if(!recordingMap.containsKey(contentId))
			{
				contentRecordings = new ArrayList<SessionRecordingBase>();
				recordingMap.put(contentId, contentRecordings);
			}
			else
			{
				contentRecordings = recordingMap.get(contentId);
			}
			contentRecordings.add(rd);
		}
		
		for(Question q: qList) {
			// Each top-level item and each of its child items gets its answer from the same
			// per-question list and its recordings from the shared map.
			ContentDetail detail = ResponseMapper.toContentDetail(q);
			
			if(matchsedStudentHistory.size() > 0)
			{
				for(SessionStudentHistoryBase i : matchsedStudentHistory)
				{
					if(i.getContentId().equals(q.getId()))
					{
						detail.setViewed(true);
						break;
					}
				}
			}
			
			// Child items are matched, by their own content id, against the answer list fetched
			// for the parent question.
			List<AnswerBase> studentAnswers = q.GetAnswerOfStudent(answerList, sessionId, studentId);
			ContentAnswerItem item = new ContentAnswerItem(detail);
			fillStudentAnswer(item, studentAnswers);
			fillRecordings(recordingMap, item);
			if(item.getChildItems() != null)
			{
				for(ContentAnswerItem child : item.getChildItems())
				{
					fillStudentAnswer(child, studentAnswers);
					fillRecordings(recordingMap, child);
				}
			}
			responses.add(item);
		}
		
		return responses;
	}
	
	/**
	 * Sets the first answer whose question id matches the item's content id, ignoring case. A null
	 * list or no match leaves the item without an answer.
	 */
	private void fillStudentAnswer(ContentAnswerItem item, List<AnswerBase> answers)
	{
		if(answers != null)
		{
			for(AnswerBase a : answers)
			{
				if(item.getContentId().equalsIgnoreCase(a.getQuestionId()))
				{
					item.setStudentAnswer(ResponseMapper.toStudentAnswer(a, item));
					return;
				}
			}
		}
	}
	
	/**
	 * Always sets a recordings list, possibly empty, so an item without recordings never carries
	 * null.
	 */
	private void fillRecordings(HashMap<String, List<SessionRecordingBase>> recordingMap, ContentAnswerItem item)
	{
		List<RecordingItem> recordingItems = new ArrayList<RecordingItem>();
		if(recordingMap.containsKey(item.getContentId().toLowerCase()))
		{
			for(SessionRecordingBase rd : recordingMap.get(item.getContentId().toLowerCase()))
			{
				recordingItems.add(ResponseMapper.toRecordingItem(rd));
			}
		}
		//the first recording is used as audio when it is an audio recording
		item.setAudioUrl(recordingItems.size() > 0 && recordingItems.get(0).getType() == EnumSessionRecordType.Audio ? recordingItems.get(0).getUrl() : "");
		item.setRecordings(recordingItems);
	}
	
	/***
	 * Delete all data and files of the session, and the data of the other completed sessions
	 */
	public boolean removeSession(String sessionId, boolean isPrivate)
	{
		// First calls removeStale on the tracker for sessions, passing an empty list. It then runs
		// removeSessionData with deleteFiles false for every other completed session, and finally
		// deletes the requested session through deleteSessionData. Only the last step decides the
		// result; the outcomes for the other sessions are ignored.
		DownloadTracker dt = new DownloadTracker(context);
		dt.removeStale(DownloadProgressBase.DataTypeEnum.Session, new ArrayList<>());
		List<String> notRemoveSessionIds = getCompletedSessionIds();
		for (String id : notRemoveSessionIds) {
			if(sessionId.equalsIgnoreCase(id)) continue;
			removeSessionData(id, false, isPrivate);
		}
		return deleteSessionData(sessionId, isPrivate);
	}
	
	/***
	 * Delete the session record with its related data and files
	 */
	public boolean removeSessionData(String sessionId, boolean deleteFiles, boolean isPrivate)
    {
		// Returns false as soon as any step throws, leaving earlier deletions in place; true means
		// every step ran, not that any rows existed. deleteFiles only decides whether teacher ids
		// are collected for DownloadTracker.purge, and only outside private mode.
		// deleteSessionFiles runs in every case.
		try
		{
			SessionAssignmentStore sas = new SessionAssignmentStore(context);
			List<String> fileIds = sas.getAssignedIds(sessionId);
			List<String> teacherIds = new ArrayList<String>();
			
			if(deleteFiles && !isPrivate) {
				SessionTeacherStore sts = new SessionTeacherStore(context);
				teacherIds = sts.getTeacherIds(fileIds);
			}
			
			SessionMemberStore sds = new SessionMemberStore(context);
			// formIds are read before sds.deleteBySessionId runs further down. The link, answer,
			// student and content stores are all cleared by these ids.
			List<String> formIds = sds.getFormIds(sessionId);
			
			deleteSessionFiles(sessionId);

			//Remove session data
			DownloadTracker dt = new DownloadTracker(context);
			dt.purge(sessionId, teacherIds);
			SessionLinkStore sls = new SessionLinkStore(context);
			sls.deleteByIds(formIds);
			SessionAnswerStore sans = new SessionAnswerStore(context);
			sans.deleteByIds(formIds);
			SessionStudentStore sss = new SessionStudentStore(context);
			sss.deleteByIds(formIds);
			SessionAssignmentStore ssas = new SessionAssignmentStore(context);
			ssas.deleteBySessionId(sessionId);
			sds.deleteBySessionId(sessionId);
			SessionContentStore scs = new SessionContentStore(context);
			scs.deleteByIds(formIds);
			
			//remove status, teacher and result data in private mode
			if(isPrivate)
			{
				SessionStatusStore sts = new SessionStatusStore(context);
				// In private mode these three stores are cleared by the assignment ids read at the
				// start, not by form ids.
				sts.deleteByIds(fileIds);
				
				SessionTeacherStore stts = new SessionTeacherStore(context);
				stts.deleteByIds(fileIds);
				
				SessionResultStore srs = new SessionResultStore(context);
				srs.deleteByIds(fileIds);
			}
			// The tracker entry and then the session row are deleted last, after all the dependent
			// stores have been cleared.
			dt.deleteByDataId(sessionId);
			
			deleteSessionRecord(sessionId);
			
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
    }
	
	/**
	 * A null sessionId is ignored. Each content file and each recording is deleted from disk and
	 * then from its store. A failure to delete one file is swallowed, so its row is still removed
	 * and the loop goes on.
	 */
	public void deleteSessionFiles(String sessionId)
	{
		if(sessionId == null)
			return;
		SessionFileStore sfs = new SessionFileStore(context);
		List<String> fileIds = sfs.getFileIds(sessionId);
		SessionCacheStore scs = new SessionCacheStore(context);
		scs.deleteBySessionId(sessionId);
		
		if(fileIds != null)
		{
			for(String fileId: fileIds)
			{
				try
				{
					String filePath = Utils.getContentFilePath(fileId);
					File file = new File(filePath);
					if(file.exists())
						file.delete();
				}
				catch(Exception ex) {}
				sfs.deleteFile(fileId);
			}
		}
		
		//=================delete recordings files ================
		SessionRecordingStore srs = new SessionRecordingStore(context);
		List<SessionRecordingBase> recordings = srs.getRecordingsOfSession(sessionId);
		for(SessionRecordingBase rd: recordings)
		{
			try
			{
				String filePath = Utils.getRecordingFilePath(rd.getId(), rd.getFileExtension());
				File file = new File(filePath);
				if(file.exists())
					file.delete();
			}
			catch(Exception ex) {}
			srs.deleteRecording(rd.getId());
		}
	}
	
	/**
	 * Returns true only when at least one row with the lowercased id was deleted; any exception
	 * gives false.
	 */
	public boolean deleteSessionRecord(String sessionId)
    {
		try
		{
			DeleteBuilder<SessionBase, Integer> deleteBuilder = sessionBaseDao.deleteBuilder();
			deleteBuilder.where().eq("Id", sessionId.toLowerCase());
			if(deleteBuilder.delete() > 0)
			{
				return true;
			}
		}
		catch(Exception ex) {}
		return false;
    }
	
	/**
	 * Counts sessions with the given type that are not course-book sessions and are owned by
	 * ownerId, normalised with Utils.formatUserId rather than toLowerCase. A failed query counts
	 * as 0.
	 */
	public int countOwnerSessions(String ownerId, SessionType type)
	{
		List<SessionBase> sessions = null;
		try {
			sessions = sessionBaseDao.queryBuilder().where().eq("OwnerId", Utils.formatUserId(ownerId))
					.and().isNull("CourseBookId").and().eq("Type", type.value)
					.query();
		} catch (SQLException ignore) {
		}
		if(sessions != null)
		{
			return sessions.size();
		}
		return 0;
	}
	
	/**
	 * Counts active, non-course-book sessions of the given type whose group type is student group,
	 * class or class group, and which also appear in the student's assignment list. Example: 4
	 * such sessions, of which 2 are assigned, give 2. When there are no such sessions or no
	 * assignments, 0 is returned early.
	 */
	public int countAssignedSessions(String studentId, SessionType type)
	{
		List<SessionBase> sessions = null;
		try {
			List<Integer> groupTypes = new ArrayList<Integer>();
			groupTypes.add(SessionGroupType.StudentGroup.value);
			groupTypes.add(SessionGroupType.Class.value);
			groupTypes.add(SessionGroupType.ClassGroup.value);
			
			sessions = sessionBaseDao.queryBuilder().where().eq("Status", SessionStatus.Active.value)
					.and().isNull("CourseBookId").and()
					.eq("Type", type.value).and()
					.in("GroupType", groupTypes).query();
		} catch (SQLException ignore) {
		}
		
		if(sessions == null || sessions.size() <= 0)
			return 0;
		
		SessionAssignmentStore sas = new SessionAssignmentStore(context);
		List<String> sessionIds = sas.getSessionIdsOfStudent(studentId);
		
		if(sessionIds == null || sessionIds.size() <= 0)
			return 0;
		
		int count = 0;
		for (SessionBase s : sessions) {
			// contains is an exact, case-sensitive match against the stored ids.
			if(sessionIds.contains(s.getId()))
				count ++;
		}
		return count;
	}
	
	/**
	 * If the query throws, the initial empty list is returned, because the assignment only happens
	 * on success.
	 */
	public List<SessionBase> getSessionsByCourseBook(String bookId) {
		List<SessionBase> sessions = new ArrayList<SessionBase>();
		try {
			sessions = sessionBaseDao.queryBuilder().where().eq("CourseBookId", bookId.toLowerCase()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return sessions;
	}
	
	/**
	 * Always deletes with deleteFiles set to true.
	 */
	public boolean deleteSessionData(String sessionId, boolean isPrivate)
	{
		return removeSessionData(sessionId, true, isPrivate);
	}
	
	/**
	 * Both ids are lowercased. Returns null when no session matches or the query fails; a null
	 * argument throws before the query runs.
	 */
	public SessionBase findSessionByCourseBookAndDeck(String bookId, String deckId) {
		SessionBase session = null;
		try {
			bookId = bookId.toLowerCase();
			deckId = deckId.toLowerCase();
			session = sessionBaseDao.queryBuilder().where().eq("CourseBookId", bookId).and().eq("DeckId", deckId).queryForFirst();
		} catch (SQLException ignore) {
		}
		return session;
	}
	
	/**
	 * Counts distinct course books among the student's assigned sessions; the same book from
	 * different owners counts separately. Example: two assigned sessions of book B by owner T and
	 * one of book B by owner U give 2.
	 */
	public int countCourseBookSessions(String studentId)
    {
		List<SessionBase> sessions = null;
		try {
			sessions = sessionBaseDao.queryBuilder().where().isNotNull("CourseBookId").query();
		} catch (SQLException ignore) {
		}
		
		if(sessions == null || sessions.size() <= 0)
			return 0;
		
		SessionAssignmentStore sas = new SessionAssignmentStore(context);
		List<String> sessionIds = sas.getSessionIdsOfStudent(studentId);
		
		if(sessionIds == null || sessionIds.size() <= 0)
			return 0;
		
		List<String> uniqueBinder = new ArrayList<String>();
		
		int count = 0;
		for (SessionBase s : sessions) {
			String uniqueInfo = s.getCourseBookId() + "_" + s.getOwnerId();
			if(sessionIds.contains(s.getId()) && !uniqueBinder.contains(uniqueInfo)) {
				uniqueBinder.add(uniqueInfo);
				count ++;
			}
		}
		return count;
    }
	
	/**
	 * Counts active, non-course-book, self-paced sessions of the school with PublicWithPwd
	 * visibility. Errors are swallowed and count as 0.
	 */
	public int countPublicSelfPaced(String schoolId)
	{
		List<SessionBase> sessions = null;
		try {
			sessions = sessionBaseDao.queryBuilder().where()
					.eq("Status", SessionStatus.Active.value).and()
					.isNull("CourseBookId").and()
					.eq("Type", SessionType.SelfPaced.value).and()
					.eq("SessionVisibility", SessionVisibility.PublicWithPwd.value).and()
					.eq("SchoolId", schoolId.toLowerCase())
					.query();
		} catch (SQLException e) {
		}

		if(sessions != null)
		{
			return sessions.size();
		}
		return 0;
	}
	
	/**
	 * True when any session student with exactly this id, compared with case, has a
	 * CompletePercentage above 0, so partial progress already counts.
	 */
	public boolean hasStudentCompleted(String sessionId, String studentId) {
		Session session = getSessionById(sessionId);
		if(session != null){
			Iterator<SessionStudent> iterator = session.getSessionStudents().iterator();
			while(iterator.hasNext()) {
				SessionStudentBase sessionStudent = iterator.next();
				if(sessionStudent.getStudentId().equals(studentId) && sessionStudent.getCompletePercentage() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Only a student, or a caller with no userType, may join. The code is lowercased before the
	 * lookup, and the assignment store's result is returned as is. An unknown code gives false.
	 */
	public boolean joinSessionByCode(String code, String studentId, String userType)
	{
		if(!TextUtils.isEmpty(userType) && !"Student".equalsIgnoreCase(userType))
			return false;
		SessionBase session = null;
		try {
			session = sessionBaseDao.queryBuilder().where().eq("SessionCode", code.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(session != null)
		{
			SessionAssignmentStore sas = new SessionAssignmentStore(context);
			return sas.addStudentToSession(session.getId(), studentId);
		}
		return false;
	}
	
	/**
	 * Builds the same student list as the first part of getStudentResults, mapped to StudentItem.
	 * The list is empty when the session is missing or outside its dates.
	 */
	public List<StudentItem> getUncompletedStudents(String sessionId) {
		List<StudentItem> responses = new ArrayList<StudentItem>();
		Session s = getSessionById(sessionId);
		if(s != null && Utils.isWithinDateRange(s.getStartDate(), s.getEndDate())) {
			List<Student> students = s.GetStudentsOfUncompleted();
			if(students != null) {
				for(Student student: students) {
					responses.add(ResponseMapper.toStudentItem(student));
				}
			}
		}
		return responses;
	}
	
	/**
	 * Replaces the row: any row with the same Id is deleted, then the bean is inserted. The delete
	 * compares the id as given, not lowercased. A failed delete is only logged and the insert
	 * still runs; true means the insert reported at least one row.
	 */
	public boolean saveSession(SessionBase sessionBase)
	{
		try {
			DeleteBuilder<SessionBase, Integer> deleteBuilder = sessionBaseDao.deleteBuilder();
			deleteBuilder.where().eq("Id", sessionBase.getId());
			int result = deleteBuilder.delete();
			Log.d("delete", "SessionBase_" + result);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		int result = 0;
		try {
			result = sessionBaseDao.create(sessionBase);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result > 0;
	}
	
	/**
	 * Loads the row by its lowercased id, changes only its status and updates it. Returns false
	 * when the row is missing or either call fails.
	 */
	public boolean updateSessionStatus(String sessionId, SessionStatus status) {
		SessionBase sessionBase = null;
		try {
			sessionBase = sessionBaseDao.queryBuilder().where().eq("Id", sessionId.toLowerCase()).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(sessionBase != null) {
			sessionBase.setStatus(status.value);
			try {
				int result = sessionBaseDao.update(sessionBase);
				return result > 0;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
