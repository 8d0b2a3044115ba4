/*
 * Converts iCalendar text, or an already parsed ical4j Calendar, into plain serializable holders
 * and renders them as sectioned, delimited text. parseCalendar(String) builds the Calendar and
 * passes it to parseCalendar(Calendar). That method copies the calendar-level properties into
 * CalendarData and, when a VEVENT is found, fills one EventData with its AttendeeData and
 * AlarmData rows. Each setter turns a library property object into a string or int and keeps the
 * default when given null. CalendarData.toMsv writes its own section and then calls
 * EventData.toMsv, which calls toMsv on each attendee and alarm, so the whole output comes from
 * one call chain.
 */
package com.lanratra.mink.email.util;

import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Clazz;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Geo;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Trigger;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Offers only static methods and static nested holder classes, so it keeps no state between calls
 * and needs no instance.
 */
public class CalendarParser {

    /**
     * FS is appended between fields and RS ends every row and section header in the toMsv output.
     */
    private final static char FS = (char)0x08, RS = (char)0x0C;

    /**
     * Entry point for raw text. A null strCal fails in the StringReader constructor with a
     * NullPointerException, and malformed text fails inside CalendarBuilder.build; neither case is
     * caught here.
     */
    @SuppressWarnings("unchecked")
    public static CalendarData parseCalendar(String strCal) throws Exception {
        Calendar cal;
        CalendarData calData;

        // Parses the whole iCalendar text first; parse errors propagate to the caller as
        // exceptions.
        cal = (new CalendarBuilder()).build(new StringReader(strCal));

        calData = parseCalendar(cal);

        return calData;
    }

    /**
     * Reads only the component that getComponent returns for VEVENT, so a second VEVENT or other
     * kinds of component such as VTODO are not copied. The calendar-level fields are set before
     * the event check, so a calendar with no event still carries METHOD, PRODID, VERSION and
     * CALSCALE.
     */
    public static CalendarData parseCalendar(Calendar cal) {
        @SuppressWarnings("unchecked")
        VEvent vevent = (VEvent)cal.getComponent(Component.VEVENT);
        CalendarData c = new CalendarData();
        EventData evt;

        c.setMethod(cal.getMethod());
        c.setProdid(cal.getProductId());
        c.setVersion(cal.getVersion());
        c.setCalscale(cal.getCalendarScale());

        // Returning here leaves event null in the result, so later rendering stops after the
        // calendar section.
        if(vevent==null)
            return c;

        evt = new EventData();

        evt.setClass(vevent.getClassification());
        evt.setCreated(vevent.getCreated());
        evt.setDtstamp(vevent.getDateStamp());
        evt.setDescription(vevent.getDescription());
        evt.setDuration(vevent.getDuration());
        // Passing true lets ical4j derive the end from DTSTART plus DURATION when DTEND is absent.
        evt.setDtend(vevent.getEndDate(true));
        evt.setGeo(vevent.getGeographicPos());
        evt.setLastModified(vevent.getLastModified());
        evt.setLocation(vevent.getLocation());
        evt.setOrganizer(vevent.getOrganizer());
        evt.setPriority(vevent.getPriority());
        evt.setSequence(vevent.getSequence());
        // DTSTART is set after DTEND here, but the order does not matter because each setter
        // writes only its own field.
        evt.setDtstart(vevent.getStartDate());
        evt.setStatus(vevent.getStatus());
        evt.setSummary(vevent.getSummary());
        evt.setTransp(vevent.getTransparency());
        evt.setUid(vevent.getUid());

        // Each ATTENDEE becomes one row, and rows keep the order they have in the event.
        PropertyList attendees = vevent.getProperties(Property.ATTENDEE);
        // A null list gives a null iterator, and the loop condition then skips the body entirely.
        Iterator<?> attIter = (attendees!=null?attendees.iterator():null);
        while(attIter!=null && attIter.hasNext()) {
            Attendee p = (Attendee)attIter.next();
            AttendeeData ad = new AttendeeData();

            // Each parameter lookup gives null when that parameter is absent, and the setters then
            // keep their defaults: "" for role, partstat and rsvp, and null for cn.
            ad.setRole((Role)p.getParameter(Parameter.ROLE));
            ad.setPartstat((PartStat)p.getParameter(Parameter.PARTSTAT));
            ad.setRsvp((Rsvp)p.getParameter(Parameter.RSVP));
            ad.setCn((Cn)p.getParameter(Parameter.CN));
            // For "mailto:a@b" the scheme-specific part is "a@b". If the lookup fails, email stays
            // null and the row shows only the CN.
            try {
                ad.setEmail(p.getCalAddress().getSchemeSpecificPart());
            } catch(Exception e) {}

            evt.addAttendee(ad);
        }

        // Only ACTION, DESCRIPTION and TRIGGER are kept from each alarm.
        ComponentList alarms = vevent.getAlarms();
        // Uses the same null guard as the attendee loop, so an event without alarms adds no alarm
        // rows.
        Iterator<?> alarmIter = (alarms==null?null:alarms.iterator());
        while(alarmIter!=null && alarmIter.hasNext()) {
            VAlarm a = (VAlarm)alarmIter.next();
            AlarmData ad = new AlarmData();

            ad.setAction(a.getAction());
            ad.setDescription(a.getDescription());
            ad.setTrigger(a.getTrigger());

            evt.addAlarm(ad);
        }

        c.setEvent(evt);

        return c;
    }

