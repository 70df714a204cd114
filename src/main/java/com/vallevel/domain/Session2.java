/*
 * Holds one session as read from JSON plus client-side state, and derives labels, progress, a
 * calendar event and the next occurrence from it. The core path is buildSchedule: it reformats the
 * startDate and endDate strings with formatDateString, parses them with parseDate in the zone from
 * getZone, picks the next occurrence for startType and fills a SessionSchedule. getCachedSchedule
 * memoizes that result, and getStartDate, getEndDate, getEndLimit, getMeetingTimeText, buildRRule
 * and buildCalendarEvent read from the cache. computePercentage caches its text in one of two
 * fields chosen by isRestricted, and setProgressOverride clears both. Several getters replace a
 * null field with "" on first read, so they write state.
 */
package com.vallevel.domain;

import android.content.Context;
import android.text.TextUtils;

import com.vallevel.core.AppUtils;
import com.vallevel.core.EQLApplication;
import com.vallevel.core.CalendarEvent;
import com.vallevel.standard.activity.sdk.R;
import com.google.gson.annotations.Expose;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Session2 {
	@Expose
	private String status;
	@Expose
	private String processing;
	@Expose
	private String id;
	@Expose
	private String title;
	@Expose
	private String completePercentage;
	@Expose
	private String type;
	@Expose
	private String dueDate;
	@Expose
	private String groupType;
	@Expose
	private String ownerId;
	@Expose
	private ClassInfo classGroup;
	@Expose
	private ClassSummary teacherClass;
	@Expose
	private LearningItem group;
	@Expose
	private String correctImage;
	@Expose
	private String correctAudio;
	@Expose
	private String inCorrectImage;
	@Expose
	private String inCorrectAudio;
	@Expose
	private String dateAdded;
	@Expose
	private String dateUpdated;
	@Expose
	private String teacherClassId;
	@Expose
	private String deckId;
	@Expose
	private ContentBox deck;
	@Expose
	private String classGroupId;
	@Expose
	private String studentGroupId;
	@Expose
	private String courseBookId;

	private CertificateSession certificateSession;

	@Expose
	private String description;
	@Expose
	private String endDate;
	@Expose
	private String startDate;
	@Expose
	private String startType;
	/**
	 * Length of one occurrence in seconds, since buildSchedule adds it with Calendar.SECOND; zero
	 * or less makes an occurrence last until the end of its start day.
	 */
	@Expose
	private int duration;
	/**
	 * English weekday name turned into a Calendar day by weekdayIndex; an unknown or null name
	 * counts as Monday.
	 */
	@Expose
	private String startWeekDay;
	/**
	 * Day of month for Monthly and Annually schedules; getStartMonthlyDay clamps it to 1..31 and
	 * stores the clamped value.
	 */
	@Expose
	private int startMonthlyDay;
	@Expose
	private int startAnnuallyMonth;
	@Expose
	private String liveUrl;
	@Expose
	private String zoomMeetingPwd;
	@Expose
	private String zoomMeetingID;
	@Expose
	private String sessionCode;
	/**
	 * Offset in minutes with the sign opposite to the zone's offset, turned into a TimeZone by
	 * getZone.
	 */
	@Expose
	private String clientTimeZoneOffset;
	@Expose
	private String orientation;
	@Expose
	private String schoolId;
	@Expose
	private boolean remindReg;
	@Expose
	private boolean useEmailRegister;
	@Expose
	private boolean isDownloadFileSuccess = false;
	@Expose
	private boolean useZoom = false;
	@Expose
	private String clientShowResult;
	@Expose
	private String sessionVisibility;
	@Expose
	private boolean displayUserIcon;
	@Expose
	private String sessionStudentStatus;
	@Expose
	private boolean isAllowClickMenuItems = true;
	@Expose
	private boolean isDisplayResultButton = true;
	@Expose
	private boolean isDisplaySessionResultButton = false;
	@Expose
	private boolean clientShowIsCorrect;
	@Expose
	private String convertedSessionId;
	@Expose
	private String isConvert;
	@Expose
	private String mainType;

	private String sessionName;
	private boolean isRestricted = false;
	private boolean isFlagged = false;
	private boolean isPending = false;
	private boolean isLocked = false;
	private boolean isCertificateMode = false;
	/**
	 * Cached result of computePercentage while the session is not restricted.
	 */
	private String percentageText;
	/**
	 * Cached result of computePercentage while the session is restricted; kept apart so toggling
	 * isRestricted does not reuse the other mode's value.
	 */
	private String cachedPercentage;
	private long updatedTime;
	/**
	 * Weekday of a Weekly start after shifting it into the device zone; written by buildSchedule
	 * and preferred over startWeekDay by getStartWeekDayLabel.
	 */
	private String weekday;
	/**
	 * Day and month of an Annually start as seen in the device zone, written by buildSchedule and
	 * read through the clamping getters.
	 */
	private int dayOfMonth;
	private int month;
	/**
	 * Lazily built by getUpdatedKey and rebuilt on each call while it is still empty.
	 */
	private String updatedKey;
	/**
	 * Marks updatedTime as valid; it stays false while dateUpdated is empty, so parsing is retried
	 * on later calls.
	 */
	private boolean isDateParsed = false;
	/**
	 * Built once by getZone; nothing here clears it, so the first zone computed is used for all
	 * later schedule work.
	 */
	private TimeZone timeZone;
	private int sessionNumber;
	private boolean isHidden;
	private String progressOverride;

	/**
	 * Memo of buildSchedule held by getCachedSchedule; it keeps the occurrence chosen at build
	 * time until a refresh is requested.
	 */
	private SessionSchedule schedule;
	private SessionAnim sessionAnim;

	@Expose
	private boolean isAllowEditAfterSubmit;

	/**
	 * processing and completePercentage start as "", so computePercentage fails to parse a number
	 * and yields 0 until real values are set.
	 */
	public Session2(String type, String label) {
		this.type = type;
		this.title = label;
		this.processing = "";
		this.completePercentage = "";
	}

	// -1 if the start time falls on the previous day in the device zone, 1 if on the next day, else 0
	private int compareDayTime(Calendar calendarTarget) {
		// Raw offsets ignore daylight saving. Example: session zone UTC+8 at 01:00 and device at
		// UTC: offset is 0 - 28,800,000, so startTime is 3,600,000 - 28,800,000, which is below
		// zero and gives -1.
		int offset = (TimeZone.getDefault().getRawOffset() - getZone().getRawOffset());
		int startTime = (calendarTarget.get(Calendar.HOUR_OF_DAY) * 60 + calendarTarget.get(Calendar.MINUTE)) * 60 * 1000 + offset;
		if (startTime < 0) {
			return -1;
		} else if (startTime >= 86400000) {
			return 1;
		}
		return 0;
	}

	/**
	 * True only when the date is strictly after the current minute in the session zone; null gives
	 * false.
	 */
	private boolean isFutureDate(Date targetDate) {
		if (targetDate == null) {
			return false;
		}
		Calendar calendarNow = Calendar.getInstance(getZone());
		// Clearing seconds and milliseconds makes a date inside the current minute count as not in
		// the future.
		calendarNow.set(Calendar.SECOND, 0);
		calendarNow.set(Calendar.MILLISECOND, 0);
		long currentTime = calendarNow.getTime().getTime();
		if (targetDate.getTime() > currentTime) {
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive match of "all"; null is treated as "" and gives false.
	 */
	public static boolean isAllOption(String value) {
		if ("all".equals(value == null ? "" : value.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * True when a question or sub-question of the list is a FillBlank question.
	 */
	public static boolean hasFillBlank(List<Question2> questions) {
		if (questions != null) {
			for (Question2 q : questions) {
				if ("FillBlank".equalsIgnoreCase(q.getType())) {
					return true;
				}
				// Only direct children are scanned; deeper descendants are not checked.
				for (Question2 child : q.getChildren()) {
					if ("FillBlank".equalsIgnoreCase(child.getType())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Case-insensitive match of "all" or "last"; null becomes "" and gives false.
	 */
	public static boolean isAllOrLastOption(String value) {
		String lower;
		if (value == null) {
			lower = "";
		} else {
			lower = value.toLowerCase();
		}
		return "all".equals(lower) || "last".equals(lower);
	}

	/**
	 * With no offset the device default zone is used; otherwise a UTC zone gets the offset as its
	 * raw offset, so it has no daylight saving rules.
	 */
	private TimeZone getZone() {
		if (timeZone == null) {
			if (TextUtils.isEmpty(clientTimeZoneOffset)) {
				timeZone = TimeZone.getDefault();
			} else {
				// Example: "-480" becomes -480 * -1 * 60 * 1000 = 28,800,000 ms, a zone eight
				// hours ahead of UTC.
				timeZone = TimeZone.getTimeZone("UTC");
				// offset is given in minutes with the opposite sign
				timeZone.setRawOffset(AppUtils.toInt(clientTimeZoneOffset) * -1 * 60 * 1000);
			}
		}
		return timeZone;
	}

	/**
	 * Null is replaced by "" and stored, so callers and getAnim never receive null.
	 */
	public String getInCorrectImage() {
		if (inCorrectImage == null) {
			inCorrectImage = "";
		}
		return inCorrectImage;
	}

	public String getLiveUrl() {
		if (liveUrl == null) {
			liveUrl = "";
		}
		return liveUrl;
	}

	public String getZoomMeetingID() {
		return zoomMeetingID;
	}

	/**
	 * Returns 1 while buildSchedule has not set an Annually month, because the zero default is
	 * clamped up and written back.
	 */
	public int getMonth() {
		if (month < 1) {
			month = 1;
		}
		if (month > 12) {
			month = 12;
		}
		return month;
	}

	/**
	 * Same clamping as getMonth, over 1..31.
	 */
	public int getDayOfMonth() {
		if (dayOfMonth < 1) {
			dayOfMonth = 1;
		}
		if (dayOfMonth > 31) {
			dayOfMonth = 31;
		}
		return dayOfMonth;
	}

	/**
	 * Result of buildSchedule: the chosen occurrence's start and end, display pieces and limits.
	 * All fields stay null or empty when no occurrence applies.
	 */
	public class SessionSchedule {
		private Date startDate;
		private Date endDate;
		/**
		 * Holds day text, time text and the AM_PM value as a string, in that order;
		 * getMeetingTimeText needs all three.
		 */
		private List<String> displayParts = new ArrayList<>();
		/**
		 * The end time rounded down to the minute plus one minute, or null when there is no end.
		 */
		private Date endLimit;
		/**
		 * Last moment of the recurrence end date; buildRRule reads this field directly to write
		 * UNTIL.
		 */
		private Date untilDate;

		public Date getEndDate() {
			return endDate;
		}

		public void setUntilDate(Date untilDate) {
			this.untilDate = untilDate;
		}

		/**
		 * Example: an end of 10:30:45.500 gives an endLimit of 10:31:00.000 in the given zone.
		 */
		public void setEndDate(Date endDate, TimeZone timeZone) {
			this.endDate = endDate;
			Date date = null;
			if (this.endDate != null) {
				AppUtils.getDateTimeFormat().format(this.endDate);
				Calendar calendar = Calendar.getInstance(timeZone);
				calendar.setTime(this.endDate);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.MINUTE, 1);
				date = calendar.getTime();
			}
			this.endLimit = date;
		}

		public void setComplete(boolean complete) {

		}

		public Date getEndLimit() {
			return endLimit;
		}

		public void setStartDateRaw(Date startDateRaw) {

		}

		/**
		 * The list is cleared first, so passing null leaves no display parts. AM_PM is 0 for
		 * morning and 1 for afternoon, and it is read in the device default zone. Nothing is added
		 * when the day text is empty.
		 */
		public void setStartDate(Date startDate, TimeZone timeZone) {
			this.startDate = startDate;
			displayParts.clear();
			if (this.startDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startDate);
				int hour = calendar.get(Calendar.AM_PM);
				String date = AppUtils.getDayFormat().format(startDate);
				String time = AppUtils.getTimeFormat().format(startDate);

				if (!TextUtils.isEmpty(date)) {
					displayParts.add(date);
					displayParts.add(time);
					displayParts.add(String.valueOf(hour));
				}
			}
		}

		public Date getStartDate() {
			return startDate;
		}

		public List<String> getDisplayParts() {
			if (displayParts == null) {
				displayParts = new ArrayList<>();
			}
			return displayParts;
		}
	}

	/**
	 * Returns an empty schedule when startDate is empty or cannot be parsed. Otherwise it finds
	 * the current or next occurrence relative to now and applies duration and the end date, so
	 * each call can give a different result as time passes.
	 */
	public SessionSchedule buildSchedule() {
		SessionSchedule schedule = new SessionSchedule();
		if (!TextUtils.isEmpty(this.startDate)) {
			String startDateStr = startDate;
			// The server string is first re-rendered in the session zone's format so that
			// parseDate, which tries the same two formats, can read it back.
			startDateStr = formatDateString(startDateStr);

			Date startDateRaw = parseDate(startDateStr, true);
			Calendar calStartRaw;
			if (startDateRaw != null) {
				calStartRaw = Calendar.getInstance(getZone());
				calStartRaw.setTime(startDateRaw);
				// Start times are kept to whole minutes.
				calStartRaw.set(Calendar.SECOND, 0);
				calStartRaw.set(Calendar.MILLISECOND, 0);
				startDateRaw = calStartRaw.getTime();
				schedule.setStartDateRaw(startDateRaw);
			} else {
				return schedule;
			}
			// When the start time crosses midnight in the device zone, the weekday moves with it.
			// Example: Monday (2) with -1 gives Sunday (1); Sunday (1) with -1 gives 0, which
			// wraps to 7 (Saturday); Saturday (7) with +1 gives 8, which wraps to 1.
			if ("Weekly".equalsIgnoreCase(startType)) {
				int result = compareDayTime(calStartRaw);
				int weekCnt = getWeekdayIndex();
				if (result < 0) {
					weekCnt--;
					if (weekCnt <= 0) {
						weekCnt += 7;
					}
				} else if (result > 0) {
					weekCnt++;
					if (weekCnt > 7) {
						weekCnt -= 7;
					}
				}
				weekday = weekdayName(weekCnt);
			} else if ("Annually".equalsIgnoreCase(this.startType)) {
				int day = getStartMonthlyDay();
				int month = getStartAnnuallyMonth();
				int result = compareDayTime(calStartRaw);
				if (result != 0) {
					Calendar candidate = null;
					for (int i = 0; i < 10; i++) {
						candidate = Calendar.getInstance(getZone());
						candidate.set(Calendar.YEAR, calStartRaw.get(Calendar.YEAR) + i);
						candidate.set(Calendar.MONTH, month - 1);
						candidate.set(Calendar.DATE, day);
						candidate.set(Calendar.HOUR_OF_DAY, 0);
						candidate.set(Calendar.MINUTE, 0);
						candidate.set(Calendar.SECOND, 0);
						candidate.set(Calendar.MILLISECOND, 0);
						int pickedMonth = candidate.get(Calendar.MONTH) + 1;
						int pickedDay = candidate.get(Calendar.DATE);
						if (pickedMonth == month && pickedDay == day) {
							break;
						}
						candidate = null;
					}
					if (candidate != null) {
						if (result < 0) {
							candidate.add(Calendar.DATE, -1);
						} else if (result > 0) {
							candidate.add(Calendar.DATE, 1);
						}
						day = candidate.get(Calendar.DATE);
						month = candidate.get(Calendar.MONTH) + 1;
					}
				}
				this.dayOfMonth = day;
				this.month = month;
			}

			// An empty or unparsable endDate leaves endDateRaw null. Otherwise it becomes the last
			// second of that day in the session zone and is used as the recurrence limit.
			String endDateStr = endDate;
			endDateStr = formatDateString(endDateStr);
			Date endDateRaw = parseDate(endDateStr, true);
			if (endDateRaw != null) {
				Calendar calEndRaw = Calendar.getInstance(getZone());
				calEndRaw.setTime(endDateRaw);
				calEndRaw.set(Calendar.HOUR_OF_DAY, 23);
				calEndRaw.set(Calendar.MINUTE, 59);
				calEndRaw.set(Calendar.SECOND, 59);
				calEndRaw.set(Calendar.MILLISECOND, 59);
				endDateRaw = calEndRaw.getTime();
				schedule.setUntilDate(endDateRaw);
			}

			Date startDate = null;
			// A one-off session's end is start plus duration, or the end date when duration is not
			// positive. If that end is null or already past, the schedule keeps no start, and the
			// method returns before the shared end calculation below.
			if ("DoesNotRepeat".equalsIgnoreCase(startType)) {
				startDate = startDateRaw;
				Date endDate = endDateRaw;

				if (duration > 0) {
					Calendar calDurEnd2 = Calendar.getInstance(getZone());
					calDurEnd2.setTime(startDate);
					calDurEnd2.add(Calendar.SECOND, duration);
					endDate = calDurEnd2.getTime();
				}

				if (isFutureDate(endDate)) {
					schedule.setStartDate(startDate, getZone());
					schedule.setEndDate(endDate, getZone());
				} else {
					// mark as complete
					schedule.setComplete(true);
				}
				return schedule;
			} else {
				// Recurring candidate: today in the session zone at the start's hour and minute.
				Calendar calNow = Calendar.getInstance(getZone());
				if (startDateRaw != null) {
					Calendar calStart = Calendar.getInstance(getZone());
					calStart.setTime(startDateRaw);
					calNow.set(Calendar.HOUR_OF_DAY, calStart.get(Calendar.HOUR_OF_DAY));
					calNow.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE));
				} else {
					calNow.set(Calendar.HOUR_OF_DAY, 0);
					calNow.set(Calendar.MINUTE, 0);
				}
				calNow.set(Calendar.SECOND, 0);
				calNow.set(Calendar.MILLISECOND, 0);
				Date startDateActual = calNow.getTime();

				// an occurrence that began yesterday may still be running
				if (duration > 0) {
					// Example: start 23:00, duration 7200 and now 00:30. Yesterday's 23:00 plus
					// two hours is 01:00 today, which is not before now, so yesterday's occurrence
					// is used.
					Calendar calDayBefore = Calendar.getInstance(getZone());
					calDayBefore.setTime(startDateActual);
					calDayBefore.add(Calendar.DATE, -1);
					Date dayBefore = calDayBefore.getTime();

					Calendar calDurEnd = Calendar.getInstance(getZone());
					calDurEnd.setTime(dayBefore);
					calDurEnd.add(Calendar.SECOND, duration);
					Calendar calNow2 = Calendar.getInstance(getZone());
					Date nowDate = calNow2.getTime();
					if (nowDate.getTime() <= calDurEnd.getTime().getTime()) {
						startDateActual = dayBefore;
					}
				}

				// An occurrence never begins before the first scheduled start.
				if (startDateRaw != null && (startDateActual.getTime() < startDateRaw.getTime())) {
					startDateActual = startDateRaw;
				}

				if ("Daily".equalsIgnoreCase(startType)) {
					startDate = startDateActual;
				} else {
					// DAY_OF_WEEK is set within the Monday-first week of the candidate, and seven
					// days are added if that lands earlier. Example: a candidate on Wednesday with
					// a Monday target lands on Monday of the same week, which is earlier, so the
					// next Monday is used.
					if ("Weekly".equalsIgnoreCase(startType)) {
						Calendar workCal = Calendar.getInstance(getZone());
						workCal.setFirstDayOfWeek(Calendar.MONDAY);
						workCal.setTime(startDateActual);
						workCal.set(Calendar.DAY_OF_WEEK, getWeekdayIndex());
						if (workCal.getTime().getTime() < startDateActual.getTime()) {
							workCal.add(Calendar.DATE, 7);
						}
						startDate = workCal.getTime();
					} else if ("Monthly".equalsIgnoreCase(startType)) {
						int expectDay = getStartMonthlyDay();
						Calendar workCal = Calendar.getInstance(getZone());
						workCal.setTime(startDateActual);
						Calendar candidate = null;
						int monthOffset = workCal.get(Calendar.DATE) > expectDay ? 1 : 0;
						while (monthOffset < 10) {
							candidate = Calendar.getInstance(getZone());
							candidate.setTime(startDateActual);
							candidate.set(Calendar.DATE, 1);
							if (monthOffset > 0) {
								candidate.add(Calendar.MONTH, monthOffset);
							}
							if (expectDay <= candidate.getActualMaximum(Calendar.DATE)) {
								break;
							}
							candidate = null;
							monthOffset++;
						}
						if (candidate != null) {
							workCal.set(Calendar.YEAR, candidate.get(Calendar.YEAR));
							workCal.set(Calendar.MONTH, candidate.get(Calendar.MONTH));
							workCal.set(Calendar.DATE, expectDay);
							startDate = workCal.getTime();
						}
					} else if ("Annually".equalsIgnoreCase(startType)) {
						int expectDay = getStartMonthlyDay();
						int expectMonth = getStartAnnuallyMonth();
						Calendar workCal = Calendar.getInstance(getZone());
						workCal.setTime(startDateActual);
						int startMonth = workCal.get(Calendar.MONTH) + 1;
						int startDay = workCal.get(Calendar.DATE);
						int yearOffset = 0;
						if (expectMonth < startMonth || expectMonth == startMonth && startDay > expectDay) {
							yearOffset++;
						}
						Calendar candidate = null;
						while (yearOffset < 10) {
							candidate = Calendar.getInstance(getZone());
							candidate.set(Calendar.YEAR, workCal.get(Calendar.YEAR) + yearOffset);
							candidate.set(Calendar.MONTH, expectMonth - 1);
							candidate.set(Calendar.DATE, expectDay);
							candidate.set(Calendar.HOUR_OF_DAY, 0);
							candidate.set(Calendar.MINUTE, 0);
							candidate.set(Calendar.SECOND, 0);
							candidate.set(Calendar.MILLISECOND, 0);
							int pickedMonth = candidate.get(Calendar.MONTH) + 1;
							int pickedDay = candidate.get(Calendar.DATE);
							if (pickedMonth == expectMonth && pickedDay == expectDay) {
								break;
							}
							candidate = null;
							yearOffset++;
						}
						if (candidate != null) {
							workCal.set(Calendar.YEAR, candidate.get(Calendar.YEAR));
							workCal.set(Calendar.MONTH, expectMonth - 1);
							workCal.set(Calendar.DATE, expectDay);
							startDate = workCal.getTime();
						}
					} else if ("EveryWeekday".equalsIgnoreCase(startType)) {
						Calendar workCal = Calendar.getInstance(getZone());
						workCal.setFirstDayOfWeek(Calendar.MONDAY);
						workCal.setTime(startDateActual);
						Calendar candidate = null;
						for (int i = 0; i < 10; i++) {
							candidate = Calendar.getInstance(getZone());
							candidate.setFirstDayOfWeek(Calendar.MONDAY);
							candidate.setTime(startDateActual);
							if (i > 0) {
								candidate.add(Calendar.DATE, i);
							}
							int weekIdx = candidate.get(Calendar.DAY_OF_WEEK);
							if (weekIdx == 1 || weekIdx == 7) {
								candidate = null;
								continue;
							}
							break;
						}
						if (candidate != null) {
							workCal.set(Calendar.YEAR, candidate.get(Calendar.YEAR));
							workCal.set(Calendar.MONTH, candidate.get(Calendar.MONTH));
							workCal.set(Calendar.DATE, candidate.get(Calendar.DATE));
							startDate = workCal.getTime();
						}
					}
				}
			}

			// The end is start plus duration, or the end of the start's day when duration is not
			// positive.
			Date endDate = null;
			if (startDate != null) {
				Calendar calDurEnd2 = Calendar.getInstance(getZone());
				calDurEnd2.setTime(startDate);
				if (duration > 0) {
					calDurEnd2.add(Calendar.SECOND, duration);
				} else {
					calDurEnd2.set(Calendar.HOUR_OF_DAY, 23);
					calDurEnd2.set(Calendar.MINUTE, 59);
					calDurEnd2.set(Calendar.SECOND, 59);
					calDurEnd2.set(Calendar.MILLISECOND, 59);
				}
				endDate = calDurEnd2.getTime();

				// An occurrence after the recurrence end date leaves the schedule with no start,
				// no display parts and no end.
				if (endDateRaw != null && startDate.getTime() > endDateRaw.getTime()) {
					// mark as complete
					schedule.setStartDate(null, getZone());
					schedule.setComplete(true);
				} else {
					schedule.setStartDate(startDate, getZone());
					schedule.setEndDate(endDate, getZone());
				}
			}
		}

		return schedule;
	}

	/**
	 * These three read the cached schedule without refreshing it, so they return the occurrence
	 * chosen when the cache was filled.
	 */
	public Date getEndDate() {
		return getCachedSchedule(false).getEndDate();
	}

	public Date getEndLimit() {
		return getCachedSchedule(false).getEndLimit();
	}

	public Date getStartDate() {
		return getCachedSchedule(false).getStartDate();
	}

	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * Builds an event only for online types with a start type and start date, and only when the
	 * cached schedule has a start. Every path in buildSchedule that sets a start also sets an end,
	 * so end is non-null here. syncId combines the user id and session id, and scheduleKey is the
	 * buildKey string.
	 */
	public CalendarEvent buildCalendarEvent(Context ctx) {
		String uniqueId = buildUniqueId();
		if (isOnlineType(ctx) && hasStartSchedule()) {
			String eventTitle = getTitle();
			String eventDescription = getTitle() + "(" + EQLApplication.getInstance().getUserData().getFullName() + ")";
			Date start = getStartDate();
			if (start != null) {
				Date end = getEndDate();
				CalendarEvent event = new CalendarEvent();
				event.title = eventTitle;
				event.description = eventDescription;
				event.startTime = start.getTime();
				event.endTime = end.getTime();
				event.hasAlarm = 1;
				event.rrule = buildRRule();
				event.syncId = uniqueId;
				event.scheduleKey = buildKey();
				return event;
			}
		}
		return null;
	}

	public void setDeck(ContentBox deck) {
		this.deck = deck;
	}

	public void setGroup(LearningItem group) {
		this.group = group;
	}

	/**
	 * True when now, rounded down to the minute in the session zone, lies between the cached start
	 * and end, inclusive at both ends.
	 */
	public boolean isActive() {
		Date start = getStartDate();
		Date end = getEndDate();
		if (start != null && end != null) {
			Calendar calNow = Calendar.getInstance(getZone());
			calNow.set(Calendar.SECOND, 0);
			calNow.set(Calendar.MILLISECOND, 0);
			long currentTime = calNow.getTime().getTime();
			if (start.getTime() <= currentTime && currentTime <= end.getTime()) {
				return true;
			}
		}
		return false;
	}

	public String getType() {
		return type;
	}

	/**
	 * type is compared with resource strings from ctx, so a type that matches none of them gives
	 * "".
	 */
	public String getTypeLabel(Context ctx) {
		String label = "";
		if (ctx.getString(R.string.session_list_interactive).equals(type)) {
			if (!useZoom) {
				label = AppUtils.getResourceText(R.string.session_list_v5_session_type_interactive, ctx).trim();
			} else {
				label = AppUtils.getResourceText(R.string.session_list_v5_session_type_interactive_zoom, ctx).trim();
			}
		} else if (ctx.getString(R.string.session_list_selfpaced).equals(type)) {
			if (isCertificateMode) {
				label = AppUtils.getResourceText(R.string.session_list_v5_session_type_certificate, ctx).trim();
			} else {
				if ("PublicWithPwd".equalsIgnoreCase(getSessionVisibility())) {
					label = ctx.getString(R.string.session_list_v5_session_type_public);
				} else {
					label = AppUtils.getResourceText(R.string.session_list_v5_session_type_self_paced, ctx).trim();
				}
			}
		} else if (ctx.getString(R.string.session_list_survey).equals(type)) {
			label = AppUtils.getResourceText(R.string.session_list_v5_session_type_self_paced, ctx).trim();
		} else if (ctx.getString(R.string.session_list_live).equals(type)) {
			label = AppUtils.getResourceText(R.string.session_list_v5_session_type_live, ctx).trim();
		} else if (ctx.getString(R.string.session_list_zoom).equals(type)) {
			label = AppUtils.getResourceText(R.string.session_list_v5_session_type_zoom, ctx).trim();
		} else if (ctx.getString(R.string.session_list_onsite).equals(type)) {
			label = AppUtils.getResourceText(R.string.session_list_v5_session_type_onsite, ctx).trim();
		} else if (ctx.getString(R.string.session_list_public).equals(type)) {
			label = ctx.getString(R.string.session_list_v5_session_type_public);
		}
		return label;
	}

	/**
	 * SimpleDateFormat.parse with a ParsePosition returns null instead of throwing when the text
	 * does not match, which is what lets the fallback format run.
	 */
	public Date parseDate(String dateStr, boolean allowFallback) {
		Date rawDate = null;
		try {
			rawDate = getDateFormat().parse(dateStr, new ParsePosition(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rawDate == null && allowFallback) {
			rawDate = parseLegacyDate(dateStr);
		}
		return rawDate;
	}

	public Date parseLegacyDate(String dateStr) {
		Date rawDate = null;
		try {
			rawDate = getFallbackDateFormat().parse(dateStr, new ParsePosition(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rawDate;
	}

	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	/**
	 * In certificate mode the group's note decides and a missing group gives false; otherwise
	 * groupType is compared with "Class" case-insensitively.
	 */
	public boolean isClassType() {
		boolean isClassType = false;
		String groupType = "";
		if (isCertificateMode()) {
			if (this.group == null) {
				return isClassType;
			}
			groupType = this.group.getNote();
		} else {
			groupType = this.groupType;
		}

		if ("Class".equalsIgnoreCase(groupType)) {
			isClassType = true;
		}
		return isClassType;
	}

	public String getZoomMeetingIdValue() {
		return zoomMeetingID;
	}

	/**
	 * Like getTypeLabel but with broader categories; the literal type "bottom" is returned
	 * unchanged and unknown types give "".
	 */
	public String getMainTypeLabel(Context ctx) {
		String label = "";
		if (ctx.getString(R.string.session_list_interactive).equals(type)) {
			label = ctx.getString(R.string.session_list_main_type_lecture);
		} else if (ctx.getString(R.string.session_list_selfpaced).equals(type)) {
			if ("PublicWithPwd".equalsIgnoreCase(getSessionVisibility())) {
				label = ctx.getString(R.string.session_list_public);
			} else {
				label = ctx.getString(R.string.session_list_main_type_self_study);
			}
		} else if (ctx.getString(R.string.session_list_survey).equals(type)) {
			label = ctx.getString(R.string.session_list_main_type_self_study);
		} else if (ctx.getString(R.string.session_list_live).equals(type)) {
			label = ctx.getString(R.string.session_list_main_type_lecture);
		} else if (ctx.getString(R.string.session_list_zoom).equals(type)) {
			label = ctx.getString(R.string.session_list_main_type_lecture);
		} else if (ctx.getString(R.string.session_list_onsite).equals(type)) {
			label = ctx.getString(R.string.session_list_main_type_lecture);
		} else if (ctx.getString(R.string.session_list_public).equals(type)) {
			label = ctx.getString(R.string.session_list_public);
		} else if ("bottom".equals(type)) {
			return "bottom";
		}
		return label;
	}

	/**
	 * Resets status, score, success and percentage on the certificate session when there is one;
	 * otherwise only the local student status is emptied.
	 */
	public void clearCertificateStatus() {
		if (certificateSession != null) {
			certificateSession.clearSessionStudentStatus();
			certificateSession.setAllScored(false);
			certificateSession.setStudentTotalScore(0f);
			certificateSession.setSuccess(false);
			certificateSession.setPercentage(0f);
		} else {
			sessionStudentStatus = "";
		}
	}

	public void setCertificateMode(boolean isCertificateMode) {
		this.isCertificateMode = isCertificateMode;
	}

	/**
	 * A fresh SessionExtend snapshot is built on each call, so the answer follows the current
	 * field values.
	 */
	public boolean canViewResults(String role) {
		SessionExtend extend = buildExtend();
		boolean canView = extend.canSeeResults(isRestricted(), role);
		return canView;
	}

	public String getZoomMeetingPwd() {
		return zoomMeetingPwd;
	}

	/**
	 * Uses Calendar DAY_OF_WEEK numbering, Sunday = 1 through Saturday = 7; null or unknown names
	 * give 2 (Monday).
	 */
	int weekdayIndex(String ww) {
		int weekCnt = 2;
		if ("Sunday".equalsIgnoreCase(ww)) {
			weekCnt = 1;
		} else if ("Monday".equalsIgnoreCase(ww)) {
			weekCnt = 2;
		} else if ("Tuesday".equalsIgnoreCase(ww)) {
			weekCnt = 3;
		} else if ("Wednesday".equalsIgnoreCase(ww)) {
			weekCnt = 4;
		} else if ("Thursday".equalsIgnoreCase(ww)) {
			weekCnt = 5;
		} else if ("Friday".equalsIgnoreCase(ww)) {
			weekCnt = 6;
		} else if ("Saturday".equalsIgnoreCase(ww)) {
			weekCnt = 7;
		}
		return weekCnt;
	}

	/**
	 * Uses the day and time parts of the cached schedule; "" when that schedule has no start.
	 */
	public String getMeetingTimeText(Context ctx) {
		List<String> timeParts = getCachedSchedule(false).getDisplayParts();
		if (timeParts.size() >= 3) {
			return String.format(ctx.getResources().getString(R.string.session_list_meeting_time_format), timeParts.get(0), timeParts.get(1));
		}
		return "";
	}

	/**
	 * Builds an iCalendar RRULE from startType and the cached untilDate. Example for EveryWeekday
	 * with an end date: "FREQ=WEEKLY;UNTIL=<date>;BYDAY=MO,TU,WE,TH,FR;WKST=MO". An empty or
	 * DoesNotRepeat type gives "".
	 */
	public String buildRRule() {
		SessionSchedule schedule = getCachedSchedule(false);
		String rrule = "";
		String reqFreq = "";
		String byrule = "";
		if ("Daily".equalsIgnoreCase(startType)) {
			reqFreq = "DAILY";
		} else if ("Weekly".equalsIgnoreCase(startType)) {
			reqFreq = "WEEKLY";
		} else if ("Monthly".equalsIgnoreCase(startType)) {
			reqFreq = "MONTHLY";
		} else if ("Annually".equalsIgnoreCase(startType)) {
			reqFreq = "YEARLY";
		} else if ("EveryWeekday".equalsIgnoreCase(startType)) {
			byrule = ";BYDAY=MO,TU,WE,TH,FR;WKST=MO";
			reqFreq = "WEEKLY";
		}
		if (!TextUtils.isEmpty(reqFreq)) {
			String freq = String.format("FREQ=%1$s", reqFreq);
			if (schedule.untilDate != null) {
				String dateStr = String.format(";UNTIL=%1$s", AppUtils.formatRRuleDate(schedule.untilDate));
				freq += dateStr;
			}
			rrule = freq + byrule;
		}
		return rrule;
	}

	public boolean isDownloadFileSuccess() {
		return isDownloadFileSuccess;
	}

	public void setDownloadFileSuccess(boolean isDownloadFileSuccess) {
		this.isDownloadFileSuccess = isDownloadFileSuccess;
	}

	/**
	 * Compares the cached end with the current minute through isFutureDate.
	 */
	public boolean isExpired() {
		Date endDate = getEndDate();
		return isFutureDate(endDate);
	}

	/**
	 * Both startType and startDate must be non-empty; buildCalendarEvent and isStartValid check
	 * this first.
	 */
	public boolean hasStartSchedule() {
		if (TextUtils.isEmpty(this.startType)) {
			return false;
		}
		if (TextUtils.isEmpty(this.startDate)) {
			return false;
		}
		return true;
	}

	/**
	 * Weekly uses the device-zone weekday when buildSchedule has computed one. Annually uses the
	 * month and day from the last buildSchedule, which read as 1 before it runs.
	 */
	public String getStartTypeLabel(Context ctx) {
		String label = "";
		if ("Daily".equalsIgnoreCase(startType)) {
			label = ctx.getString(R.string.session_list_meeting_start_type_daily);
		} else if ("Weekly".equalsIgnoreCase(startType)) {
			label = String.format(ctx.getString(R.string.session_list_meeting_start_type_weekly), getStartWeekDayLabel(ctx));
		} else if ("Monthly".equalsIgnoreCase(startType)) {
			label = ctx.getString(R.string.session_list_meeting_start_type_monthly2);
		} else if ("Annually".equalsIgnoreCase(startType)) {
			label = String.format(ctx.getString(R.string.session_list_meeting_start_type_Annually), String.valueOf(getMonth()), String.valueOf(getDayOfMonth()));
		} else if ("EveryWeekday".equalsIgnoreCase(startType)) {
			label = ctx.getString(R.string.session_list_meeting_start_type_every_weekly);
		}
		return label;
	}

	/**
	 * Marks the certificate session finished when there is one; otherwise the local student status
	 * is set.
	 */
	public void markSessionFinished() {
		if (certificateSession != null) {
			certificateSession.finishSessionStudentStatus();
		} else {
			sessionStudentStatus = "IsFinished";
		}
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setRestricted(boolean isRestricted) {
		this.isRestricted = isRestricted;
	}

	/**
	 * Builds a fresh schedule rather than using the cache, so the answer reflects the current time
	 * and leaves the cache unchanged.
	 */
	public boolean isStartValid() {
		if (!hasStartSchedule()) {
			return false;
		}
		SessionSchedule schedule = buildSchedule();
		if (schedule.getStartDate() == null) {
			return false;
		}
		return true;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public CertificateSession getCertificateSession() {
		return certificateSession;
	}

	public boolean isAttendable(Context ctx) {
		if (isOnlineType(ctx)) {
			return true;
		} else if (ctx.getString(R.string.session_list_onsite).equals(type)) {
			return true;
		}
		return false;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFlagged(boolean isFlagged) {
		this.isFlagged = isFlagged;
	}

	public boolean isAllowEditAfterSubmit() {
		return isAllowEditAfterSubmit;
	}

	public String getClientShowResult() {
		return clientShowResult;
	}

	public void setProgressOverride(String progressOverride) {
		this.percentageText = null;
		this.cachedPercentage = null;
		this.progressOverride = progressOverride;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	/**
	 * Interactive, live and meeting types count as online; onsite is added only by isAttendable.
	 */
	public boolean isOnlineType(Context ctx) {
		if (ctx.getString(R.string.session_list_interactive).equals(type)) {
			return true;
		} else if (ctx.getString(R.string.session_list_live).equals(type)) {
			return true;
		} else if (ctx.getString(R.string.session_list_zoom).equals(type)) {
			return true;
		}
		return false;
	}

	public boolean isCertificateMode() {
		return isCertificateMode;
	}

	public String getCompletePercentage() {
		return completePercentage;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public boolean isClientShowIsCorrect() {
		return clientShowIsCorrect;
	}

	public String getCorrectAudio() {
		if (correctAudio == null) {
			correctAudio = "";
		}
		return correctAudio;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDisplayResultButton() {
		return isDisplayResultButton;
	}

	public String getCorrectImage() {
		if (correctImage == null) {
			correctImage = "";
		}
		return correctImage;
	}

	public boolean isDisplaySessionResultButton() {
		return isDisplaySessionResultButton;
	}

	/**
	 * Joins the inputs that determine the schedule, so a change to any of them yields a different
	 * key. The two numbers are appended even when zero, for example "S_E_Weekly_-480_Monday_0_0".
	 * An empty startDate gives "".
	 */
	public String buildKey() {
		String key = "";
		if (!TextUtils.isEmpty(startDate)) {
			key = this.startDate;
			if (!TextUtils.isEmpty(endDate)) {
				key += "_" + endDate;
			}
			if (!TextUtils.isEmpty(startType))
				key += "_" + startType;
			if (!TextUtils.isEmpty(clientTimeZoneOffset))
				key += "_" + clientTimeZoneOffset;
			if (!TextUtils.isEmpty(startWeekDay)) {
				key += "_" + startWeekDay;
			}
			key += "_" + startMonthlyDay;
			key += "_" + startAnnuallyMonth;
			return key;

		}
		return key;
	}

	/**
	 * Combines the current user's id and this session's id with an underscore.
	 */
	public String buildUniqueId() {
		return EQLApplication.getInstance().getUserData().getId() + "_" + getId2();
	}

	public boolean isRestricted() {
		return isRestricted;
	}

	/**
	 * Rebuilt on each call while the result is still empty.
	 */
	public String getUpdatedKey() {
		if (TextUtils.isEmpty(updatedKey)) {
			updatedKey = AppUtils.formatDateKey(AppUtils.parseServerDate(dateUpdated));
		}
		return updatedKey;
	}

	public boolean isPending() {
		return isPending;
	}

	public SimpleDateFormat getDateFormat() {
		return AppUtils.getDateFormat(getZone());
	}

	/**
	 * The creation date (dateAdded) as shown in list rows; "" when missing or unparsable.
	 */
	public String getDateAddedText() {
		Date added = AppUtils.parseServerDate(dateAdded);
		return added == null ? "" : AppUtils.formatDate(added);
	}

	/**
	 * Editable only with the hotspot off, the session unrestricted and unlocked, and progress at
	 * 0%. getPercent may fill the percentage cache as a side effect.
	 */
	public boolean isEditable() {
		return !EQLApplication.getInstance().isHotspotEnabled() && !isRestricted && getPercent() == 0 && !isLocked;
	}

	public SimpleDateFormat getFallbackDateFormat() {
		return AppUtils.getFallbackDateFormat(getZone());
	}

	public boolean isPortrait() {
		return "Portrait".equalsIgnoreCase(orientation);
	}

	/**
	 * dateUpdated is parsed once and the result is kept; 0 is returned while dateUpdated is empty.
	 */
	public long getUpdatedTime() {
		if (!isDateParsed) {
			if (!TextUtils.isEmpty(dateUpdated)) {
				updatedTime = AppUtils.toMillis(AppUtils.parseServerDate(dateUpdated));
				isDateParsed = true;
			}
		}
		if (!isDateParsed) {
			return 0;
		}
		return updatedTime;
	}

	/**
	 * Any non-empty startType other than DoesNotRepeat counts as recurring.
	 */
	public boolean isRecurring() {
		if (TextUtils.isEmpty(this.startType)) {
			return false;
		}
		if ("DoesNotRepeat".equalsIgnoreCase(startType)) {
			return false;
		}
		return true;
	}

	int getWeekdayIndex() {
		return weekdayIndex(startWeekDay);
	}

	public boolean isFlagged() {
		return isFlagged;
	}

	public ContentBox getDeck() {
		return deck;
	}

	public boolean isUseZoom() {
		return useZoom;
	}

	public String getDescription() {
		if (description == null) {
			description = "";
		}
		return description;
	}

	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * These group getters read from the ItemInfo picked by getGroupInfo and return "" or 0 when
	 * there is none.
	 */
	public String getGroupSubtitle() {
		ItemInfo info = getGroupInfo();
		if (null != info) {
			if (info.getImage() != null)
				return info.getImage();
		}
		return "";
	}

	public boolean isStartedToday() {
		return isFutureDate(getStartDate());
	}

	public String getGroupCode() {
		ItemInfo info = getGroupInfo();
		if (null != info) {
			if (info.getTitle() != null)
				return info.getTitle();
		}
		return "";
	}

	public int getGroupMemberCount() {
		ItemInfo info = getGroupInfo();
		if (null != info) {
			return info.getSort();
		}
		return 0;
	}

	public String getGroupId() {
		ItemInfo info = getGroupInfo();
		if (null != info) {
			if (info.getName() != null)
				return info.getName();
		}
		return "";
	}

	public String getId2() {
		return id;
	}

	public String getInCorrectAudio() {
		if (inCorrectAudio == null) {
			inCorrectAudio = "";
		}
		return inCorrectAudio;
	}

	/**
	 * Synchronized so concurrent callers share one build; with refresh false, the occurrence stays
	 * as chosen at build time.
	 */
	public synchronized SessionSchedule getCachedSchedule(boolean refresh) {
		if (refresh) {
			this.schedule = null;
		}
		if (schedule == null) {
			schedule = buildSchedule();
		}
		return schedule;
	}

	/**
	 * Inverse of weekdayIndex; any index outside 1..7 gives "Monday".
	 */
	String weekdayName(int index) {
		String result = "Monday";
		if (3 == index) {
			result = "Tuesday";
		} else if (4 == index) {
			result = "Wednesday";
		} else if (5 == index) {
			result = "Thursday";
		} else if (6 == index) {
			result = "Friday";
		} else if (7 == index) {
			result = "Saturday";
		} else if (1 == index) {
			result = "Sunday";
		}
		return result;
	}

	/**
	 * Tries the server format first, after normalizeFraction, and renders the result in the
	 * session zone's format. If that fails, it tries the legacy server format and renders with the
	 * fallback format. If both fail it returns "".
	 */
	public String formatDateString(String input) {
		String startDateStr = "";
		try {
			SimpleDateFormat parser = AppUtils.getServerDateFormat();
			Date startDateRaw = parser.parse(AppUtils.normalizeFraction(input));
			SimpleDateFormat formatter = getDateFormat();
			startDateStr = formatter.format(startDateRaw);
		} catch (Exception e) {
			try {
				SimpleDateFormat parser2 = AppUtils.getLegacyServerDateFormat();
				Date startDateRaw = parser2.parse(input);
				SimpleDateFormat formatter = getFallbackDateFormat();
				startDateStr = formatter.format(startDateRaw);
			} catch (Exception e2) {

			}
		}
		if (startDateStr == null) {
			startDateStr = "";
		}
		return startDateStr;
	}

	/**
	 * Unknown or empty names fall back to the Monday label.
	 */
	String getStartWeekDayLabel(Context ctx) {
		String weekDay = weekday;
		if (TextUtils.isEmpty(weekDay)) {
			weekDay = startWeekDay;
		}
		int textId = R.string.session_list_meeting_time_mon;
		if ("Tuesday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_tue;
		} else if ("Wednesday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_wed;
		} else if ("Thursday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_thu;
		} else if ("Friday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_fri;
		} else if ("Saturday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_sat;
		} else if ("Sunday".equalsIgnoreCase(weekDay)) {
			textId = R.string.session_list_meeting_time_sun;
		}
		return ctx.getString(textId);
	}

	/**
	 * Clamped to 1..12 and stored; used as the month for Annually schedules.
	 */
	public int getStartAnnuallyMonth() {
		if (startAnnuallyMonth < 1) {
			startAnnuallyMonth = 1;
		}
		if (startAnnuallyMonth > 12) {
			startAnnuallyMonth = 12;
		}
		return startAnnuallyMonth;
	}

	public int getStartMonthlyDay() {
		if (startMonthlyDay < 1) {
			startMonthlyDay = 1;
		}
		if (startMonthlyDay > 31) {
			startMonthlyDay = 31;
		}
		return startMonthlyDay;
	}

	public String getTitle() {
		if (title == null) {
			title = "";
		}
		return title;
	}

	/**
	 * Copies the current settings into a new SessionExtend. Student status comes from the
	 * certificate session when present, as does certificate success; page size comes from the deck
	 * when set.
	 */
	public SessionExtend buildExtend() {
		SessionExtend extend = new SessionExtend();
		extend.setRemindReg(remindReg);
		extend.setSchoolId(schoolId);
		extend.setUseZoom(useZoom);
		extend.setZoomMeetingID(zoomMeetingID);
		extend.setZoomMeetingPwd(zoomMeetingPwd);
		extend.setUseEmailRegister(useEmailRegister);
		extend.setAllowClickMenuItems(isAllowClickMenuItems);
		extend.setCourseBookId(courseBookId);
		extend.setCertificate(isCertificateMode());

		String sessionStudentStatus = "";
		if (certificateSession != null) {
			extend.setCertificateSuccess(certificateSession.isSuccess());
			sessionStudentStatus = certificateSession.getSessionStudentStatus();
		} else {
			sessionStudentStatus = this.sessionStudentStatus;
		}

		extend.setSessionStudentStatus(sessionStudentStatus);
		extend.setDisplayResultButton(isDisplayResultButton);
		if (this.deck != null) {
			extend.setHtmlWidth(this.deck.getWidth());
			extend.setHtmlHeight(this.deck.getHeight());
		}
		return extend;
	}

	/**
	 * TrainingGroup gives null, ClassGroup gives classGroup, Class gives teacherClass, and any
	 * other value, including null, gives group.
	 */
	public ItemInfo getGroupInfo() {
		if ("TrainingGroup".equalsIgnoreCase(groupType)) {
			return null;
		} else if ("ClassGroup".equalsIgnoreCase(groupType)) {
			return classGroup;
		} else if ("Class".equalsIgnoreCase(groupType)) {
			return teacherClass;
		} else {
			return group;
		}
	}

	public String getGroupName() {
		ItemInfo info = getGroupInfo();
		if (null != info) {
			if (info.getIcon() != null)
				return info.getIcon();
		}
		return "";
	}

	public String getSessionVisibility() {
		return sessionVisibility;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	/**
	 * Built once from the media fields; later changes to those fields are not copied into the
	 * cached object.
	 */
	public SessionAnim getAnim() {
		if (sessionAnim == null) {
			sessionAnim = new SessionAnim();
			sessionAnim.setSessionId(getId2());
			sessionAnim.setCorrectImage(getCorrectImage());
			sessionAnim.setCorrectAudio(getCorrectAudio());
			sessionAnim.setInCorrectImage(getInCorrectImage());
			sessionAnim.setInCorrectAudio(getInCorrectAudio());
		}
		return sessionAnim;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public int getSessionNumber() {
		return sessionNumber;
	}

	/**
	 * Returns 0 when computePercentage yields null or text that is not an integer.
	 */
	public int getPercent() {
		int percent = 0;
		try {
			percent = Integer.parseInt(computePercentage());
		} catch (Exception e) {

		}
		return percent;
	}

	/**
	 * Recomputes only when the cache for the current mode is empty. Example outside certificate
	 * mode: processing "3" and a deck with 8 content ids give floor(3 / 8 * 100) = 37. A missing
	 * or empty deck or an unparsable value gives 0, and results are capped at 100.
	 */
	public String computePercentage() {
		boolean needUpdate = percentageText == null || percentageText.equals("");
		if (isRestricted) {
			needUpdate = cachedPercentage == null || cachedPercentage.equals("");
		}
		if (needUpdate) {
			int percent = 0;
			if (!isCertificateMode) {
				try {
					float progress = Float.parseFloat(getProcessingText());
					if (deck != null) {
						float divisor = deck.getContentIds().size();
						if (divisor > 0) {
							percent = (int) Math.floor((progress / divisor) * 100f);
						}
					}
				} catch (Exception ex) {
				}
			} else {
				if (certificateSession != null) {
					percent = (int) Math.floor(certificateSession.getPercentage());
				}
			}
			if (percent > 100) {
				percent = 100;
			}
			if (isRestricted) {
				cachedPercentage = String.valueOf(percent);
			} else {
				percentageText = String.valueOf(percent);
			}
		}
		return isRestricted ? cachedPercentage : percentageText;
	}

	/**
	 * A restricted session reports the value from setProgressOverride instead of processing.
	 */
	public String getProcessingText() {
		if (isRestricted) {
			return progressOverride;
		}
		return processing;
	}

	public void setCertificateSession(CertificateSession certificateSession) {
		this.certificateSession = certificateSession;
	}
}
