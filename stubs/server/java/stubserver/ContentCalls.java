/*
 * Stand-in for the association's server, which can't be had: the calls about the calendar,
 * upcoming events, the About and Contact pages, messages, the members' forum and the help desk.
 * Each answer is shaped the way its caller in the app parses it.
 */
package stubserver;

import static stubserver.AssociationServer.row;
import static stubserver.AssociationServer.status;
import static stubserver.AssociationServer.table;
import static stubserver.AssociationServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;
import java.util.Map;

final class ContentCalls {

    private final Store store;

    ContentCalls(Store store) {
        this.store = store;
    }

    /** The reply to a call (path in lower case, without /api), or null when the path is not one of these. */
    String answer(String path, Map<String, String> p) throws JSONException {
        String command = value(p, "Command");
        String credentialId = value(p, "CredentialID");
        switch (path) {
            case "/communication/getcalendarevents":
                return calendar(value(p, "MonthYear"));
            case "/communication/getupcomingevents":
                return events(command, credentialId, p);
            case "/communication/aboutus":
                return status(store.seed.getString("aboutUs"));
            case "/communication/contactus":
                return status(store.seed.getString("contactUs"));
            case "/communication/getmessagedetails":
                return messages(credentialId);
            case "/communication/communicationupdate":
                return readOn(value(p, "CommunicationUserID"));
            case "/member/memberforum":
                return forum(command, credentialId, p);
            case "/member/memberforumcomments":
                return comments(command, credentialId, p);
            case "/technicalhelpdesk/helpdesk":
                return helpdesk(command, credentialId, p);
            default:
                return null;
        }
    }

    /** GET_CALENDAR_EVENTS for MonthYear "MMM - yyyy": calendar entries and upcoming events of that month. */
    private String calendar(String monthYear) throws JSONException {
        YearMonth month;
        try {
            month = YearMonth.parse(monthYear.trim(), new DateTimeFormatterBuilder()
                    .parseCaseInsensitive().appendPattern("MMM - yyyy").toFormatter(Locale.ENGLISH));
        } catch (RuntimeException e) {
            return status("Invalid Month");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject c : store.calendar) {
            if (YearMonth.from(Store.DAY.parse(c.getString("EventDate"))).equals(month)) {
                rows.put(calendarRow(c.getString("EventDate"), c));
            }
        }
        for (Store.Event e : store.events) {
            if (YearMonth.from(e.date).equals(month)) {
                rows.put(calendarRow(Store.DAY.format(e.date), e.data));
            }
        }
        return rows.length() == 0 ? status("No Events Found For This Month") : table(rows);
    }

    private static JSONObject calendarRow(String date, JSONObject event) throws JSONException {
        JSONObject r = row("Events Found");
        r.put("EventDate", date);
        r.put("EventTitle", event.getString("EventTitle"));
        r.put("EventDescription", event.getString("EventDescription"));
        return r;
    }

