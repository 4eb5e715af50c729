package stubserver;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's data, kept in memory for the life of one start(): what earlier calls built,
 * plus the server's own reference tables (cities, level rules).
 */
final class State {

    /** The server's clock zone: the app reads server times as UTC+8. */
    static final ZoneId ZONE = ZoneOffset.ofHours(8);

    /** How long a client token is valid, reported to the client as "expireTime" (seconds). */
    static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 60 * 60;

    static final class Client {
        long clientId;
        String token;
        String refreshToken;
        String imei;
        String systemInfo;
        String channel;
        String version;
        String deviceToken;
        /** The account logged in on this client; 0 when none. */
        long accountId;
    }

    static final class Account {
        long accountId;
        /** The login name shown as the user's id; an e-mail account's is its address. */
        String userId;
        String email = "";
        String passwordSalt;
        String passwordHash;
        /** For accounts of an outside sign-in (e.g. "facebook"), its type and user id there. */
        String extType;
        String extId;
        String nickname = "";
        String portrait = "";
        String headPicture = "";
        String signature = "";
        String gender = "0";
        String mem = "";
        int age;
        int weight;
        int cityId;
        int credit;
        int scope;
        int level;
        boolean userIdReset;
        /** The access token of its Strava connection, or null when not connected. */
        String stravaToken;
    }

    static final class City {
        final int cityId;
        final String chName;
        final double lat;
        final double lng;

        City(int cityId, String chName, double lat, double lng) {
            this.cityId = cityId;
            this.chName = chName;
            this.lat = lat;
            this.lng = lng;
        }
    }

    static final class Mail {
        final String to;
        final String code;
        final long time;

        Mail(String to, String code, long time) {
            this.to = to;
            this.code = code;
            this.time = time;
        }
    }

    /** A saved ride, as far as the account totals need it. */
    static final class Ride {
        /** The record id the app knows the ride by. */
        long recordId;
        long accountId;
        long startTime;
        /** Metres. */
        int distance;
        /** Seconds. */
        long duration;
        /** Metres climbed. */
        long climb;
        /** Metres ridden uphill. */
        long climbDistance;
        int maxSpeed;
        int calories;
        int score;
        /** The rest of the uploaded record file (Records.upload). */
        String localRecordId = "";
        long streamId;
        long endTime;
        int avgSpeed;
        long climbTime;
        double startLat;
        double startLng;
        double endLat;
        double endLng;
        String pace = "";
        /** The track rows "lat,lng,alt,type,cadence,heartrate,power,distance,time;" of the record file. */
        String track = "";
        /** The ids of the segments the app matched in the track, comma-separated (the upload's matchSegmentIds). */
        String matchSegmentIds = "";
    }

    /** A rider's last shared position in a team (live location, Rides). */
    static final class TeamLocation {
        String teamKey;
        long accountId;
        double lat;
        double lng;
        /** Metres ridden so far. */
        int distance;
        /** Metres per hour. */
        int speed;
        long time;
    }

    /** A medal of the catalogue. */
    static final class Medal {
        long medalId;
        int medalType;
        String medalName;
        String medalIcon;
        String ruleRef;
        String medalIconEn;
        /** The grey icons a medal not won yet shows. */
        String medalIconDark;
        String medalIconDarkEn;
        String medalDesc;
        String medalDescEn;
        /** The medal's grades, easiest first (the app's "extDiffi"). */
        final List<MedalTier> tiers = new ArrayList<>();
    }

    /** One grade of a medal: its rule "first/second/third" (e.g. km / average km/h / hours at most). */
    static final class MedalTier {
        long medalDiffiId;
        int diffi;
        String ruleRef;
        String icon;
        String iconEn;
    }

    /** A medal granted to an account. */
    static final class Grant {
        long accountId;
        long medalId;
        int diffi;
        long recordId;
        /** When it was granted (epoch ms). */
        long time;
    }

    /** An account following another (the app's "friend"). */
    static final class Follow {
        long fromAccountId;
        long toAccountId;
        long time;
    }

    /** A photo of an account's album. */
    static final class Photo {
        long photoId;
        long accountId;
        String photoUrl;
        String photoPreUrl;
        String photoDesc = "";
        long time;
    }

