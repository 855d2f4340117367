// Stand-in for the app's REST backend (SMS sign-up, users, events, comments, gallery, friends, ratings, chat, FCM tokens):
// in-memory state, every TOKEN checked, answers in the headers and JSON keys the app's services read.
package hamro.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import hamro.stub.Backend.Req;
import hamro.stub.Backend.Res;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

final class Api {
    static final class User {
        long id, lastChange;
        String phone, pending, firstName, lastName, location, about, occupation, education, interests, places, experience, fcmKey, email, shareables;
        String avatar = "null";
        Long avatarId, birthDate;
        Integer gender = 2, language, secLanguage, pet, kids, smoke, car, transport;
        final Set<String> codes = new LinkedHashSet<>();
    }

    static final class Event {
        long id, userId, created;
        String name, desc, startTime, endTime, repeatable, isPrivate, avatar = "null", avatarCaption;
        JsonNode location;
        Long start, end, canceled;
        Integer times, frequency, limit;
    }

    static final class Attend {
        long id, eventId, userId, date;
        int status;
    }

    static final class Comment {
        long id, eventId, userId, date, replyTo;
        Long memorialId;
        String text, time;
        final Set<Long> likes = new HashSet<>();
    }

    /** A gallery picture, or a memorial when eventId is set (one id space, as GalleryService/STATUS deletes both). */
    static final class Item {
        long id, userId, created;
        Long eventId;
        String name, caption, location;
        int status, size;
        final Set<Long> likes = new HashSet<>();
    }

    static final class Friendship {
        long id, requester, responder, date;
        int status;
    }

    static final class Rating {
        long id, userId, rateBy, date;
        String comment;
        double rate;
    }

    static final class Room {
        long id, user1, user2;
    }

    static final class Chat {
        long id, roomId, senderId, date, time;
        String message;
        int status;
    }

    private final Map<Long, User> users = new TreeMap<>();
    private final Map<Long, Event> events = new TreeMap<>();
    private final Map<Long, Attend> attends = new TreeMap<>();
    private final Map<Long, Comment> comments = new TreeMap<>();
    private final Map<Long, Item> items = new TreeMap<>();
    private final Map<Long, Friendship> friendships = new TreeMap<>();
    private final Map<Long, Rating> ratings = new TreeMap<>();
    private final Map<Long, Room> rooms = new TreeMap<>();
    private final Map<Long, Chat> chats = new TreeMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();
    private final Path dir;
    private final Xmpp xmpp;
    private final ObjectMapper json;

    Api(Path dir, Xmpp xmpp, ObjectMapper json) {
        this.dir = dir;
        this.xmpp = xmpp;
        this.json = json;
    }