    /** GET_UPCOMING_EVENTS, UpdateLikeViewCount (Source Like or View) and AttendEvent. */
    private String events(String command, String credentialId, Map<String, String> p) throws JSONException {
        if (command.equalsIgnoreCase("GET_UPCOMING_EVENTS")) {
            JSONArray rows = new JSONArray();
            for (Store.Event e : store.events) {
                JSONObject d = e.data;
                JSONObject r = row("Events Found");
                r.put("EventID", d.getInt("EventID"));
                r.put("LikeCount", e.likes.size());
                r.put("ViewCount", e.views.size());
                for (String key : new String[]{"EventTitle", "EventDescription", "EventStartTime", "EventEndTime",
                        "EventVenue", "EventHostedBy", "Latitude", "Longitude"}) {
                    r.put(key, d.getString(key));
                }
                r.put("EventDate", Store.DAY.format(e.date));
                r.put("Photo", store.address(d.getString("Photo")));
                r.put("LikeStatus", e.likes.contains(credentialId) ? "True" : "False");
                r.put("ViewStatus", e.views.contains(credentialId) ? "True" : "False");
                r.put("AttendEvent", e.attend.containsKey(credentialId) ? e.attend.get(credentialId) : "");
                rows.put(r);
            }
            return rows.length() == 0 ? status("No Upcoming Events") : table(rows);
        }
        Store.Event event = null;
        for (Store.Event e : store.events) {
            if (String.valueOf(e.data.getInt("EventID")).equals(value(p, "EventID"))) {
                event = e;
            }
        }
        if (event == null || store.member(credentialId) == null) {
            return status("INVALID EVENT");
        }
        if (command.equalsIgnoreCase("AttendEvent")) {
            String answer = value(p, "AttendEvent").toUpperCase(Locale.ENGLISH);
            if (!answer.equals("YES") && !answer.equals("MAYBE")) {
                return status("INVALID ANSWER");
            }
            event.attend.put(credentialId, answer);
            return status("UPDATED");
        }
        if (!command.equalsIgnoreCase("UpdateLikeViewCount")) {
            return status("INVALID COMMAND");
        }
        if (value(p, "Source").equalsIgnoreCase("View")) {
            event.views.add(credentialId);
            return status("VIEW UPDATED");
        }
        // Like: Flag True likes, False unlikes (no Flag toggles).
        boolean like = p.containsKey("Flag") ? value(p, "Flag").equalsIgnoreCase("True") : !event.likes.contains(credentialId);
        if (like) {
            event.likes.add(credentialId);
        } else {
            event.likes.remove(credentialId);
        }
        return status(like ? "Like" : "DisLike");
    }

