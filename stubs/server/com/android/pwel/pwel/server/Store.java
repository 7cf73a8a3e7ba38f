// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the state every area shares, in memory.
package com.android.pwel.pwel.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, sessions, tokens, community messages and the latest app release.
 * The server handles each request while holding this object's lock; the methods are
 * synchronized too, so a test thread may read and change the store while the server runs.
 * Later areas add their own state here as fields.
 */
public final class Store {

    /** An account of the app's backend, with its community identity. */
    public static final class User {
        public int id;
        public String phone;
        public String password;
        public String nick;
        public String avatar;
        /** The community API's user id (UmengMineToken.id in the app). */
        public String communityUid;
        /** The community API's access token for this user. */
        public String communityToken;

        // ---- the profile (ProfileArea) ----
        /** Due date and birthday, epoch seconds (0 = not set). */
        public double preProduction, birthday;
        public String province, city, district;
        public int allowPregnancyReminder = 1;
        /** Weight and waist records, one a day, oldest first; the user's symptoms. */
        public List<Record> tizhong = new ArrayList<>(), fuwei = new ArrayList<>();
        public List<String> zhengzhuang = new ArrayList<>();
    }

    /** A value recorded at a time (epoch seconds). */
    public static final class Record {
        public long time;
        public double value;
    }

    /** A feedback message (put_suggestion). */
    public static final class Suggestion {
        public int userId;       // 0 = signed out
        public String content, qq, phone;
    }

    /** A message in a community user's message box. */
    public static final class Message {
        public static final String LIKE = "like", COMMENT = "comment", NOTICE = "notice";
        public String id;
        public String kind;
        public String toUid;
        public String fromUid;
        public String feedId;
        public String content;
        public long time;        // epoch seconds
        public boolean read;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();   // sid -> user id
    public final Set<String> appTokens = new HashSet<>();
    public final List<Message> messages = new ArrayList<>();
    /** Posts, comments, likes, favourites, topics, follows and reports of the community API. */
    public final CommunityStore community = new CommunityStore(this);

    /** The newest release the update check reports; tests may raise it. */
    public int releaseVersion = 1;
    public String releasePath = "/download/pwel.apk";
    public String releaseNotes = "";

    private int nextUserId = 1;

    /** A store filled from the seed data in stubs/server/data (users.json). */
    public static Store seeded() {
        Store s = new Store();
        for (User u : Data.list("users", User.class)) s.putUser(u);
        s.community.seed();
        return s;
    }

    // ---- users ----

    /** Creates an account with a fresh id, community uid and community token. */
    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        return putUser(u);
    }

    /** Adds a user as given, filling a missing id, nick, community uid and token. */
    public synchronized User putUser(User u) {
        if (u.id <= 0) u.id = nextUserId;
        nextUserId = Math.max(nextUserId, u.id + 1);
        if (u.nick == null) u.nick = u.phone;
        if (u.communityUid == null) u.communityUid = randomHex(24);
        if (u.communityToken == null) u.communityToken = randomHex(32);
        users.put(u.id, u);
        return u;
    }

    public synchronized User userById(int id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User userByCommunityUid(String uid) {
        for (User u : users.values()) if (u.communityUid != null && u.communityUid.equals(uid)) return u;
        return null;
    }

    public synchronized User userByCommunityToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) if (token.equals(u.communityToken)) return u;
        return null;
    }

    // ---- diet records ----

    /** Foods, daily needs, meals (data/diet.json) and each user's diet records. */
    public final DietStore diet = DietStore.seeded();

    // ---- sessions (the backend's cookie) ----

    public synchronized String newSession(User u) {
        String sid = randomHex(32);
        sessions.put(sid, u.id);
        return sid;
    }

    public synchronized User sessionUser(String sid) {
        Integer id = sid == null ? null : sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    public synchronized void endSession(String sid) {
        if (sid != null) sessions.remove(sid);
    }

    // ---- community app tokens (no user) ----

    public synchronized String newAppToken() {
        String t = randomHex(32);
        appTokens.add(t);
        return t;
    }

    public synchronized boolean isAppToken(String t) {
        return t != null && appTokens.contains(t);
    }

    // ---- community message box ----

    /** Puts an unread message of a kind (Message.LIKE/COMMENT/NOTICE) into toUid's box. */
    public synchronized Message addMessage(String toUid, String kind, String fromUid, String feedId, String content) {
        Message m = new Message();
        m.id = randomHex(24);
        m.kind = kind;
        m.toUid = toUid;
        m.fromUid = fromUid;
        m.feedId = feedId;
        m.content = content;
        m.time = System.currentTimeMillis() / 1000;
        messages.add(m);
        return m;
    }

    /** A user's messages of one kind, newest first. */
    public synchronized List<Message> messages(String uid, String kind) {
        List<Message> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.toUid.equals(uid) && m.kind.equals(kind)) out.add(m);
        }
        return out;
    }

    public synchronized int unread(String uid, String kind) {
        int n = 0;
        for (Message m : messages(uid, kind)) if (!m.read) n++;
        return n;
    }

    // ---- account codes (AccountArea) ----

    /** phone -> the captcha drawn in the last image for it */
    public final Map<String, String> captchas = new HashMap<>();
    /** phone -> the SMS code "sent" to it (logged; no SMS here) */
    public final Map<String, String> smsCodes = new HashMap<>();

    // ---- profile (ProfileArea) ----

    /** Feedback received, oldest first. */
    public final List<Suggestion> suggestions = new ArrayList<>();
    /** Uploaded avatars: name -> image bytes. */
    public final Map<String, byte[]> images = new HashMap<>();

    // ---- helpers ----

    public static String randomHex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sb.toString();
    }

    // ---- diet record: collections and user-defined foods (DietRecordArea) ----

    /** Each user's collected food keys, by user id. */
    public final Map<Integer, Set<String>> collections = new HashMap<>();
    /** User-defined foods by key ("diy1", "diy2"...). */
    public final Map<String, DietRecordArea.Diy> diyFoods = new LinkedHashMap<>();
    public int nextDiyFood = 1;
}