    private long id() {
        return nextId++;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** The user whose stored code signed the token (issuer = user id), or null. */
    private User auth(Req r) {
        if (r.token == null) return null;
        JsonNode pl = Jwt.payload(r.token);
        Long id = pl == null ? null : Text.num(pl.path("iss").asText());
        User u = id == null ? null : users.get(id);
        return u != null && Jwt.verify(r.token, u.codes) ? u : null;
    }

    synchronized Res handle(Req r) throws Exception {
        switch (r.path) {
            case "SMSService/sendSMS":
                return sendSms(r);
            case "SMSService/VerifyCode":
                return verifyCode(r);
        }
        User me = auth(r);
        if (me == null) {
            Backend.log("token rejected for " + r.path);
            if (r.path.equals("GalleryService/MEMORIAL") && r.method.equals("GET"))
                return Res.text("TOKEN", "text/plain");
            if (r.path.equals("CommentService/ACTION")) return Res.header("ID", 0);
            return Res.of(401);
        }
        if (r.path.startsWith("fcm/status/")) {
            return users.get(Text.num(r.path.substring(11))) != me ? Res.of(403) : Res.text(String.valueOf(me.fcmKey != null), "text/plain");
        }
        switch (r.path) {
            case "fcm/sync": {
                if (!String.valueOf(me.id).equals(r.p("userId")) || r.p("fcmKey") == null) return Res.text("false", "text/plain");
                me.fcmKey = r.p("fcmKey");
                return Res.text("true", "text/plain");
            }
            // ---- users and friends
            case "UserService/USER/PROFILE": {
                User u = users.get(r.l("USER_ID"));
                return u == null ? Res.of(404) : Res.json(userInfo(u, r.l("VIEWER")));
            }
            case "UserService/INFO": {
                User u = users.get(r.l("USER_ID"));
                return u == null ? Res.of(404) : Res.json(userCache(u));
            }
            case "UserService/CHANGED": {
                String[] ids = r.p("USERS") == null ? new String[0] : r.p("USERS").split(","), dates = r.p("DATES") == null ? new String[0] : r.p("DATES").split(",");
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < ids.length; i++) {
                    User u = users.get(Text.num(ids[i]));
                    Long since = i < dates.length ? Text.date(dates[i]) : null;
                    if (u != null && (since == null || u.lastChange > since)) out.add(userCache(u));
                }
                return Res.json(out);
            }
            case "UserService/USERS/PROFILE":
                return updateProfile(r, me);
            case "FriendService/FRIENDS/USER": {
                long u = r.l("id") == null ? -1 : r.l("id");
                List<Object> out = new ArrayList<>();
                for (Friendship f : friendships.values())
                    if (f.status == 1 && (f.requester == u || f.responder == u)) { long other = f.requester == u ? f.responder : f.requester; out.add(friend(f, u, other, other)); }
                return Res.json(out);
            }
            case "FriendService/FRIENDS/REQUESTS/USER": {
                long u = r.l("id") == null ? -1 : r.l("id");
                List<Object> out = new ArrayList<>();
                for (Friendship f : friendships.values())
                    if (f.status == 2 && f.responder == u) out.add(friend(f, f.requester, u, f.requester));
                return Res.json(out);
            }
            case "FriendService/FRIENDSHIP":
                return friendship(r, me);
            // ---- events
            case "EventService/CREATE":
            case "EventService/UPDATE":
                return saveEvent(r, me);
            case "EventService/DETAILS": {
                Event e = events.get(r.l("EVENT_ID"));
                return e == null ? Res.of(404) : Res.json(event(e, r.l("USER_ID")));
            }
            case "EventService/FILTER":
                return filter(r, me);
            case "EventService/CANCEL": {
                Event e = events.get(r.l("EVENT_ID"));
                if (e == null || e.userId != me.id) return Res.of(403);
                if (e.canceled == null) e.canceled = now();
                return Res.header("EVENT_ID", e.id);
            }
            case "EventService/JOIN": {
                Event e = events.get(r.l("EVENT_ID"));
                Long status = r.l("STATUS");
                if (e == null || e.canceled != null || !r.l("USER_ID").equals(me.id) || status == null || (status != 1 && status != 5)) return Res.of(409);
                Attend a = attendance(e.id, me.id);
                a.status = status.intValue();
                a.date = now();
                return Res.header("ATTEND_ID", a.id);
            }
            case "EventService/JOIN/LIST": {
                Event e = events.get(r.l("EVENT_ID"));
                if (e == null || e.canceled != null) return Res.of(409);
                long last = 0;
                String list = r.p("USER_IDS");
                for (String s : (list == null ? "" : list).split(",")) {
                    User u = users.get(Text.num(s));
                    if (u != null && u != me) last = invite(e, me, u);
                }
                return last == 0 ? Res.of(400) : Res.header("ATTEND_ID", last);
            }
            case "EventService/ATTENDEES": {
                List<Object> out = new ArrayList<>();
                for (Attend a : attends.values()) if (a.eventId == r.l("EVENT_ID") && a.status == 1) out.add(attendee(a));
                return Res.json(out);
            }
            case "EventService/AVATAR": {
                Event e = events.get(r.l("EVENT_ID"));
                if (e == null || e.userId != me.id || r.body.length == 0) return Res.of(400);
                store("Ev", e.id, r.p("NAME"), r.body);
                e.avatar = r.p("NAME");
                e.avatarCaption = r.p("CAPTION");
                return Res.header("ID", e.id);
            }
            // ---- comments, likes
            case "CommentService/COMMENTS":
                return Res.json(commentList(c -> c.memorialId == null && c.eventId == r.l("EVENT_ID")));
            case "CommentService/MEMORIAL_COMMENTS":
                return Res.json(commentList(c -> c.memorialId != null && c.memorialId.equals(r.l("MEMORIAL_ID"))));
            case "CommentService/WRITE":
            case "CommentService/WRITE_MEMORIAL": {
                Event e = events.get(r.l("EVENT_ID"));
                Item m = r.path.endsWith("MEMORIAL") ? items.get(r.l("MEMORIAL_ID")) : null;
                String text = r.p("USER_COMMENT");
                if (e == null || text == null || text.isBlank() || r.path.endsWith("MEMORIAL") && (m == null || m.status == 3)) return Res.of(400);
                Comment c = new Comment();
                c.id = id();
                c.eventId = e.id;
                c.memorialId = m == null ? null : m.id;
                c.userId = me.id;
                c.text = text;
                Long d = Text.date(r.p("COMMENT_DATE")), t = Text.date(r.p("COMMENT_TIME"));
                c.date = d == null ? now() : d;
                c.time = Text.time(t == null ? now() : t);
                Long reply = r.l("REPLY_TO");
                c.replyTo = reply == null ? 0 : reply;
                comments.put(c.id, c);
                return Res.header("COMMENT_ID", c.id);
            }
            case "CommentService/ACTION":
                return action(r, me);
            // ---- gallery, memorials
            case "GalleryService/SEND":
            case "GalleryService/MEMORIAL":
                if (r.method.equals("GET")) {
                    List<Object> out = new ArrayList<>();
                    for (Item i : items.values())
                        if (i.eventId != null && i.eventId.equals(r.l("EVENT_ID")) && i.status != 3 && (i.status != 4 || i.userId == me.id)) out.add(memorial(i, me.id));
                    return Res.json(out);
                }
                return upload(r, me);
            case "GalleryService/GALLERY": {
                long owner = r.l("USER_ID"), viewer = me.id;
                List<Object> out = new ArrayList<>();
                for (Item i : items.values())
                    if (i.eventId == null && i.userId == owner && i.status != 3
                            && (owner == viewer || i.status != 4 && (i.status != 5 || friendStatus(owner, viewer) == 1))) out.add(myFile(i));
                return Res.json(out);
            }
            case "GalleryService/STATUS":
            case "GalleryService/DELETE":
            case "GalleryService/CAPTION": {
                Item i = items.get(r.l("GALLERY_ID"));
                if (i == null || i.userId != me.id) return Res.of(404);
                if (r.path.endsWith("CAPTION")) i.caption = r.p("CAPTION");
                else setStatus(i, me, r.path.endsWith("DELETE") ? 3 : r.l("STATUS").intValue());
                return Res.header("ID", i.id);
            }
            // ---- ratings, reports
            case "RateService/RATE": {
                User u = users.get(r.l("USER_ID"));
                Double rate = Text.dbl(r.p("RATE"));
                if (u == null || u == me || !r.l("RATE_BY").equals(me.id) || rate == null || rate < 0 || rate > 5) return Res.of(400);
                Rating rt = ratings.values().stream().filter(x -> x.userId == u.id && x.rateBy == me.id).findFirst().orElse(null);
                if (rt == null) {
                    rt = new Rating();
                    rt.id = id();
                    rt.userId = u.id;
                    rt.rateBy = me.id;
                    ratings.put(rt.id, rt);
                }
                rt.rate = rate;
                rt.comment = r.p("COMMENT");
                Long d = Text.date(r.p("RATE_DATE"));
                rt.date = d == null ? now() : d;
                return Res.header("RATING_ID", rt.id);
            }
            case "RateService/RATE_RESULT": {
                long u = r.l("USER_ID");
                double sum = 0;
                int n = 0;
                for (Rating rt : ratings.values()) if (rt.userId == u) { sum += rt.rate; n++; }
                return Res.json(Map.of("rateAverage", n == 0 ? 0.0 : sum / n, "rateCount", n, "userId", u));
            }
            case "RateService/RATES": {
                List<Object> out = new ArrayList<>();
                for (Rating rt : ratings.values()) if (rt.userId == r.l("USER_ID")) out.add(rate(rt));
                return Res.json(out);
            }
            case "RateService/FEEDBACK": {
                Map<String, String> fb = new LinkedHashMap<>(r.params);
                fb.remove("TOKEN");
                feedbacks.add(fb);
                Backend.log("feedback #" + feedbacks.size() + " " + fb);
                return Res.header("RATING_ID", feedbacks.size());
            }
            case "CommonService/report": {
                Map<String, String> rep = new LinkedHashMap<>(r.params);
                rep.remove("TOKEN");
                reports.add(rep);
                Backend.log("report #" + reports.size() + " " + rep);
                return Res.header("RES", "pass");
            }
            // ---- chat
            case "ChatService/ROOM": {
                User other = users.get(r.l("USER2"));
                if (other == null || !r.l("USER1").equals(me.id) || other == me) return Res.of(400);
                return Res.header("ROOM_ID", room(me.id, other.id).id);
            }
            case "ChatService/SEND": {
                User to = users.get(r.l("RECEIVER_ID"));
                String msg = r.p("MESSAGE");
                if (to == null || to == me || !r.l("SENDER_ID").equals(me.id) || msg == null || msg.isBlank()) return Res.of(400);
                Room room = rooms.get(r.l("ROOM_ID"));
                if (room == null || !(room.user1 == me.id || room.user2 == me.id) || !(room.user1 == to.id || room.user2 == to.id)) room = room(me.id, to.id);
                Long seen = r.l("SEEN");
                Chat c = chat(room, me.id, to.id, msg, r.p("MESSAGE_DATE"), seen == null ? 0 : seen.intValue());
                return Res.header("CHAT_ID", c.id);
            }
            case "ChatService/CHATS/LAST": {
                Long roomId = r.l("ROOM_ID"), user = r.l("USER_ID"), since = Text.date(r.p("MSG_TIME"));
                long from = since == null ? 0 : since, who = user == null ? me.id : user;
                return Res.json(chatList(c -> c.time > from && (roomId == null || roomId <= 0 || c.roomId == roomId)
                        && inRoom(rooms.get(c.roomId), who) && inRoom(rooms.get(c.roomId), me.id)));
            }
        }
        return Res.of(404);
    }