    /**
     * An entry of the feeds: a ride's stream (recordId > 0) or a moment posted on its own (journalId > 0),
     * with the text and photos its owner adds, the accounts that gave it kudos and that collected it.
     */
    static final class Stream {
        long streamId;
        long accountId;
        long recordId;
        long journalId;
        long time;
        String content = "";
        final List<Long> photoIds = new ArrayList<>();
        final List<Long> kudos = new ArrayList<>();
        final List<Long> collectors = new ArrayList<>();
    }

    /** A comment on a stream. */
    static final class Comment {
        long commentId;
        long streamId;
        long accountId;
        String content;
        long time;
        /** The account ids the comment mentions, comma-separated. */
        String atlist = "";
        /** Whether the stream's owner has seen it in the message detail. */
        boolean seen;
        /** Whether the mentioned accounts have seen it. */
        boolean atSeen;
    }

    /** A banner of the recommended feed, with the link its tap follows. */
    static final class Banner {
        long bannerId;
        String faceImage;
        String action;
        String url;
    }

    /** A feedback message sent from the more page. */
    static final class Feedback {
        long accountId;
        String text;
        /** The addresses of its uploaded pictures, comma-separated. */
        String images;
        long time;
    }

    static final class Message {
        long messageId;
        long toAccountId;
        /** 0 for a system message. */
        long fromAccountId;
        String content;
        long time;
        boolean read;
        /** What the text goes with, e.g. "img=ADDRESS" for a picture; "" when nothing. */
        String param = "";
    }

    /** A route book on the server: the uploaded rbx file is kept in files under its download path. */
    static final class Routebook {
        long routebookId;
        long accountId;
        String name = "";
        String codingType = "";
        String createTime = "";
        String duration = "";
        long distance;
        String rampHeight = "";
        long refRecordId;
        int downloadTimes;
        String lastDownloadTime = "";
        String path;
    }

    /** A segment made of a route book's track; its efforts are found in the rides' tracks (Segments). */
    static final class Segment {
        long segmentId;
        long accountId;
        long routebookId;
        String name = "";
        String desc = "";
        /** 0 private, 1 public. */
        int scope;
        /** Points "lat,lng,alt;" as the route book holds them. */
        String track = "";
        String codingType = "WGS-84";
        long distance;
        long createTime;
        final java.util.Set<Long> subscribers = new java.util.LinkedHashSet<>();
    }

    static final class SegmentComment {
        long commentId;
        long segmentId;
        long accountId;
        String body = "";
        String image = "";
        long time;
        int topLevel;
    }

    /** A rider's question (-1) or support (1) of one effort on a segment. */
    static final class SegmentVote {
        long segmentId;
        long recordId;
        long startNo;
        long accountId;
        int vote;
    }

    /** A route book in an account's list, under the name the account gave it. */
    static final class MyRoutebook {
        long accountId;
        long routebookId;
        String localAlias;
    }

    /** A bike computer bound to an account (bbs_bindBBS), with the firmware it last reported. */
    static final class BikeComputer {
        long sid;
        long accountId;
        String sn;
        String type;
        String firmware = "";
        /** FIT time (as the app sends it) of the newest ride synced from it; 0 before any. */
        long lastFitTime;
    }

    /** Firmware the server offers for a bike computer type. */
    static final class Firmware {
        final String type;
        final String version;
        final String url;

        Firmware(String type, String version, String url) {
            this.type = type;
            this.version = version;
            this.url = url;
        }
    }

    /** A published app version. */
    static final class Release {
        String version;
        String url;
        String feature;
        boolean forced;
    }