    /**
     * Every field starts as "" and a null argument leaves it that way, so a missing property is
     * written as an empty column.
     */
    static public class CalendarData implements Serializable {
        private static final long serialVersionUID = -4053626256943278229L;
        /**
         * These four fields are emitted in this same order by both rows of toMsv.
         */
        private String method = "", prodid = "", version = "", calscale = "";
        /**
         * Stays null until parseCalendar finds a VEVENT, and toMsv checks for that null.
         */
        private EventData event = null;

        /**
         * Each calendar-level setter stores the property's text value. The null check lets
         * parseCalendar pass the library getters' results straight through when a property is
         * missing.
         */
        public void setMethod(Method m) {
            if(m!=null)
                method = m.getValue();
        }

        public void setProdid(ProdId p) {
            if(p!=null)
                prodid = p.getValue();
        }

        public void setVersion(Version v) {
            if(v!=null)
                version = v.getValue();
        }

        public void setCalscale(CalScale cs) {
            if(cs!=null)
                calscale = cs.getValue();
        }

        public void setEvent(EventData event) {
            this.event = event;
        }

        @Override
        public String toString() {
            // Reflection lists every field, and the nested event field is printed through
            // EventData.toString.
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }

        /**
         * Same as toMsv(null), so the section names use the "calendar" prefix.
         */
        public String toMsv() {
            return toMsv(null);
        }

        /**
         * A null table name falls back to "calendar", which gives the header
         * "{{{+calendar_prop+}}}".
         */
        public String toMsv(String tableNm) {
            if(tableNm==null)
                tableNm = "calendar";

            StringBuilder sb = new StringBuilder();

            // Each section opens with a "{{{+name+}}}" line, and the name is the table name plus a
            // fixed suffix.
            sb.append("{{{+").append(tableNm).append("_prop+}}}").append(RS);

            // The header row and value row must list the columns in the same order, because
            // readers pair them by position.
            sb.append("method").append(FS).append("prodid").append(FS).append("version").append(FS).append("calscale").append(RS);
            // Values are written with no escaping, so each row keeps its column count only while
            // no value contains FS or RS.
            sb.append(method).append(FS).append(prodid).append(FS).append(version).append(FS).append(calscale).append(RS);

            // Without an event the output holds only the _prop section.
            if(event!=null) {
                // Passes the same table name down, so every section of the event shares the prefix
                // of the _prop section.
                sb.append(event.toMsv(tableNm));
            }

            return sb.toString();
        }
    }