    // ---- sign-up

    private Res sendSms(Req r) throws Exception {
        String phone = Text.norm(r.p("PhoneNumber"));
        if (phone == null || !phone.matches("\\d{11}")) return Res.header("ERROR", 7000);
        User u = users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.id = id();
            u.phone = phone;
            u.lastChange = now();
            users.put(u.id, u);
            xmpp.register(u.id);
        }
        u.pending = String.format("%05d", random.nextInt(100000));
        Files.writeString(dir.resolve("sms.txt"), phone + " " + u.pending + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Backend.log("SMS to " + phone + ": code " + u.pending);
        return Res.header("USER_ID", u.id);
    }

    private Res verifyCode(Req r) {
        JsonNode pl = r.token == null ? null : Jwt.payload(r.token);
        String iss = pl == null ? "" : Text.norm(pl.path("iss").asText());
        for (User u : users.values())
            if (iss.length() == 10 && u.phone.endsWith(iss) && u.pending != null && Jwt.verify(r.token, List.of(u.pending))) {
                u.codes.add(u.pending);
                u.pending = null;
                return Res.header("USER_ID", u.id);
            }
        return Res.header("USER_ID", 0);
    }

    private Res updateProfile(Req r, User me) {
        if (!me.equals(users.get(r.l("USER_ID")))) return Res.header("RES", "fail");
        Map<String, String> p = r.params;
        if (p.containsKey("FIRST_NAME")) me.firstName = p.get("FIRST_NAME");
        if (p.containsKey("LAST_NAME")) me.lastName = p.get("LAST_NAME");
        if (p.containsKey("LOCATION")) me.location = p.get("LOCATION");
        if (p.containsKey("ABOUT")) me.about = p.get("ABOUT");
        if (p.containsKey("OCCUPATION")) me.occupation = p.get("OCCUPATION");
        if (p.containsKey("EDUCATION")) me.education = p.get("EDUCATION");
        if (p.containsKey("INTERESTS")) me.interests = p.get("INTERESTS");
        if (p.containsKey("PLACES")) me.places = p.get("PLACES");
        if (p.containsKey("EXPERIENCE")) me.experience = p.get("EXPERIENCE");
        if (p.containsKey("EMAIL")) me.email = p.get("EMAIL");
        if (p.containsKey("SHAREABLES")) me.shareables = p.get("SHAREABLES");
        if (p.containsKey("PET")) me.pet = integer(p.get("PET"));
        if (p.containsKey("KIDS")) me.kids = integer(p.get("KIDS"));
        if (p.containsKey("SMOKE")) me.smoke = integer(p.get("SMOKE"));
        if (p.containsKey("CAR")) me.car = integer(p.get("CAR"));
        if (p.containsKey("TRANSPORTATION")) me.transport = integer(p.get("TRANSPORTATION"));
        if (p.containsKey("BIRTH_DATE")) me.birthDate = Text.date(p.get("BIRTH_DATE"));
        if (p.containsKey("GENDER")) me.gender = integer(p.get("GENDER"));
        if (p.containsKey("LANGUAGE")) me.language = integer(p.get("LANGUAGE"));
        if (p.containsKey("SEC_LANGUAGE")) me.secLanguage = integer(p.get("SEC_LANGUAGE"));
        if (me.gender == null) me.gender = 2;
        me.lastChange = now();
        return Res.header("RES", "pass");
    }