    final Map<String, Client> clients = new HashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final List<City> cities = new ArrayList<>();
    /** The city of the server's own network, where local addresses are placed. */
    final City homeCity;
    final List<Mail> mails = new ArrayList<>();
    final List<Ride> rides = new ArrayList<>();
    final List<TeamLocation> teamLocations = new ArrayList<>();
    final List<Medal> medals = new ArrayList<>();
    final List<Grant> grants = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Release> releases = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Photo> photos = new ArrayList<>();
    final List<Stream> streams = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Routebook> routebooks = new ArrayList<>();
    final List<MyRoutebook> myRoutebooks = new ArrayList<>();
    final List<Segment> segments = new ArrayList<>();
    final List<SegmentComment> segmentComments = new ArrayList<>();
    final List<SegmentVote> segmentVotes = new ArrayList<>();
    final List<BikeComputer> bikeComputers = new ArrayList<>();
    /** The firmware catalogue, one current version a bike computer type. */
    final List<Firmware> firmwares = new ArrayList<>();
    /** Uploaded files (pictures, track files...) by the path they are served under. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Level number to the history score it needs, ascending. */
    final Map<Integer, Integer> levelScores = new LinkedHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    State() {
        // City 2 is also the app's own default city.
        cities.add(new City(2, "北京", 39.9042, 116.4074));
        cities.add(new City(3, "上海", 31.2304, 121.4737));
        cities.add(new City(4, "广州", 23.1291, 113.2644));
        cities.add(new City(5, "深圳", 22.5431, 114.0579));
        cities.add(new City(6, "香港", 22.3193, 114.1694));
        cities.add(new City(7, "台北", 25.0330, 121.5654));
        cities.add(new City(8, "东京", 35.6762, 139.6503));
        cities.add(new City(9, "伦敦", 51.5072, -0.1276));
        cities.add(new City(10, "纽约", 40.7128, -74.0060));
        homeCity = cities.get(0);
        firmwares.add(new Firmware("bb18_3", "2.3.0", "http://files.api-host.example/firmware/bb18_3-2.3.0.zip"));
        firmwares.add(new Firmware("bb18s_3", "1.4.0", "http://files.api-host.example/firmware/bb18s_3-1.4.0.zip"));
        firmwares.add(new Firmware("bb16_1", "3.1.0", "http://files.api-host.example/firmware/bb16_1-3.1.0.bin"));
        for (int level = 1; level <= 12; level++) {
            levelScores.put(level, 100 * level * level);
        }
        // The server's own banner: it leads to the segment list.
        Banner banner = new Banner();
        banner.bannerId = 1;
        banner.faceImage = "http://pics.sport.example/banner/segments.jpg";
        banner.action = "segment-list";
        banner.url = "";
        banners.add(banner);
    }

    /** Keeps an uploaded file under a new path in the folder and returns that path ("folder/id-name"). */
    String store(String folder, String fileName, byte[] data) {
        String path = folder + "/" + newId() + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return path;
    }

    long newId() {
        return nextId++;
    }

    /** Random hex text of the given number of bytes. */
    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A six-digit verification code. */
    String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(Account a, String password) {
        a.passwordSalt = randomHex(8);
        a.passwordHash = hash(a.passwordSalt, password);
    }

    static boolean passwordMatches(Account a, String password) {
        return a.passwordHash != null && a.passwordHash.equals(hash(a.passwordSalt, password));
    }

    /** The account whose user id or e-mail is name (letter case ignored), or null. */
    Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (name.equalsIgnoreCase(a.userId) || name.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    Account accountByExt(String extType, String extId) {
        for (Account a : accounts.values()) {
            if (extType.equals(a.extType) && extId.equals(a.extId)) {
                return a;
            }
        }
        return null;
    }

    City city(int cityId) {
        for (City c : cities) {
            if (c.cityId == cityId) {
                return c;
            }
        }
        return null;
    }

    /** The nearest city within maxKm of the point, or null. */
    City nearestCity(double lat, double lng, double maxKm) {
        City best = null;
        double bestKm = maxKm;
        for (City c : cities) {
            double km = distanceKm(lat, lng, c.lat, c.lng);
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    /** Local-network addresses are in the server's own city; others are not known. */
    City cityOfAddress(InetAddress address) {
        if (address != null && (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress())) {
            return homeCity;
        }
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The code of the last mail sent to the address, or null. */
    String mailedCode(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equalsIgnoreCase(email.trim())) {
                return mails.get(i).code;
            }
        }
        return null;
    }

    /** Whether code is the one last mailed to the address. */
    boolean codeMatches(String email, String code) {
        String mailed = mailedCode(email);
        return mailed != null && mailed.equals(code.trim());
    }

    /** Uses up the codes mailed to the address. */
    void consumeCodes(String email) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        mails.removeIf(m -> m.to.toLowerCase(Locale.ROOT).equals(key));
    }

    /** Whether a client is logged in on the account. */
    boolean isOnline(long accountId) {
        for (Client c : clients.values()) {
            if (c.accountId == accountId) {
                return true;
            }
        }
        return false;
    }

    List<Ride> ridesOf(long accountId) {
        List<Ride> list = new ArrayList<>();
        for (Ride r : rides) {
            if (r.accountId == accountId) {
                list.add(r);
            }
        }
        return list;
    }

    /** The sum of the scores of all the account's rides. */
    int historyScore(long accountId) {
        int sum = 0;
        for (Ride r : ridesOf(accountId)) {
            sum += r.score;
        }
        return sum;
    }
}