    /**
     * Holds one event as flat strings and ints, plus ordered lists of attendee and alarm rows, so
     * the whole event can be serialized or rendered without ical4j objects.
     */
    static public class EventData implements Serializable {
        private static final long serialVersionUID = 7142611194211262939L;
        /**
         * A missing property leaves its string field as "".
         */
        private String clazz = "", created = "", dtstamp = "", description = "", duration = "", dtend = "", geo = "", lastModified = "";
        private String location = "", organizer = "";
        /**
         * A missing PRIORITY keeps the library's undefined level, and a missing SEQUENCE writes 0.
         */
        private int priority = Priority.UNDEFINED.getLevel();
        private int sequence = 0;
        private String dtstart = "";
        private String status = "", summary = "", transp = "", uid = "";
        /**
         * Both lists keep the order in which rows were added, and toMsv writes them in that order.
         */
        private List<AttendeeData> attendees = new ArrayList<AttendeeData>();
        private List<AlarmData> alarms = new ArrayList<AlarmData>();

        public void setClass(Clazz c) {
            if(c!=null)
                clazz = c.getValue();
        }

        /**
         * Date-time properties such as this one, DTSTAMP and LAST-MODIFIED are stored as 14-digit
         * strings through parseDateTime rather than as the raw iCalendar text.
         */
        public void setCreated(Created c) {
            if(c!=null)
                created = parseDateTime(c.getDateTime());
        }

        public void setDtstamp(DtStamp d) {
            if(d!=null)
                dtstamp = parseDateTime(d.getDateTime());
        }

        public void setDescription(Description d) {
            if(d!=null)
                description = d.getValue();
        }

        public void setDuration(Duration d) {
            if(d!=null) {
                Dur dur = d.getDuration();
                // The units are weeks, days, hours, minutes and seconds. Every unit is always
                // written, so a one-day, two-hour duration becomes "0주 1일 2시간 0분 0초".
                duration = dur.getWeeks()+"주 "+dur.getDays()+"일 "+dur.getHours()+"시간 "+dur.getMinutes()+"분 "+dur.getSeconds()+"초";
            }
        }

        /**
         * getDate may hold a plain date instead of a DateTime, so it is wrapped in a new DateTime
         * before formatting. Because of this, all-day values are formatted as well.
         */
        public void setDtend(DtEnd d) {
            if(d!=null)
                dtend = parseDateTime(new DateTime(d.getDate()));
        }

        public void setGeo(Geo g) {
            if(g!=null)
                geo = g.getValue();
        }

        public void setLastModified(LastModified l) {
            if(l!=null)
                lastModified = parseDateTime(l.getDateTime());
        }

        public void setLocation(Location l) {
            if(l!=null)
                location = l.getValue();
        }

        public void setOrganizer(Organizer o) {
            if(o!=null) {
                // The result is "Name <addr>", "<addr>" or "Name". If neither part can be read,
                // organizer becomes null instead of "".
                String addr=null, name=null, value=null;

                try {
                    addr = o.getCalAddress().getSchemeSpecificPart();
                } catch(Exception e) {}
                // getParameter gives null when there is no CN, so the getValue call throws. The
                // empty catch then leaves name null and the result falls back to the address
                // alone.
                try {
                    name = o.getParameter(Parameter.CN).getValue();
                } catch(Exception e) {}

                if(name!=null)
                    value = name;
                // With name "Ann" and addr "a@b", value becomes "Ann <a@b>". With no name, value
                // is null at this point, so the result is "<a@b>".
                if(addr!=null)
                    value = (value==null?"<":value+" <")+addr+">";

                // A null stored here is later appended by StringBuilder in toMsv as the four
                // letters "null", not as an empty column.
                organizer = value;
            }
        }