    private static Integer integer(String s) {
        Long l = Text.num(s);
        return l == null ? null : l.intValue();
    }

    private int friendStatus(long a, long b) {
        for (Friendship f : friendships.values())
            if (f.requester == a && f.responder == b || f.requester == b && f.responder == a) return f.status;
        return 0;
    }

    private Res friendship(Req r, User me) {
        if (r.method.equals("PUT")) {
            Friendship f = friendships.get(r.l("FRIENDSHIP_ID"));
            Long st = r.l("REQUEST_STATUS");
            if (f == null || st == null || f.responder != me.id) return Res.header("RES", "fail");
            f.status = st.intValue();
            return Res.header("RES", "pass");
        }
        User to = users.get(r.l("RESPONDER_ID"));
        if (to == null || to == me || !r.l("REQUESTER_ID").equals(me.id)) return Res.of(400);
        Friendship f = friendships.values().stream().filter(x -> x.requester == me.id && x.responder == to.id || x.requester == to.id && x.responder == me.id).findFirst().orElse(null);
        if (f == null) {
            f = new Friendship();
            f.id = id();
            friendships.put(f.id, f);
        } else if (f.status == 1 || f.status == 2 || f.status == 4) return Res.header("FRIENDSHIP_ID", f.id);
        f.requester = me.id;
        f.responder = to.id;
        f.status = 2;
        Long d = Text.date(r.p("REQUEST_DATE"));
        f.date = d == null ? now() : d;
        return Res.header("FRIENDSHIP_ID", f.id);
    }

