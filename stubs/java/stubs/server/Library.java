/*
 * Keeps all server state in memory and answers requests given as parameter maps. handle checks
 * api_ver and parses request, then either answers itself or, for requests 1–3 and 5–7, first
 * checks the account token and its expiry and hands over to member. Time comes from now, which
 * adds the clock that passTime moves, so tests can expire tokens and blocks. Captchas are kept per
 * lowercased email and removed on their first check. publish leaves every new or changed recipe
 * unapproved until moderate runs, and feed returns approved recipes after the cursor, in the
 * chosen order, in pages of PAGE.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the recipe server stand-in (not part of the app): the state of the recipe server and its
 * answers, written from the app's callers (RecipeLib, RegistrationActivity, PinActivity, Bill).
 * Accounts with passwords, access and refresh tokens that expire, captchas, profiles, published
 * recipes (waiting for a moderator, then in the feed), likes, views and downloads, and the app's
 * latest release. The PIN request and the licence check always refuse; the purchase check answers
 * unpaid. Every answer is {"code":N,"data":"<JSON as a string>"}, except the purchase check's.
 */
final class Library {

    static final int PAGE = 6;
    static final long TOKEN_LIFE = 3600, REFRESH_LIFE = 30 * 86400L, BLOCK_TIME = 300;
    static final int MAX_FAILS = 5;
    static final int REFUSED = 105;

    private static final SecureRandom RANDOM = new SecureRandom();
    private final Gson gson = new Gson();

    final class Account {
        String email, password, nickname = "", country = "";
        String token = "", refresh = "";
        long tokenExpiry, refreshExpiry, blockedUntil;
        int fails;
        boolean captchaNeeded;
        final Set<Integer> liked = new HashSet<>();
    }

    final class Recipe {
        int id, likes, look, download;
        long date;
        boolean approved;
        Account author;
        String uuid, data, locale = "en", name = "", style = "", tags = "", logo = "";
        double og, fg, abv, ibu, srm;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    final Map<String, String> mail = new HashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private int nextId = 1;
    private long clock;
    String version = "1.8.3";
    int build = 85;

    /** A library with one brewer and eight recipes. */
    Library() {
        Account brewer = account("brewer@example.com", "Brewer#2024");
        brewer.nickname = "brewer";
        brewer.country = "CZ";
        String[][] seed = {
                {"Bohemian Pilsner", "Czech Premium Pale Lager", "lager, saaz", "12.0", "3.0", "35", "4"},
                {"Dry Stout", "Irish Stout", "dark, roast", "10.5", "2.8", "40", "35"},
                {"Session IPA", "American IPA", "hoppy", "11.5", "2.5", "45", "6"},
                {"Hefeweizen", "Weissbier", "wheat, banana", "12.5", "3.0", "12", "4"},
                {"Oatmeal Stout", "Oatmeal Stout", "dark, oats", "14.0", "4.0", "30", "30"},
                {"Robust Porter", "American Porter", "dark", "14.5", "4.0", "35", "28"},
                {"Farmhouse Saison", "Saison", "spicy", "13.0", "1.5", "28", "5"},
                {"Amber Ale", "American Amber Ale", "malty", "13.0", "3.2", "30", "14"}};
        long now = now();
        for (int i = 0; i < seed.length; i++) {
            String[] s = seed[i];
            JsonObject data = new JsonObject();
            data.addProperty("name", s[0]);
            data.addProperty("styleName", s[1]);
            data.addProperty("tags", s[2]);
            data.addProperty("OG", Double.parseDouble(s[3]));
            data.addProperty("FG", Double.parseDouble(s[4]));
            data.addProperty("IBU", Double.parseDouble(s[5]));
            data.addProperty("colorSRM", Double.parseDouble(s[6]));
            data.addProperty("ABV", (Double.parseDouble(s[3]) - Double.parseDouble(s[4])) * 0.52);
            JsonObject backup = new JsonObject();
            backup.addProperty("UUID", UUID.randomUUID().toString());
            backup.add("recipeData", data);
            Recipe r = publish(null, brewer, backup.get("UUID").getAsString(), backup.toString(), "en");
            r.approved = true;
            r.date = now - (seed.length - i) * 86400L;
            r.likes = (i * 5) % 8;
            r.look = 10 + (i * 7) % 11;
            r.download = (i * 3) % 8;
        }
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clock;
    }