    /** GetMessageDetails: the member's messages, newest first; ReadOn "" while unread. */
    private String messages(String credentialId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = store.deliveries.size() - 1; i >= 0; i--) {
            Store.Delivery d = store.deliveries.get(i);
            if (!d.credentialId.equals(credentialId)) {
                continue;
            }
            JSONObject m = d.message;
            JSONObject r = row("Available");
            r.put("CommunicationHistoryID", m.getInt("CommunicationHistoryID"));
            r.put("CommunicationID", m.getInt("CommunicationID"));
            r.put("CommunicationUserID", d.id);
            r.put("AttachmentID", m.getString("AttachmentID"));
            r.put("Attachment", store.address(m.getString("Attachment")));
            for (String key : new String[]{"IsStar", "Title", "Message", "Source", "CreatedOn"}) {
                r.put(key, m.getString(key));
            }
            r.put("ReadOn", d.readOn);
            rows.put(r);
        }
        return table(rows);
    }

    /** READON: records when the member read the message. */
    private String readOn(String deliveryId) throws JSONException {
        for (Store.Delivery d : store.deliveries) {
            if (String.valueOf(d.id).equals(deliveryId.trim())) {
                if (d.readOn.isEmpty()) {
                    d.readOn = Store.STAMP.format(LocalDateTime.now());
                }
                return status("Record Is Updated");
            }
        }
        return status("Record Not Found");
    }

    private JSONObject forumRow(Store.Topic t) throws JSONException {
        JSONObject d = t.data;
        JSONObject sender = store.member(d.getString("CredentialID"));
        JSONObject r = row("Available");
        r.put("MessageID", String.valueOf(d.get("MessageID")));
        for (String key : new String[]{"CredentialID", "Title", "Message", "Source", "MessageDate", "MesageTime"}) {
            r.put(key, d.getString(key));
        }
        r.put("IsApproved", String.valueOf(d.getBoolean("IsApproved")));
        r.put("SenderName", sender.getString("UserName"));
        r.put("Photo", store.address(sender.optString("Photo", "")));
        r.put("ForumAttachment", store.address(d.getString("ForumAttachment")));
        return r;
    }

    private Store.Topic topic(String messageId) throws JSONException {
        for (Store.Topic t : store.forum) {
            if (String.valueOf(t.data.get("MessageID")).equals(messageId.trim())) {
                return t;
            }
        }
        return null;
    }

    /** ViewForumMessages (all approved, Table1 comment counts), GetSentForumMessages (own), SendForumMessage. */
    private String forum(String command, String credentialId, Map<String, String> p) throws JSONException {
        if (command.equalsIgnoreCase("SendForumMessage")) {
            if (store.member(credentialId) == null) {
                return status("INVALID_USER");
            }
            if (value(p, "Title").trim().isEmpty() || value(p, "Message").trim().isEmpty()) {
                return status("Please enter title and message");
            }
            LocalDateTime now = LocalDateTime.now();
            JSONObject d = new JSONObject();
            d.put("MessageID", store.nextId++);
            d.put("CredentialID", credentialId);
            d.put("Title", value(p, "Title"));
            d.put("Message", value(p, "Message"));
            d.put("Source", "Mobile");
            d.put("IsApproved", true);
            d.put("MessageDate", Store.DAY.format(now));
            d.put("MesageTime", Store.TIME.format(now));
            d.put("ForumAttachment", store.uploaded(value(p, "ImageName")));
            Store.Topic t = new Store.Topic();
            t.data = d;
            store.forum.add(t);
            return status("Message Details Sent Successfully");
        }
        boolean own = command.equalsIgnoreCase("GetSentForumMessages");
        if (!own && !command.equalsIgnoreCase("ViewForumMessages")) {
            return status("INVALID COMMAND");
        }
        JSONArray rows = new JSONArray();
        JSONArray counts = new JSONArray();
        for (int i = store.forum.size() - 1; i >= 0; i--) {
            Store.Topic t = store.forum.get(i);
            if (own ? !t.data.getString("CredentialID").equals(credentialId) : !t.data.getBoolean("IsApproved")) {
                continue;
            }
            rows.put(forumRow(t));
            int approved = 0;
            for (JSONObject c : t.answers) {
                approved += c.getBoolean("IsApproved") ? 1 : 0;
            }
            JSONObject count = new JSONObject();
            count.put("MessageID", String.valueOf(t.data.get("MessageID")));
            count.put("CommentCount", approved);
            counts.put(count);
        }
        if (rows.length() == 0) {
            rows.put(row("No Messages Available"));
        }
        JSONObject reply = new JSONObject();
        reply.put("Table", rows);
        reply.put("Table1", counts);
        return reply.toString();
    }

    /** GetForumMessagesComments (oldest first) and SendForumMessageComment. */
    private String comments(String command, String credentialId, Map<String, String> p) throws JSONException {
        Store.Topic t = topic(value(p, "MessageID"));
        if (t == null) {
            return status("Message Not Found");
        }
        if (command.equalsIgnoreCase("SendForumMessageComment")) {
            if (store.member(credentialId) == null) {
                return status("INVALID_USER");
            }
            if (value(p, "Comment").trim().isEmpty()) {
                return status("Please enter comment");
            }
            LocalDateTime now = LocalDateTime.now();
            JSONObject c = new JSONObject();
            c.put("CommentID", store.nextId++);
            c.put("CredentialID", credentialId);
            c.put("Comment", value(p, "Comment"));
            c.put("IsApproved", true);
            c.put("CommentDate", Store.DAY.format(now));
            c.put("CommentTime", Store.TIME.format(now));
            t.answers.add(c);
            return status("Comment Sent Successfully");
        }
        if (!command.equalsIgnoreCase("GetForumMessagesComments")) {
            return status("INVALID COMMAND");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject c : t.answers) {
            JSONObject r = row("Available");
            r.put("CommentID", String.valueOf(c.get("CommentID")));
            for (String key : new String[]{"Comment", "CommentDate", "CommentTime", "CredentialID"}) {
                r.put(key, c.getString(key));
            }
            r.put("IsApproved", String.valueOf(c.getBoolean("IsApproved")));
            r.put("CommentedBy", store.member(c.getString("CredentialID")).getString("UserName"));
            rows.put(r);
        }
        return rows.length() == 0 ? status("No Comments Available") : table(rows);
    }

    private String reason(String reasonId) throws JSONException {
        for (JSONObject r : Store.list(store.seed.getJSONArray("helpdeskReasons"))) {
            if (r.getString("HelpdeskReasonID").equals(reasonId.trim())) {
                return r.getString("Reason");
            }
        }
        return null;
    }

    /** A help-desk request as its row (HelpDesk), or as the base of its reply rows (HelpDeskResponseDetails). */
    private JSONObject requestRow(Store.Topic t, String response) throws JSONException {
        JSONObject d = t.data;
        JSONObject r = row(response);
        for (String key : new String[]{"HelpdeskReasonID", "HelpDeskReqID", "Description", "Status", "RequestDate", "RequestTime"}) {
            r.put(key, d.getString(key));
        }
        r.put("Reason", reason(d.getString("HelpdeskReasonID")));
        r.put("ImageName", store.address(d.getString("ImageName")));
        r.put("UserName", store.member(d.getString("CredentialID")).getString("UserName"));
        return r;
    }

    /** GETRESPONSE_HELPDESK, GET_HELPDESKREASON, REQUEST_HELPDESK, GETALLRESPONSE_HELPDESK, RESPONSETO_HELPDESK. */
    private String helpdesk(String command, String credentialId, Map<String, String> p) throws JSONException {
        if (command.equalsIgnoreCase("GET_HELPDESKREASON")) {
            return table(store.seed.getJSONArray("helpdeskReasons"));
        }
        JSONObject member = store.member(credentialId);
        if (member == null) {
            return status("INVALID_USER");
        }
        LocalDateTime now = LocalDateTime.now();
        if (command.equalsIgnoreCase("GETRESPONSE_HELPDESK")) {
            JSONArray rows = new JSONArray();
            for (int i = store.helpdesk.size() - 1; i >= 0; i--) {
                Store.Topic t = store.helpdesk.get(i);
                if (t.data.getString("CredentialID").equals(credentialId)) {
                    rows.put(requestRow(t, "Available"));
                }
            }
            return table(rows);
        }
        if (command.equalsIgnoreCase("REQUEST_HELPDESK")) {
            if (reason(value(p, "HelpdeskReasonID")) == null) {
                return status("Please select Reason !");
            }
            if (value(p, "Description").trim().isEmpty()) {
                return status("Please enter comment !");
            }
            JSONObject d = new JSONObject();
            d.put("HelpDeskReqID", String.valueOf(store.nextId++));
            d.put("CredentialID", credentialId);
            d.put("HelpdeskReasonID", value(p, "HelpdeskReasonID").trim());
            d.put("Description", value(p, "Description"));
            d.put("ImageName", store.uploaded(value(p, "ImageName")));
            d.put("Status", "OPEN");
            d.put("RequestDate", Store.DAY.format(now));
            d.put("RequestTime", Store.TIME.format(now));
            Store.Topic t = new Store.Topic();
            t.data = d;
            store.helpdesk.add(t);
            return status("SUCCESS");
        }
        Store.Topic request = null;
        for (Store.Topic t : store.helpdesk) {
            if (t.data.getString("HelpDeskReqID").equals(value(p, "HelpDeskReqID").trim())) {
                request = t;
            }
        }
        if (request == null) {
            return status("Request Not Found");
        }
        if (command.equalsIgnoreCase("RESPONSETO_HELPDESK")) {
            if (value(p, "Description").trim().isEmpty()) {
                return status("Please enter comment !");
            }
            JSONObject reply = new JSONObject();
            reply.put("CreatedBy", member.getString("UserName"));
            reply.put("Description", value(p, "Description"));
            reply.put("ResponseDate", Store.DAY.format(now));
            reply.put("ResponseTime", Store.TIME.format(now));
            request.answers.add(reply);
            return status("SUCCESS");
        }
        if (!command.equalsIgnoreCase("GETALLRESPONSE_HELPDESK")) {
            return status("INVALID COMMAND");
        }
        // Reply rows: the request's fields, with Reason and ImageName empty (the details screen
        // hides them on replies) and the reply's text, author and time.
        JSONArray rows = new JSONArray();
        for (JSONObject a : request.answers) {
            JSONObject r = requestRow(request, "Available");
            r.put("Reason", "");
            r.put("ImageName", "");
            for (String key : new String[]{"CreatedBy", "Description", "ResponseDate", "ResponseTime"}) {
                r.put(key, a.getString(key));
            }
            rows.put(r);
        }
        return table(rows);
    }
}