        /**
         * Stores the numeric level, so toMsv writes a number in the priority# column.
         */
        public void setPriority(Priority p) {
            if(p!=null)
                priority = p.getLevel();
        }

        public void setSequence(Sequence s) {
            if(s!=null)
                sequence = s.getSequenceNo();
        }

        /**
         * Uses the same wrapping as setDtend, so an all-day DTSTART is formatted too.
         */
        public void setDtstart(DtStart d) {
            if(d!=null)
                dtstart = parseDateTime(new DateTime(d.getDate()));
        }

        public void setStatus(Status s) {
            if(s!=null)
                status = s.getValue();
        }

        public void setSummary(Summary s) {
            if(s!=null)
                summary = s.getValue();
        }

        public void setTransp(Transp t) {
            if(t!=null)
                transp = t.getValue();
        }

        public void setUid(Uid u) {
            if(u!=null)
                uid = u.getValue();
        }

        /**
         * There is no null check here. A null entry would make the loop in toMsv throw a
         * NullPointerException when it calls toMsv on that entry.
         */
        public void addAttendee(AttendeeData a) {
            attendees.add(a);
        }

        public void addAlarm(AlarmData a) {
            alarms.add(a);
        }

        /**
         * The result is 14 digits, year through seconds, rendered in the JVM default time zone. A
         * new SimpleDateFormat is made on each call because instances are not thread-safe to
         * share.
         */
        private String parseDateTime(final DateTime dt) {
            // Only the instant in milliseconds is kept, so the event's own TZID is not used. The
            // formatter applies the JVM default zone instead.
            Date d = new Date(dt.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            return sdf.format(d);
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }

        public String toMsv() {
            return toMsv(null);
        }

        /**
         * Writes three sections in one string: the _event section with one value row, then the
         * attendee rows, then the alarm rows.
         */
        public String toMsv(String tableNm) {
            if(tableNm==null)
                tableNm = "calendar";

            StringBuilder sb = new StringBuilder();

            // Sections follow a fixed order: _event, then _event_attendee, then _event_alarm. The
            // attendee and alarm headers are written even when their lists are empty.
            sb.append("{{{+").append(tableNm).append("_event+}}}").append(RS);
            // The two int columns are the only headers with a "#" suffix. The order must stay in
            // step with the value row below.
            sb.append("clazz").append(FS)
                .append("created").append(FS)
                .append("dtstamp").append(FS)
                .append("description").append(FS)
                .append("duration").append(FS)
                .append("dtend").append(FS)
                .append("geo").append(FS)
                .append("lastModified").append(FS)
                .append("location").append(FS)
                .append("organizer").append(FS)
                .append("priority#").append(FS)
                .append("sequence#").append(FS)
                .append("dtstart").append(FS)
                .append("status").append(FS)
                .append("summary").append(FS)
                .append("transp").append(FS)
                .append("uid")
                .append(RS);
            // The int fields are appended as decimal text. A missing SEQUENCE therefore writes
            // "0", not an empty column.
            sb.append(clazz).append(FS)
                .append(created).append(FS)
                .append(dtstamp).append(FS)
                .append(description).append(FS)
                .append(duration).append(FS)
                .append(dtend).append(FS)
                .append(geo).append(FS)
                .append(lastModified).append(FS)
                .append(location).append(FS)
                .append(organizer).append(FS)
                .append(priority).append(FS)
                .append(sequence).append(FS)
                .append(dtstart).append(FS)
                .append(status).append(FS)
                .append(summary).append(FS)
                .append(transp).append(FS)
                .append(uid)
                .append(RS);

            // The attendee header is written whether the list is empty or not, so an event without
            // attendees gives the header line and the column row but no data rows.
            sb.append("{{{+").append(tableNm).append("_event_attendee+}}}").append(RS);
            // There are four columns: the email column holds getEmail(), which already combines
            // the CN with the address.
            sb.append("role").append(FS).append("partstat").append(FS).append("rsvp").append(FS).append("email").append(RS);
            // Each call to AttendeeData.toMsv adds exactly one RS-terminated row.
            for(AttendeeData a : attendees) {
                sb.append(a.toMsv());
            }

            // The alarm section always follows the attendee section, so readers can expect all
            // three section headers in this order.
            sb.append("{{{+").append(tableNm).append("_event_alarm+}}}").append(RS);
            sb.append("action").append(FS).append("description").append(FS).append("trigger").append(RS);
            for(AlarmData a : alarms) {
                sb.append(a.toMsv());
            }

            return sb.toString();
        }
    }

