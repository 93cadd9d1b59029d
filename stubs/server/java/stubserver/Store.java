/*
 * Stand-in for the association's server, which can't be had: the state it keeps in memory for
 * the life of the process, loaded at start from the one seed file stubs/server/seed.json.
 * Only org.json calls that Android's own org.json also has are used: the tests run this server
 * inside Robolectric, where Android's org.json is the one loaded.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Store {

    /** Date and time texts as the app shows or parses them. */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    static final class Device {
        final List<String> members = new ArrayList<>();
        boolean loggedOut;
    }

    static final class Event {
        JSONObject data;
        LocalDate date;
        final Set<String> likes = new HashSet<>();
        final Set<String> views = new HashSet<>();
        final Map<String, String> attend = new HashMap<>();
    }

    /** One message as one member received it (CommunicationUserID). */
    static final class Delivery {
        int id;
        String credentialId;
        String readOn;
        JSONObject message;
    }

    /** A forum message, or a help-desk request, with its comments or replies. */
    static final class Topic {
        JSONObject data;
        final List<JSONObject> answers = new ArrayList<>();
    }

    final String site;
    final File files;
    final File uploads;
    final File mail;
    final JSONObject seed;
    final int maxUserLimit;
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final List<JSONObject> calendar = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Delivery> deliveries = new ArrayList<>();
    final List<Topic> forum = new ArrayList<>();
    final List<Topic> helpdesk = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    final Set<String> otpVerified = new HashSet<>();
    int nextId = 1000;

    Store(File home, File dataDir, String site) throws IOException, JSONException {
        this.site = site;
        files = new File(home, "files");
        uploads = new File(dataDir, "uploads");
        mail = new File(dataDir, "mail.txt");
        seed = new JSONObject(new String(Files.readAllBytes(new File(home, "seed.json").toPath()), StandardCharsets.UTF_8));
        maxUserLimit = seed.getInt("MaxUserLimit");
        LocalDate today = LocalDate.now();

        for (JSONObject m : list(seed.getJSONArray("members"))) {
            members.put(m.getString("CredentialID"), m);
        }
        for (JSONObject d : list(seed.getJSONArray("devices"))) {
            Device device = new Device();
            device.loggedOut = d.getBoolean("IsLogout");
            device.members.addAll(strings(d.getJSONArray("members")));
            devices.put(d.getString("MobileIMEI"), device);
        }
        for (JSONObject c : list(seed.getJSONArray("calendarEvents"))) {
            LocalDate month = today.withDayOfMonth(1).plusMonths(c.getInt("MonthsFromNow"));
            c.put("EventDate", DAY.format(month.withDayOfMonth(Math.min(c.getInt("Day"), month.lengthOfMonth()))));
            calendar.add(c);
        }
        for (JSONObject e : list(seed.getJSONArray("upcomingEvents"))) {
            Event event = new Event();
            event.data = e;
            event.date = today.plusDays(e.getInt("DaysFromNow"));
            event.likes.addAll(strings(e.getJSONArray("LikedBy")));
            event.views.addAll(strings(e.getJSONArray("ViewedBy")));
            JSONObject attending = e.getJSONObject("Attending");
            for (Iterator<String> it = attending.keys(); it.hasNext(); ) {
                String key = it.next();
                event.attend.put(key, attending.getString(key));
            }
            events.add(event);
        }
        int deliveryId = 1;
        for (JSONObject msg : list(seed.getJSONArray("messages"))) {
            JSONObject readBy = msg.getJSONObject("ReadBy");
            for (String credentialId : strings(msg.getJSONArray("Recipients"))) {
                Delivery d = new Delivery();
                d.id = deliveryId++;
                d.credentialId = credentialId;
                d.readOn = readBy.has(credentialId) ? readBy.getString(credentialId) : "";
                d.message = msg;
                deliveries.add(d);
            }
        }
        for (JSONObject f : list(seed.getJSONArray("forumMessages"))) {
            forum.add(topic(f, "comments"));
        }
        for (JSONObject h : list(seed.getJSONArray("helpdeskRequests"))) {
            helpdesk.add(topic(h, "replies"));
        }
    }

    private static Topic topic(JSONObject data, String answers) throws JSONException {
        Topic t = new Topic();
        t.data = data;
        t.answers.addAll(list(data.getJSONArray(answers)));
        return t;
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    static List<String> strings(JSONArray array) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    /** The server's own address for a picture or page path ("files/x.png"); "" stays "". */
    String address(String path) throws JSONException {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return site + path;
    }

    /** The address of an uploaded file by the name the upload call handed out; "" stays "". */
    String uploaded(String name) throws JSONException {
        return name == null || name.trim().isEmpty() ? "" : address("uploads/" + new File(name.trim()).getName());
    }

    JSONObject member(String credentialId) throws JSONException {
        return credentialId == null ? null : members.get(credentialId);
    }

    /** The member with this login id and password, or null. */
    JSONObject login(String loginId, String password) throws JSONException {
        for (JSONObject m : members.values()) {
            if (m.getString("LoginID").equalsIgnoreCase(loginId.trim()) && m.getString("Password").equals(password)) {
                return m;
            }
        }
        return null;
    }

    Device device(String imei) throws JSONException {
        Device d = devices.get(imei);
        if (d == null) {
            d = new Device();
            devices.put(imei, d);
        }
        return d;
    }

    /** The name of a blood group or gender by its id, or null. */
    String name(String list, String idKey, String nameKey, Object id) throws JSONException {
        for (JSONObject row : list(seed.getJSONArray(list))) {
            if (String.valueOf(row.get(idKey)).equals(String.valueOf(id))) {
                return row.getString(nameKey);
            }
        }
        return null;
    }

    /** The e-mail it would send: printed to stdout and appended to mail.txt in the data dir. */
    void mail(String to, String subject, String text) throws JSONException {
        String letter = "----- mail " + STAMP.format(LocalDateTime.now()) + " -----\nTo: " + to
                + "\nSubject: " + subject + "\n\n" + text + "\n\n";
        System.out.print(letter);
        System.out.flush();
        try (FileOutputStream out = new FileOutputStream(mail, true)) {
            out.write(letter.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("stand-in server: cannot write " + mail + ": " + e);
        }
    }
}