    /** Lets time pass on the server (tokens and blocks expire). */
    void passTime(long seconds) {
        clock += seconds;
    }

    String captchaCode(String email) {
        Captcha c = captchas.get(email.toLowerCase(Locale.ROOT));
        return c == null ? null : c.code;
    }

    /** What a moderator does: every waiting recipe goes into the feed. */
    void moderate() {
        for (Recipe r : recipes) {
            r.approved = true;
        }
    }

    private Account account(String email, String password) {
        Account a = new Account();
        a.email = email.toLowerCase(Locale.ROOT);
        a.password = password;
        accounts.put(a.email, a);
        return a;
    }

    private static String random() {
        return new java.math.BigInteger(130, RANDOM).toString(32);
    }

    private String reply(int code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("data", data == null ? "" : data instanceof String ? (String) data : gson.toJson(data));
        return o.toString();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private String newCaptcha(String email) {
        Captcha c = new Captcha();
        captchas.put(email.toLowerCase(Locale.ROOT), c);
        return c.png;
    }

    /** A captcha is good for one try. */
    private boolean captchaOk(String email, String code) {
        Captcha c = captchas.remove(email.toLowerCase(Locale.ROOT));
        return c != null && code != null && c.code.equals(code.trim());
    }

    private Map<String, Object> session(Account a) {
        a.token = random();
        a.refresh = random();
        a.tokenExpiry = now() + TOKEN_LIFE;
        a.refreshExpiry = now() + REFRESH_LIFE;
        return map("login", a.email, "token", a.token, "token_r", a.refresh);
    }

    /** The purchase check (Bill): never paid here. */
    synchronized String bill(Map<String, String> p) {
        if ("3".equals(p.get("request"))) {
            return "{\"responseCode\":0,\"purchaseState\":100,\"voidedTimeMillis\":0}";
        }
        return "{\"responseCode\":6}";
    }

    synchronized String handle(Map<String, String> p) {
        if (!"1".equals(p.get("api_ver"))) return reply(2, null);
        String email = p.getOrDefault("email", "").toLowerCase(Locale.ROOT);
        Account a = accounts.get(email);
        int request;
        try {
            request = Integer.parseInt(p.getOrDefault("request", ""));
        } catch (NumberFormatException e) {
            return reply(100, null);
        }
        switch (request) {
            case 30: // captcha
                return reply(1, map("img", newCaptcha(email)));
            case 10: // sign up
                if (!captchaOk(email, p.get("captcha"))) return reply(110, map("img", newCaptcha(email)));
                if (a != null) return reply(107, null);
                if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return reply(103, null);
                account(email, p.get("password")).country = p.getOrDefault("country", "");
                return reply(1, null);
            case 31: // log in
                if (a == null) return reply(106, null);
                if (a.blockedUntil > now()) return reply(109, map("blockTime", a.blockedUntil - now()));
                if (a.captchaNeeded && !captchaOk(email, p.get("captcha"))) return reply(110, map("img", newCaptcha(email)));
                if (!a.password.equals(p.get("password"))) {
                    a.captchaNeeded = true;
                    if (++a.fails >= MAX_FAILS) {
                        a.fails = 0;
                        a.blockedUntil = now() + BLOCK_TIME;
                        return reply(109, map("blockTime", BLOCK_TIME));
                    }
                    return reply(111, map("img", newCaptcha(email)));
                }
                a.fails = 0;
                a.captchaNeeded = false;
                return reply(1, session(a));
            case 32: // refresh the session
                if (a == null || a.refresh.isEmpty() || !a.refresh.equals(p.get("refreshToken")) || a.refreshExpiry < now()) {
                    return reply(106, null);
                }
                return reply(1, session(a));
            case 11: // change password
                if (!captchaOk(email, p.get("captcha"))) return reply(110, map("img", newCaptcha(email)));
                if (a == null || !a.password.equals(p.get("password"))) return reply(106, null);
                if (p.getOrDefault("password_new", "").isEmpty()) return reply(103, null);
                a.password = p.get("password_new");
                return reply(1, null);
            case 33: // reset password: a new one goes out by mail
                if (!captchaOk(email, p.get("captcha"))) return reply(110, map("img", newCaptcha(email)));
                if (a == null) return reply(106, null);
                a.password = "Pw#" + random().substring(0, 8);
                a.token = a.refresh = "";
                mail.put(email, "Your new password: " + a.password);
                return reply(1, null);
            case 40: // PIN registration
                return reply(REFUSED, null);
            case 41: // licence check
                return reply(1, map("valid", 0));
            case 20: // releases and new recipes since lastDate
                return sync(p);
            case 1: case 2: case 3: case 5: case 6: case 7:
                if (!"0".equals(p.get("auth")) || a == null || a.token.isEmpty() || !a.token.equals(p.get("accountToken"))) {
                    return reply(101, null);
                }
                if (a.tokenExpiry < now()) return reply(102, null);
                return member(request, a, p);
            default:
                return reply(100, null);
        }
    }

    /** The requests that need a valid session. */
    private String member(int request, Account a, Map<String, String> p) {
        Recipe r = find(p.get("id"));
        switch (request) {
            case 1:
                return reply(1, feed(a, p));
            case 2:
                if (r == null || !r.approved && r.author != a) return reply(101, null);
                r.look++;
                r.download++;
                return reply(1, r.data);
            case 3:
                if (a.nickname.isEmpty()) return reply(204, null);
                String uuid = p.getOrDefault("uuid", "");
                Recipe own = null;
                for (Recipe mine : recipes) {
                    if (mine.author == a && mine.uuid.equals(uuid)) own = mine;
                }
                if (own != null && !own.approved) return reply(202, null);
                try {
                    publish(own, a, uuid, p.get("data"), p.getOrDefault("locale", "en"));
                } catch (RuntimeException e) {
                    return reply(103, null);
                }
                return reply(1, null);
            case 5:
                if (r == null || !r.approved) return reply(101, null);
                if (!a.liked.add(r.id)) return reply(201, null);
                r.likes++;
                return reply(1, null);
            case 6:
                return reply(1, map("nickname", a.nickname, "country", a.country));
            default: // 7, save the profile
                String nickname = p.getOrDefault("nickname", "");
                if (nickname.length() < 4 || nickname.length() > 20) return reply(103, null);
                for (Account other : accounts.values()) {
                    if (other != a && other.nickname.equalsIgnoreCase(nickname)) return reply(203, null);
                }
                a.nickname = nickname;
                a.country = p.getOrDefault("country", "");
                return reply(1, null);
        }
    }

    private Recipe find(String id) {
        for (Recipe r : recipes) {
            if (String.valueOf(r.id).equals(id)) return r;
        }
        return null;
    }

    /**
     * A new recipe (r null) or a new version of one, waiting for the moderator; its summary is read
     * from the recipe's JSON.
     */
    private Recipe publish(Recipe r, Account author, String uuid, String json, String locale) {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("recipeData");
        if (r == null) {
            r = new Recipe();
            r.id = nextId++;
            recipes.add(r);
        }
        r.approved = false;
        r.author = author;
        r.uuid = uuid;
        r.data = json;
        r.locale = locale;
        r.date = now();
        if (data != null) {
            r.name = data.has("name") ? data.get("name").getAsString() : "";
            r.style = data.has("styleName") ? data.get("styleName").getAsString() : "";
            r.tags = data.has("tags") ? data.get("tags").getAsString() : "";
            r.logo = data.has("logo") ? data.get("logo").getAsString() : "";
            r.og = data.has("OG") ? data.get("OG").getAsDouble() : 0;
            r.fg = data.has("FG") ? data.get("FG").getAsDouble() : 0;
            r.abv = data.has("ABV") ? data.get("ABV").getAsDouble() : 0;
            r.ibu = data.has("IBU") ? data.get("IBU").getAsDouble() : 0;
            r.srm = data.has("colorSRM") ? data.get("colorSRM").getAsDouble() : 0;
        }
        return r;
    }

    /**
     * The order (0 newest first, 1 name, 2 date, 3 likes, 4 views, 5 downloads), ties broken by id;
     * a page holds the recipes that come after the cursor item (lastID with lastStr or lastInt).
     */
    private static Comparator<Recipe> order(int order) {
        Comparator<Recipe> byId = Comparator.comparingInt(r -> -r.id);
        switch (order) {
            case 1: return Comparator.<Recipe, String>comparing(r -> r.name.toLowerCase(Locale.ROOT)).thenComparingInt(r -> r.id);
            case 2: return Comparator.<Recipe>comparingLong(r -> -r.date).thenComparing(byId);
            case 3: return Comparator.<Recipe>comparingInt(r -> -r.likes).thenComparing(byId);
            case 4: return Comparator.<Recipe>comparingInt(r -> -r.look).thenComparing(byId);
            case 5: return Comparator.<Recipe>comparingInt(r -> -r.download).thenComparing(byId);
            default: return byId;
        }
    }

    private List<Map<String, Object>> feed(Account a, Map<String, String> p) {
        int order = Integer.parseInt(p.getOrDefault("order", "0"));
        Comparator<Recipe> comparator = order(order);
        Recipe cursor = new Recipe();
        cursor.id = Integer.parseInt(p.getOrDefault("lastID", "0"));
        cursor.name = p.getOrDefault("lastStr", "");
        cursor.date = Long.parseLong(p.getOrDefault("lastInt", "0"));
        cursor.likes = cursor.look = cursor.download = (int) cursor.date;
        String filter = p.getOrDefault("filter", "").trim().toLowerCase(Locale.ROOT);
        List<Recipe> list = new ArrayList<>();
        for (Recipe r : recipes) {
            String text = (r.name + " " + r.style + " " + r.tags + " " + r.author.nickname).toLowerCase(Locale.ROOT);
            if (r.approved && text.contains(filter) && (cursor.id == 0 || comparator.compare(r, cursor) > 0)) {
                list.add(r);
            }
        }
        list.sort(comparator);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Recipe r : list.subList(0, Math.min(PAGE, list.size()))) {
            page.add(map("id", r.id, "date", r.date, "mName", r.name, "OG", r.og, "FG", r.fg, "ABV", r.abv,
                    "IBU", r.ibu, "SRM", r.srm, "styleName", r.style, "tags", r.tags, "logo", r.logo,
                    "author", r.author.nickname, "look", r.look, "download", r.download, "likes", r.likes,
                    "liked", a.liked.contains(r.id) ? 1 : 0, "locale", r.locale, "country", r.author.country,
                    "mNum", 0, "mFav", 0));
        }
        return page;
    }

    private String sync(Map<String, String> p) {
        long lastDate;
        try {
            lastDate = Long.parseLong(p.getOrDefault("lastDate", "0"));
        } catch (NumberFormatException e) {
            lastDate = 0;
        }
        Recipe newest = null;
        int newCount = 0;
        long lastRecipeDate = 0;
        for (Recipe r : recipes) {
            if (!r.approved) continue;
            lastRecipeDate = Math.max(lastRecipeDate, r.date);
            if (r.date > lastDate) {
                newCount++;
                if (newest == null || r.date > newest.date) newest = r;
            }
        }
        Map<String, Object> data = map("versionData", map("versionRU", version, "versionEN", version, "buildRU", build, "buildEN", build),
                "newRecipeData", newest == null ? null : map("id", newest.id, "mName", newest.name, "stylename", newest.style,
                        "logo_s", newest.logo, "date", newest.date, "newCount", newCount),
                "lastRecipeDate", lastRecipeDate);
        return reply(1, data);
    }
}