    /**
     * Holds one ATTENDEE's parameters as strings. Role, partstat and rsvp are kept apart, while cn
     * and email are merged only when read through getEmail.
     */
    static public class AttendeeData implements Serializable {
        private static final long serialVersionUID = 8954035479966398065L;
        private String role = "", partstat = "", rsvp = "";
        /**
         * These two fields start as null, unlike the others, so getEmail() can tell when neither
         * is present.
         */
        private String cn=null, email=null;

        /**
         * Like the other setters, this one ignores a null argument, so an absent ROLE stays "".
         */
        public void setRole(Role r) {
            if(r!=null)
                role = r.getValue();
        }
        public String getRole() {
            return role;
        }

        public void setPartstat(PartStat p) {
            if(p!=null)
                partstat = p.getValue();
        }
        public String getPartstat() {
            return partstat;
        }

        public void setRsvp(Rsvp r) {
            if(r!=null)
                rsvp = r.getValue();
        }
        public String getRsvp() {
            return rsvp;
        }

        public void setCn(Cn c) {
            if(c!=null)
                cn = c.getValue();
        }

        /**
         * Unlike the other setters, this one takes a plain string and stores null as well, which
         * matches the null start of the field.
         */
        public void setEmail(String email) {
            this.email = email;
        }
        public String getEmail() {
            // Gives "Cn <email>", "<email>" or "Cn", and null when neither is set.
            String value = null;

            if(cn!=null)
                value = cn;
            // With cn "Ann" and email "a@b", value is "Ann <a@b>". With cn alone, the result is
            // just "Ann", with no brackets.
            if(email!=null)
                value = (value==null?"<":value+" <")+email+">";

            return value;
        }

        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }

        public String toMsv() {
            StringBuilder sb = new StringBuilder();

            // The order here matches the four-column header written by EventData.toMsv. When
            // getEmail returns null, StringBuilder writes the text "null" in the last column.
            sb.append(role).append(FS).append(partstat).append(FS).append(rsvp).append(FS).append(getEmail()).append(RS);

            return sb.toString();
        }
    }

    /**
     * Holds the three alarm properties kept by parseCalendar as strings, each starting as "" so
     * that an absent property gives an empty column.
     */
    static public class AlarmData implements Serializable {
        private static final long serialVersionUID = 5869881911196470354L;
        private String action = "", description = "", trigger = "";

        public void setAction(Action a) {
            if(a!=null)
                action = a.getValue();
        }
        public String getAction() {
            return action;
        }

        public void setDescription(Description d) {
            if(d!=null)
                description = d.getValue();
        }
        public String getDescription() {
            return description;
        }

        /**
         * For a relative trigger, getValue gives the iCalendar duration text, such as -PT15M, and
         * for an absolute trigger it gives the date-time text. Neither form is reformatted by
         * parseDateTime.
         */
        public void setTrigger(Trigger t) {
            if(t!=null)
                trigger = t.getValue();
        }
        public String getTrigger() {
            return trigger;
        }

        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
        }

        /**
         * Writes one RS-terminated row whose three fields follow the action, description, trigger
         * header of the alarm section.
         */
        public String toMsv() {
            StringBuilder sb = new StringBuilder();

            sb.append(action).append(FS).append(description).append(FS).append(trigger).append(RS);

            return sb.toString();
        }
    }

}