    // ---- events

    private Res saveEvent(Req r, User me) throws Exception {
        boolean create = r.path.endsWith("CREATE");
        Event e = create ? new Event() : events.get(r.l("EVENT_ID"));
        if (e == null || create && !me.equals(users.get(r.l("USER_ID"))) || !create && e.userId != me.id) return Res.of(403);
        String name = r.p("EVENT_NAME");
        if (create && (name == null || name.trim().length() <= 2)) return Res.header("ERROR", 7001);
        if (create) {
            e.id = id();
            e.userId = me.id;
            e.created = now();
            e.times = e.frequency = e.limit = 0;
            e.repeatable = e.isPrivate = "false";
            e.startTime = e.endTime = "null";
        }
        if (name != null && name.trim().length() > 2) e.name = name;
        if (r.p("LOCATION") != null) {
            try {
                e.location = json.readTree(r.p("LOCATION"));
            } catch (Exception ex) {
                e.location = json.getNodeFactory().textNode(r.p("LOCATION"));
            }
        }
        if (r.p("EVENT_DESC") != null) e.desc = r.p("EVENT_DESC");
        Long s = Text.date(r.p("START_DATE")), en = Text.date(r.p("END_DATE"));
        if (s != null) e.start = s;
        if (en != null) e.end = en;
        if (e.start == null) e.start = Text.date(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        if (e.end == null || e.end < e.start) e.end = e.start;
        // A time sent blank is unset, like one not sent at creation ("null").
        if (r.p("START_TIME") != null) e.startTime = r.p("START_TIME").isBlank() ? "null" : Text.norm(r.p("START_TIME"));
        if (r.p("END_TIME") != null) e.endTime = r.p("END_TIME").isBlank() ? "null" : Text.norm(r.p("END_TIME"));
        if (r.p("REPEATABLE") != null) e.repeatable = String.valueOf(Text.isTrue(r.p("REPEATABLE")));
        if (r.p("PRIVATE") != null) e.isPrivate = String.valueOf(Text.isTrue(r.p("PRIVATE")));
        Integer t = integer(r.p("TIMES")), f = integer(r.p("FREQUENCY")), l = integer(r.p("LIMIT_ATTENDEE"));
        if (t != null) e.times = t;
        if (f != null) e.frequency = f;
        if (l != null) e.limit = l;
        events.put(e.id, e);
        return create ? Res.header("EVENT_ID", e.id) : Res.header("ID", e.id);
    }

    private Attend attendance(long eventId, long userId) {
        for (Attend a : attends.values()) if (a.eventId == eventId && a.userId == userId) return a;
        Attend a = new Attend();
        a.id = id();
        a.eventId = eventId;
        a.userId = userId;
        attends.put(a.id, a);
        return a;
    }

    private boolean joined(Event e, long user) {
        for (Attend a : attends.values()) if (a.eventId == e.id && a.userId == user && a.status == 1) return true;
        return false;
    }

    private boolean visible(Event e, long viewer) {
        if (!"true".equals(e.isPrivate) || e.userId == viewer) return true;
        for (Attend a : attends.values()) if (a.eventId == e.id && a.userId == viewer) return true;
        return false;
    }

    private Set<Long> friends(long u) {
        Set<Long> s = new HashSet<>();
        for (Friendship f : friendships.values())
            if (f.status == 1 && (f.requester == u || f.responder == u)) s.add(f.requester == u ? f.responder : f.requester);
        return s;
    }

    /** "true" means the caller; a number names a user; anything else is no criterion. */
    private static Long who(String v, long me) {
        if (v == null) return null;
        if ("true".equalsIgnoreCase(Text.norm(v))) return me;
        return Text.num(v);
    }

    /** Events matching any of the given people criteria (all visible events when none is given), then city and start. */
    private Res filter(Req r, User me) {
        Long byUser = who(r.p("USER_ID"), me.id), joint = who(r.p("USER_JOINT"), me.id), byFriends = who(r.p("USER_FRIENDS"), me.id), friendsJoint = who(r.p("USER_FRIENDS_JOINT"), me.id);
        boolean anyone = byUser == null && joint == null && byFriends == null && friendsJoint == null;
        String city = Text.norm(r.p("CITY")), startTime = Text.norm(r.p("START_TIME"));
        Long startDate = Text.date(r.p("START_DATE"));
        return Res.json(eventList(e -> {
            boolean match = anyone || byUser != null && e.userId == byUser || joint != null && joined(e, joint)
                    || byFriends != null && friends(byFriends).contains(e.userId)
                    || friendsJoint != null && friends(friendsJoint).stream().anyMatch(f -> joined(e, f));
            return match && visible(e, me.id)
                    && (city == null || city.isEmpty() || e.location != null && Text.norm(e.location.toString()).contains(city))
                    && (startDate == null || e.end >= startDate)
                    && (startTime == null || startTime.isEmpty() || "null".equals(e.startTime) || e.startTime.compareTo(startTime) >= 0);
        }, me.id));
    }

    private List<Object> eventList(Predicate<Event> p, Long viewer) {
        List<Object> out = new ArrayList<>();
        for (Event e : events.values()) if (p.test(e)) out.add(event(e, viewer));
        return out;
    }

    private long invite(Event e, User from, User to) {
        Attend a = attendance(e.id, to.id);
        if (a.status == 0 || a.status == 5 || a.status == 3) {
            a.status = 2;
            a.date = now();
        }
        chat(room(from.id, to.id), from.id, to.id, "*" + e.id + "*" + e.name, new java.util.Date().toString(), 2);
        return a.id;
    }

    // ---- comments and gallery

    private Res action(Req r, User me) {
        Long target = r.l("COMMENT_ID"), act = r.l("COMMENT_ACTION");
        if (r.host.startsWith("www.events-app.")) {
            // Memorial like/unlike (EventServices.likeMemorial): COMMENT_ID is the memorial, action 1 like, 0 unlike.
            Item m = items.get(target);
            if (m == null || m.eventId == null || m.status == 3 || act == null) return Res.header("ID", 0);
            if (act == 1) m.likes.add(me.id);
            else m.likes.remove(me.id);
            return Res.header("ID", m.id);
        }
        Comment c = comments.get(target);
        if (c == null || act == null || act != 1 && act != 2) return Res.header("ID", 0);
        if (act == 2) c.likes.remove(me.id);
        else if (!c.likes.add(me.id)) return Res.header("ID", -1);
        return Res.header("ID", id());
    }

    private void store(String kind, long owner, String name, byte[] body) throws Exception {
        Path d = dir.resolve("files").resolve(kind).resolve(String.valueOf(owner));
        Files.createDirectories(d.resolve("Thumb"));
        Path f = d.resolve(Path.of(name).getFileName());
        Files.write(f, body);
        Files.write(d.resolve("Thumb").resolve(f.getFileName()), body);
    }

    private Res upload(Req r, User me) throws Exception {
        boolean memorial = r.path.endsWith("MEMORIAL");
        Event e = memorial ? events.get(r.l("EVENT_ID")) : null;
        String name = r.p("NAME");
        if (r.body.length == 0 || name == null || name.isBlank() || !me.equals(users.get(r.l("USER_ID"))) || memorial && e == null) return Res.of(400);
        Item i = new Item();
        i.id = id();
        i.userId = me.id;
        i.eventId = memorial ? e.id : null;
        i.name = Path.of(name).getFileName().toString();
        i.caption = r.p("CAPTION");
        i.location = r.p("LOCATION");
        Long c = Text.date(r.p("CREATED_ON"));
        i.created = c == null ? now() : c;
        Long st = r.l("STATUS");
        i.status = st == null ? 1 : st.intValue();
        i.size = r.body.length;
        store(memorial ? "Ev" : "Pe", memorial ? e.id : me.id, i.name, r.body);
        items.put(i.id, i);
        if (!memorial && i.status == 2) setStatus(i, me, 2);
        return Res.header(memorial ? "MEMORIAL_ID" : "GALLERY_ID", i.id);
    }

    /** 2 makes the picture the user's avatar (the previous one goes back to public); leaving 2 drops the avatar. */
    private void setStatus(Item i, User me, int status) {
        if (status == 2 && i.eventId == null) {
            Item old = me.avatarId == null ? null : items.get(me.avatarId);
            if (old != null && old != i && old.status == 2) old.status = 1;
            me.avatar = i.name;
            me.avatarId = i.id;
            me.lastChange = now();
        } else if (me.avatarId != null && me.avatarId == i.id) {
            me.avatar = "null";
            me.avatarId = null;
            me.lastChange = now();
        }
        i.status = status;
    }

    // ---- chat

    private static boolean inRoom(Room room, Long user) {
        return room != null && user != null && (room.user1 == user || room.user2 == user);
    }

    private Room findRoom(Long a, Long b) {
        for (Room room : rooms.values())
            if (inRoom(room, a) && inRoom(room, b) && !a.equals(b)) return room;
        return null;
    }

    private Room room(long a, long b) {
        Room room = findRoom(a, b);
        if (room != null) return room;
        room = new Room();
        room.id = id();
        room.user1 = a;
        room.user2 = b;
        rooms.put(room.id, room);
        return room;
    }

    private Chat chat(Room room, long from, long to, String message, String messageDate, int status) {
        Chat c = new Chat();
        c.id = id();
        c.roomId = room.id;
        c.senderId = from;
        c.message = message;
        c.time = now();
        Long d = Text.date(messageDate);
        c.date = d == null ? c.time : d;
        c.status = status;
        chats.put(c.id, c);
        xmpp.relay(from, to, room.id, messageDate == null ? new java.util.Date(c.time).toString() : messageDate, c.time, message);
        return c;
    }

    private List<Object> chatList(Predicate<Chat> p) {
        List<Object> out = new ArrayList<>();
        for (Chat c : chats.values()) if (p.test(c)) out.add(chat(c));
        return out;
    }

    private List<Object> commentList(Predicate<Comment> p) {
        List<Object> out = new ArrayList<>();
        for (Comment c : comments.values()) if (p.test(c)) out.add(comment(c));
        return out;
    }

    // ---- JSON shapes (keys = the app models' bean properties)

    private static String fullName(User u) {
        return ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
    }

    private Map<String, Object> userInfo(User u, Long viewer) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("user_id", u.id);
        o.put("first_name", u.firstName);
        o.put("last_name", u.lastName);
        o.put("location", u.location);
        o.put("avatar", u.avatar);
        o.put("gender", u.gender);
        o.put("birth_date", u.birthDate);
        int fs = viewer == null || viewer == u.id ? 0 : friendStatus(u.id, viewer);
        o.put("friend", fs == 3 ? 0 : fs);
        o.put("about", u.about);
        o.put("occupation", u.occupation);
        o.put("education", u.education);
        o.put("interests", u.interests);
        o.put("language", u.language);
        o.put("sec_language", u.secLanguage);
        o.put("places", u.places);
        o.put("experience", u.experience);
        o.put("email", u.email);
        o.put("shareables", u.shareables);
        o.put("pet", u.pet);
        o.put("kids", u.kids);
        o.put("smoke", u.smoke);
        o.put("car", u.car);
        o.put("transport", u.transport);
        return o;
    }

