/*
 * Carries one calendar appointment as plain data read through getters, with nested holders for a
 * length of time and for a person's name and email. Fields are package-private, so code in the
 * same package fills them in directly. The two nested holders are created up front, so their
 * getters return an object even before any value is set.
 */
package com.lanratra.mink.miaps.ews;

import java.util.Date;

public class EwsAppointment {
	String	id = null;
	String	subject = null;
	Date	start = null;
	Date	end = null;
	String	when = null;
	/**
	 * Boolean wrappers start as null, meaning no value was assigned yet; unboxing one that is
	 * still null, as in an if test, throws a NullPointerException.
	 */
	Boolean	isAllDayEvent = null;
	Boolean	isRecurring = null;
	String	location = null;
	String	timeZone = null;
	Duration duration = new Duration();
	Boolean	isMeeting = null;
	String	body = null;
	String	requiredAttendees = null;
	String	optionalAttendees = null;
	Boolean	hasAttachments = null;
	PersonalInfo personalInfo = new PersonalInfo();

	public String getId() {
		return id;
	}
	public String getSubject() {
		return subject;
	}
	public Date getStart() {
		return start;
	}
	public Date getEnd() {
		return end;
	}
	public String getWhen() {
		return when;
	}
	public Boolean getIsAllDayEvent() {
		return isAllDayEvent;
	}
	public Boolean getIsRecurring() {
		return isRecurring;
	}
	public String getLocation() {
		return location;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public Duration getDuration() {
		return duration;
	}
	public Boolean getIsMeeting() {
		return isMeeting;
	}
	public String getBody() {
		return body;
	}
	public String getRequiredAttendees() {
		return requiredAttendees;
	}
	public String getOptionalAttendees() {
		return optionalAttendees;
	}

	public Boolean getHasAttachments() {
		return hasAttachments;
	}
	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public static class PersonalInfo {
		String	name = null;
		String	email = null;

		public String getName() {
			return name;
		}
		public String getEmail() {
			return email;
		}
	}

	/**
	 * Keeps a time span two ways: split into day, hour, minute, second and millisecond parts, and
	 * as whole totals in each unit. Both sets start at zero, and this class does not compute one
	 * set from the other.
	 */
	public static class Duration {
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		long milliseconds = 0;

		long totalDays = 0;
		long totalHours = 0;
		long totalMinutes = 0;
		long totalSeconds = 0;
		long totalMilliseconds = 0;

		public long getDays() {
			return days;
		}

		public long getHours() {
			return hours;
		}

		public long getMinutes() {
			return minutes;
		}
		public long getSeconds() {
			return seconds;
		}
		public long getMilliseconds() {
			return milliseconds;
		}

		public long getTotalDays() {
			return totalDays;
		}
		public long getTotalHours() {
			return totalHours;
		}
		public long getTotalMinutes() {
			return totalMinutes;
		}
		public long getTotalSeconds() {
			return totalSeconds;
		}
		public long getTotalMilliseconds() {
			return totalMilliseconds;
		}
	}
}