    private static Map<String, Object> userCache(User u) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("userId", u.id);
        o.put("firstName", u.firstName);
        o.put("lastName", u.lastName);
        o.put("location", u.location);
        o.put("avatar", u.avatar);
        o.put("gender", String.valueOf(u.gender));
        o.put("lastChange", u.lastChange);
        return o;
    }

    /** A friendship row as the screens read it: requester/responder as given, name and avatar of the other user. */
    private Map<String, Object> friend(Friendship f, long requester, long responder, long other) {
        User u = users.get(other);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("friendship_id", f.id);
        o.put("requester_id", requester);
        o.put("responder_id", responder);
        o.put("request_status", f.status);
        o.put("request_date", f.date);
        o.put("first_name", u.firstName);
        o.put("last_name", u.lastName);
        o.put("avatar", u.avatar);
        o.put("location", u.location);
        o.put("gender", u.gender);
        return o;
    }

    private Map<String, Object> event(Event e, Long viewer) {
        int count = 0, comm = 0;
        for (Attend a : attends.values()) if (a.eventId == e.id && a.status == 1) count++;
        for (Comment c : comments.values()) if (c.eventId == e.id && c.memorialId == null) comm++;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("eventId", e.id);
        o.put("userId", e.userId);
        o.put("eventName", e.name);
        o.put("location", e.location);
        o.put("organizedBy", fullName(users.get(e.userId)));
        o.put("eventStartDate", e.start);
        o.put("eventEndDate", e.end);
        o.put("eventStartTime", e.startTime);
        o.put("eventEndTime", e.endTime);
        o.put("numberOfAttendees", count);
        o.put("eventComments", comm);
        o.put("repeatable", e.repeatable);
        o.put("times", e.times);
        o.put("frequency", e.frequency);
        o.put("limitAttendee", e.limit);
        o.put("isPrivate", e.isPrivate);
        o.put("eventDesc", e.desc);
        o.put("eventAvatar", e.avatar);
        o.put("eventCanceled", e.canceled);
        o.put("avatarCaption", e.avatarCaption);
        o.put("joint", viewer != null && (viewer == e.userId || joined(e, viewer)) ? 1 : 0);
        o.put("createDate", e.created);
        return o;
    }

    private Map<String, Object> attendee(Attend a) {
        User u = users.get(a.userId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("attendee_id", a.id);
        o.put("event_id", a.eventId);
        o.put("user_id", a.userId);
        o.put("user_name", fullName(u));
        o.put("avatar", u.avatar);
        o.put("location", u.location);
        o.put("gender", u.gender);
        o.put("status", a.status);
        o.put("attend_date", a.date);
        return o;
    }

    private Map<String, Object> comment(Comment c) {
        User u = users.get(c.userId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("event_comment_id", c.id);
        o.put("event_id", c.eventId);
        o.put("user_id", c.userId);
        o.put("user_name", fullName(u));
        o.put("user_avatar", u.avatar);
        o.put("location", u.location);
        o.put("gender", u.gender);
        o.put("user_comment", c.text);
        o.put("reply_to_comment", c.replyTo);
        o.put("likes", c.likes.size());
        o.put("comment_date", c.date);
        o.put("comment_time", c.time);
        return o;
    }

    private Map<String, Object> memorial(Item i, long viewer) {
        User u = users.get(i.userId);
        int comm = 0;
        for (Comment c : comments.values()) if (c.memorialId != null && c.memorialId == i.id) comm++;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("memorialId", i.id);
        o.put("eventId", i.eventId);
        o.put("userId", i.userId);
        o.put("userName", fullName(u));
        o.put("userAvatar", u.avatar);
        o.put("memorialName", i.name);
        o.put("location", i.location);
        o.put("memorialDate", i.created);
        o.put("memorialTime", Text.time(i.created));
        o.put("memorialLikes", i.likes.size());
        o.put("liked", i.likes.contains(viewer) ? 1 : 0);
        o.put("memorialComments", comm);
        o.put("isPrivate", String.valueOf(i.status == 4));
        o.put("memorialDesc", i.caption);
        o.put("memorialAvatar", i.name);
        o.put("avatarCaption", i.caption);
        return o;
    }

    private static Map<String, Object> myFile(Item i) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", i.id);
        o.put("name", i.name);
        o.put("caption", i.caption);
        o.put("type", "2");
        o.put("status", i.status);
        o.put("createdBy", i.userId);
        o.put("createdOn", i.created);
        o.put("size", i.size);
        return o;
    }

    private Map<String, Object> rate(Rating rt) {
        User by = users.get(rt.rateBy);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ratingId", rt.id);
        o.put("rateBy", rt.rateBy);
        o.put("userId", rt.userId);
        o.put("rateDate", rt.date);
        o.put("comment", rt.comment);
        o.put("gender", by.gender);
        o.put("rate", rt.rate);
        o.put("userName", fullName(by));
        o.put("avatar", by.avatar);
        o.put("location", by.location);
        return o;
    }

    private static Map<String, Object> chat(Chat c) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("chatId", c.id);
        o.put("roomId", c.roomId);
        o.put("senderId", c.senderId);
        o.put("message", c.message);
        o.put("messageDate", c.date);
        o.put("messageTime", c.time);
        o.put("status", c.status);
        return o;
    }
}
