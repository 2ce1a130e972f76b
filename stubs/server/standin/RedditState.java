/*
 * Stand-in for reddit's servers and the media hosts (i.redd.it, preview.redd.it, v.redd.it, imgur,
 * gfycat, redgifs, deviantart, youtube thumbnails): the state the stand-in holds (subreddits, posts,
 * media, users with their votes, saves, hides, visits, subscriptions, multis and prefs, OAuth grants
 * and tokens) and reddit's JSON computed from it. RedditStandIn serves it; DataSet fills it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
import java.util.function.Function;

public final class RedditState {

  public static final class Subreddit {
    public String id, name, title, description, keyColor;
    public int subscribers;
    public boolean nsfw;
  }

  /** kind: image, imgur, gif, gifv, gallery, album, video, youtube, gfycat, redgifs, deviantart, self, crosspost */
  public static final class Post {
    public String id, kind, media, title, author, flair;
    public Subreddit sub;
    public boolean nsfw, richFlair;
    public int ageHours, ups, downs, comments;
    public List<String> gallery = new ArrayList<>();
    public Post crosspostOf;
  }

  /** A generated picture or clip: moving = gif/video, audio = a v.redd.it clip with sound. */
  public static final class Media {
    public String name;
    public int width, height;
    public boolean moving, audio;
  }

  public static final class User {
    public String id, name;
    public final List<Subreddit> subscriptions = new ArrayList<>();
    public final Map<String, List<Subreddit>> multis = new LinkedHashMap<>();
    public final List<String> saved = new ArrayList<>(); // fullnames, newest first
    public final Set<String> hidden = new HashSet<>(), visited = new HashSet<>();
    public final Map<String, Integer> votes = new HashMap<>();
    public final JsonObject prefs = new JsonObject();
  }

  private record Grant(User user, String clientId, String redirectUri, boolean permanent, String scope) {}

  private record Token(User user, long expiresAt) {}

  static final String[] SORTS = {"hot", "new", "rising", "top", "controversial", "best"};

  final long now = System.currentTimeMillis() / 1000;
  public int tokenLifetimeSeconds = 3600;
  final Set<String> clientIds = new HashSet<>();
  User sessionUser; // the user whose browser session answers the authorize page
  private final Map<String, Subreddit> subreddits = new LinkedHashMap<>();
  private final Map<String, Post> posts = new LinkedHashMap<>();
  private final Map<String, Media> media = new HashMap<>();
  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, Grant> codes = new HashMap<>(), refreshTokens = new HashMap<>();
  private final Map<String, Token> accessTokens = new HashMap<>();
  private int nextId = 61234567; // base-36 ids like reddit's: "10gj2v"

  // ---- building the data set ----

  public synchronized Subreddit addSubreddit(String name, String title, int subscribers, boolean nsfw,
                                             String keyColor, String description) {
    Subreddit s = new Subreddit();
    s.id = Integer.toString(nextId++, 36);
    s.name = name;
    s.title = title;
    s.subscribers = subscribers;
    s.nsfw = nsfw;
    s.keyColor = keyColor;
    s.description = description;
    subreddits.put(key(name), s);
    addMedia(name + "_icon", 256, 256, false, false);
    addMedia(name + "_banner", 1280, 384, false, false);
    return s;
  }

  public synchronized Media addMedia(String name, int width, int height, boolean moving, boolean audio) {
    Media m = new Media();
    m.name = name;
    m.width = width;
    m.height = height;
    m.moving = moving;
    m.audio = audio;
    media.put(key(name), m);
    return m;
  }

  public synchronized Post addPost(String sub, String kind, String mediaName, String title, String author,
                                   int ageHours, int ups, int downs, int comments) {
    Post p = new Post();
    p.id = Integer.toString(nextId++, 36);
    p.sub = subreddit(sub);
    p.kind = kind;
    p.media = mediaName;
    p.title = title;
    p.author = author;
    p.ageHours = ageHours;
    p.ups = ups;
    p.downs = downs;
    p.comments = comments;
    p.nsfw = p.sub.nsfw;
    posts.put(p.id, p);
    return p;
  }

  public synchronized User addUser(String name) {
    User u = new User();
    u.id = Integer.toString(nextId++, 36);
    u.name = name;
    u.prefs.addProperty("media", "subreddit");
    u.prefs.addProperty("media_preview", "subreddit");
    u.prefs.addProperty("over_18", false);
    u.prefs.addProperty("label_nsfw", true);
    u.prefs.addProperty("show_link_flair", true);
    u.prefs.addProperty("lang", "en");
    users.put(key(name), u);
    if (sessionUser == null) sessionUser = u;
    return u;
  }

  public synchronized void addMulti(String user, String name, String... subs) {
    List<Subreddit> list = new ArrayList<>();
    for (String s : subs) list.add(subreddit(s));
    user(user).multis.put(name, list);
  }

  // ---- reading and changing it (the API endpoints and tests) ----

  public synchronized User user(String name) {
    return users.get(key(name));
  }

  public synchronized Subreddit subreddit(String name) {
    return subreddits.get(key(name));
  }

  public synchronized Media media(String name) {
    return media.get(key(name));
  }

  public synchronized Post post(String fullname) {
    return fullname.startsWith("t3_") ? posts.get(fullname.substring(3)) : null;
  }

  public synchronized List<Post> posts() {
    return new ArrayList<>(posts.values());
  }

  public synchronized int vote(String user, String fullname) {
    return user(user).votes.getOrDefault(fullname, 0);
  }

  public synchronized boolean isSaved(String user, String fullname) {
    return user(user).saved.contains(fullname);
  }

  public synchronized boolean isHidden(String user, String fullname) {
    return user(user).hidden.contains(fullname);
  }

  public synchronized boolean isVisited(String user, String fullname) {
    return user(user).visited.contains(fullname);
  }

  public synchronized boolean isSubscribed(String user, String sub) {
    return user(user).subscriptions.contains(subreddit(sub));
  }

  public synchronized List<String> subscriptions(String user) {
    List<String> names = new ArrayList<>();
    for (Subreddit s : user(user).subscriptions) names.add(s.name);
    return names;
  }

  public synchronized JsonElement pref(String user, String key) {
    return user(user).prefs.get(key);
  }

  /** Changes a vote: dir 1, 0 or -1. False for an unknown post. */
  synchronized boolean vote(User u, String fullname, int dir) {
    if (post(fullname) == null || dir < -1 || dir > 1) return false;
    if (dir == 0) u.votes.remove(fullname); else u.votes.put(fullname, dir);
    return true;
  }

  synchronized boolean save(User u, String fullname, boolean save) {
    if (post(fullname) == null) return false;
    u.saved.remove(fullname);
    if (save) u.saved.add(0, fullname);
    return true;
  }

  /** Hides every post of a comma-separated list; false if one is unknown. */
  synchronized boolean hide(User u, String fullnames) {
    for (String f : fullnames.split(",")) if (post(f) == null) return false;
    for (String f : fullnames.split(",")) u.hidden.add(f);
    return true;
  }

  synchronized void storeVisits(User u, String fullnames) {
    for (String f : fullnames.split(",")) if (post(f) != null) u.visited.add(f);
  }

  /** sr is a subreddit fullname (t5_...) or name. */
  public synchronized boolean subscribe(User u, String sr, boolean sub) {
    Subreddit s = null;
    // Only one subreddit is taken from sr, matched by fullname or case-insensitive name; reddit's
    // subscribe endpoint takes a comma-separated list of fullnames in sr, with names going in a
    // separate sr_name parameter.
    for (Subreddit c : subreddits.values()) if (sr.equals("t5_" + c.id) || sr.equalsIgnoreCase(c.name)) s = c;
    if (s == null) return false;
    boolean had = u.subscriptions.remove(s);
    if (sub) u.subscriptions.add(s);
    s.subscribers += (sub ? 1 : 0) - (had ? 1 : 0);
    return true;
  }

  /** Merges known keys of the same JSON type; false (and no change) otherwise. */
  synchronized boolean patchPrefs(User u, JsonObject patch) {
    for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
      JsonElement old = u.prefs.get(e.getKey());
      if (old == null || !e.getValue().isJsonPrimitive()
          || old.getAsJsonPrimitive().isBoolean() != e.getValue().getAsJsonPrimitive().isBoolean()) return false;
      if (e.getKey().startsWith("media") && !e.getValue().getAsString().matches("on|off|subreddit")) return false;
    }
    for (Map.Entry<String, JsonElement> e : patch.entrySet()) u.prefs.add(e.getKey(), e.getValue());
    return true;
  }

  // ---- OAuth ----

  synchronized String issueCode(String clientId, String redirectUri, boolean permanent, String scope) {
    String code = UUID.randomUUID().toString();
    codes.put(code, new Grant(sessionUser, clientId, redirectUri, permanent, scope));
    return code;
  }

  /** The token reply for a code, or null when the code is unknown, used or for another client or redirect. */
  synchronized JsonObject redeemCode(String code, String clientId, String redirectUri) {
    Grant g = codes.remove(code == null ? "" : code);
    if (g == null || !g.clientId.equals(clientId) || !g.redirectUri.equals(redirectUri)) return null;
    JsonObject reply = tokenReply(g);
    if (g.permanent) {
      String rt = UUID.randomUUID().toString();
      refreshTokens.put(rt, g);
      reply.addProperty("refresh_token", rt);
    }
    return reply;
  }

  /** The token reply for a refresh token, or null when it is unknown, revoked or another client's. */
  synchronized JsonObject refresh(String refreshToken, String clientId) {
    Grant g = refreshTokens.get(refreshToken == null ? "" : refreshToken);
    return g == null || !g.clientId.equals(clientId) ? null : tokenReply(g);
  }

  private JsonObject tokenReply(Grant g) {
    String at = UUID.randomUUID().toString();
    accessTokens.put(at, new Token(g.user, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L));
    JsonObject o = new JsonObject();
    o.addProperty("access_token", at);
    o.addProperty("token_type", "bearer");
    o.addProperty("expires_in", tokenLifetimeSeconds);
    o.addProperty("scope", g.scope);
    return o;
  }

  /** A refresh token as the login screen would have obtained it (for tests and the launcher). */
  public synchronized String issueRefreshToken(String user, String clientId) {
    String rt = UUID.randomUUID().toString();
    refreshTokens.put(rt, new Grant(user(user), clientId, "", true, "*"));
    return rt;
  }

  public synchronized String issueAccessToken(String user) {
    return tokenReply(new Grant(user(user), "", "", false, "*")).get("access_token").getAsString();
  }

  public synchronized void revokeRefreshToken(String refreshToken) {
    refreshTokens.remove(refreshToken);
  }

  /** The user of a valid access token, else null. */
  public synchronized User userOf(String accessToken) {
    Token t = accessToken == null ? null : accessTokens.get(accessToken);
    return t == null || t.expiresAt < System.currentTimeMillis() ? null : t.user;
  }

  // ---- listings ----

  /** Posts of the named subreddits ("a+b", "all", "popular"; null = front page of u), sorted; null if none exists. */
  synchronized List<Post> listing(String subs, User u, String sort, String range) {
    Set<Subreddit> from = new HashSet<>();
    if (subs == null) {
      if (u != null && !u.subscriptions.isEmpty()) from.addAll(u.subscriptions);
      else for (Subreddit s : subreddits.values()) if (!s.nsfw) from.add(s);
    } else if (subs.equalsIgnoreCase("all") || subs.equalsIgnoreCase("popular")) {
      // "popular" yields every subreddit, NSFW ones included, exactly as "all" does; reddit's
      // r/popular is its own selection and leaves NSFW subreddits out.
      from.addAll(subreddits.values());
    } else {
      for (String n : subs.split("\\+")) if (subreddit(n) != null) from.add(subreddit(n));
      if (from.isEmpty()) return null;
    }
    boolean timed = sort.equals("top") || sort.equals("controversial");
    int maxAge = !timed ? Integer.MAX_VALUE : switch (range == null ? "day" : range) {
      case "hour" -> 1; case "day" -> 24; case "week" -> 24 * 7; case "month" -> 24 * 31; case "year" -> 24 * 366;
      default -> Integer.MAX_VALUE;
    };
    List<Post> list = new ArrayList<>();
    for (Post p : posts.values()) {
      if (from.contains(p.sub) && p.ageHours <= maxAge && (u == null || !u.hidden.contains("t3_" + p.id))
          && (!sort.equals("rising") || p.ageHours <= 24)) list.add(p);
    }
    Comparator<Post> order = switch (sort) {
      case "new" -> Comparator.comparingInt(p -> p.ageHours);
      case "top" -> Comparator.comparingInt(p -> -score(p, u));
      // Controversial ranks by balance times total votes, so 30 up and 10 down gives 10/30 × 40 ≈
      // 13.3; reddit weighs balance and volume by a formula of its own, so the order can differ.
      case "controversial" -> Comparator.comparingDouble(p -> -(double) Math.min(p.ups, p.downs) / Math.max(1, Math.max(p.ups, p.downs)) * (p.ups + p.downs));
      // Hot, rising, best and any other sort name share one gravity formula: score divided by (age
      // + 2)^1.5, so a score of 100 at 2 hours ranks 100/8 = 12.5. Rising differs only in the
      // 24-hour filter above. Reddit ranks these sorts by separate rules of its own.
      default -> Comparator.comparingDouble(p -> -score(p, u) / Math.pow(p.ageHours + 2, 1.5));
    };
    list.sort(order);
    return list;
  }

  synchronized List<Post> saved(User u) {
    List<Post> list = new ArrayList<>();
    for (String f : u.saved) list.add(post(f));
    return list;
  }

  private int score(Post p, User u) {
    return p.ups - p.downs + (u == null ? 0 : u.votes.getOrDefault("t3_" + p.id, 0));
  }

  /** reddit's Listing of one page: limit (1..100, default 25) after the fullname after. */
  static <T> JsonObject page(List<T> items, Function<T, String> fullname, Function<T, JsonObject> thing,
                             String limitParam, String after) {
    int limit = 25;
    try {
      limit = Math.max(1, Math.min(100, Integer.parseInt(limitParam)));
    } catch (NumberFormatException ignored) {
    }
    int start = 0;
    if (after != null) {
      start = items.size();
      for (int i = 0; i < items.size(); i++) if (fullname.apply(items.get(i)).equals(after)) start = i + 1;
    }
    List<T> page = items.subList(start, Math.min(items.size(), start + limit));
    JsonArray children = new JsonArray();
    for (T t : page) children.add(thing.apply(t));
    JsonObject data = new JsonObject();
    data.addProperty("after", start + limit < items.size() ? fullname.apply(page.get(page.size() - 1)) : null);
    data.addProperty("before", start > 0 && !page.isEmpty() ? fullname.apply(page.get(0)) : null);
    data.addProperty("dist", page.size());
    data.addProperty("modhash", "");
    data.add("children", children);
    return thing("Listing", data);
  }

  static JsonObject thing(String kind, JsonElement data) {
    JsonObject o = new JsonObject();
    o.addProperty("kind", kind);
    o.add("data", data);
    return o;
  }

  // ---- reddit JSON of posts and subreddits ----

  synchronized JsonObject t3(Post p, User u) {
    JsonObject d = new JsonObject();
    String fullname = "t3_" + p.id;
    String permalink = "/r/" + p.sub.name + "/comments/" + p.id + "/"
        + p.title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "") + "/";
    Media m = p.media == null ? null : media(p.media);
    String url, domain, thumbnail = m == null ? "default" : "https://b.thumbs.redditmedia.com/" + m.name + ".jpg";
    switch (p.kind) {
      case "image" -> { url = "https://i.redd.it/" + m.name + ".jpg"; domain = "i.redd.it"; }
      case "gif" -> { url = "https://i.redd.it/" + m.name + ".gif"; domain = "i.redd.it"; }
      case "imgur" -> { url = "https://i.imgur.com/" + m.name + ".jpg"; domain = "i.imgur.com"; }
      case "gifv" -> { url = "https://i.imgur.com/" + m.name + ".gifv"; domain = "i.imgur.com"; }
      case "album" -> { url = "https://imgur.com/a/" + p.media; domain = "imgur.com"; thumbnail = "default"; }
      case "gallery" -> { url = "https://www.reddit.com/gallery/" + p.id; domain = "reddit.com";
        thumbnail = "https://b.thumbs.redditmedia.com/" + p.gallery.get(0) + ".jpg"; }
      case "video" -> { url = "https://v.redd.it/" + m.name; domain = "v.redd.it"; }
      case "youtube" -> { url = "https://www.youtube.com/watch?v=" + m.name + "&t=42s"; domain = "youtube.com"; thumbnail = "default"; }
      case "gfycat" -> { url = "https://gfycat.com/" + m.name.toLowerCase(Locale.ROOT); domain = "gfycat.com"; }
      case "redgifs" -> { url = "https://thumbs.redgifs.com/" + m.name + ".mp4"; domain = "redgifs.com"; }
      case "deviantart" -> { url = "https://www.deviantart.com/" + p.author + "/art/" + m.name; domain = "deviantart.com";
        thumbnail = "default"; }
      case "crosspost" -> { JsonObject parent = t3(p.crosspostOf, u);
        url = parent.get("url").getAsString(); domain = parent.get("domain").getAsString();
        thumbnail = parent.get("thumbnail").getAsString();
        JsonArray list = new JsonArray();
        list.add(parent);
        d.add("crosspost_parent_list", list);
        d.addProperty("crosspost_parent", "t3_" + p.crosspostOf.id); }
      default -> { url = "https://www.reddit.com" + permalink; domain = "self." + p.sub.name; thumbnail = "self"; }
    }
    if (p.nsfw) thumbnail = "nsfw";
    int vote = u == null ? 0 : u.votes.getOrDefault(fullname, 0);
    int score = score(p, u);
    d.addProperty("id", p.id);
    d.addProperty("name", fullname);
    d.addProperty("title", p.title);
    d.addProperty("author", p.author);
    d.addProperty("subreddit", p.sub.name);
    d.addProperty("subreddit_id", "t5_" + p.sub.id);
    d.addProperty("subreddit_name_prefixed", "r/" + p.sub.name);
    d.addProperty("domain", domain);
    d.addProperty("url", url);
    d.addProperty("permalink", permalink);
    d.addProperty("thumbnail", thumbnail);
    d.addProperty("is_self", p.kind.equals("self"));
    // Self text is made up from the title, and every other kind gets an empty string; reddit
    // returns the text the author wrote.
    d.addProperty("selftext", p.kind.equals("self") ? "Posted from the stand-in: " + p.title : "");
    d.addProperty("is_video", p.kind.equals("video"));
    d.addProperty("over_18", p.nsfw);
    // Always false here, while reddit reports each post's own spoiler mark.
    d.addProperty("spoiler", false);
    d.addProperty("score", score);
    d.addProperty("ups", score); // reddit reports ups = score and downs = 0
    d.addProperty("downs", 0);
    d.addProperty("upvote_ratio", Math.round(100.0 * (p.ups + Math.max(vote, 0)) / Math.max(1, p.ups + p.downs + Math.abs(vote))) / 100.0);
    d.add("likes", vote == 0 ? JsonNull.INSTANCE : new JsonPrimitive(vote > 0));
    d.addProperty("saved", u != null && u.saved.contains(fullname));
    d.addProperty("hidden", u != null && u.hidden.contains(fullname));
    d.addProperty("visited", u != null && u.visited.contains(fullname));
    d.addProperty("num_comments", p.comments);
    d.addProperty("created_utc", now - p.ageHours * 3600L);
    d.addProperty("link_flair_text", p.flair);
    d.addProperty("link_flair_type", p.richFlair ? "richtext" : "text");
    JsonArray rich = new JsonArray();
    if (p.richFlair && p.flair != null) {
      JsonObject emoji = new JsonObject();
      emoji.addProperty("e", "emoji");
      emoji.addProperty("a", ":star:");
      emoji.addProperty("u", "https://emoji.redditmedia.com/star.png");
      rich.add(emoji);
      JsonObject text = new JsonObject();
      text.addProperty("e", "text");
      text.addProperty("t", " " + p.flair);
      rich.add(text);
    }
    d.add("link_flair_richtext", rich);
    d.addProperty("link_flair_text_color", p.flair == null ? "dark" : p.richFlair ? "light" : "dark");
    d.addProperty("link_flair_background_color", p.flair == null ? "" : p.richFlair ? "#ff4500" : "");
    if (m != null && !p.kind.equals("youtube") && !p.kind.equals("deviantart") && !p.kind.equals("album")) {
      JsonObject preview = new JsonObject();
      JsonArray images = new JsonArray();
      JsonObject image = new JsonObject();
      image.add("source", size("https://preview.redd.it/" + m.name + ".jpg", m, m.width));
      JsonArray res = new JsonArray();
      for (int w : new int[] {108, 216, 320, 640}) if (w < m.width) res.add(size("https://preview.redd.it/" + m.name + ".jpg", m, w));
      image.add("resolutions", res);
      image.addProperty("id", m.name);
      images.add(image);
      preview.add("images", images);
      preview.addProperty("enabled", true);
      d.add("preview", preview);
    }
    if (p.kind.equals("video")) {
      JsonObject video = new JsonObject();
      video.addProperty("dash_url", url + "/DASHPlaylist.mpd");
      video.addProperty("fallback_url", url + "/DASH_" + Math.min(480, m.height) + ".mp4?source=fallback");
      video.addProperty("height", m.height);
      video.addProperty("width", m.width);
      video.addProperty("has_audio", m.audio);
      video.addProperty("is_gif", false);
      JsonObject media = new JsonObject();
      media.add("reddit_video", video);
      d.add("media", media);
    }
    if (p.kind.equals("gallery")) {
      d.addProperty("is_gallery", true);
      JsonArray items = new JsonArray();
      JsonObject metadata = new JsonObject();
      for (int i = 0; i < p.gallery.size(); i++) {
        Media g = media(p.gallery.get(i));
        JsonObject item = new JsonObject();
        item.addProperty("media_id", g.name);
        item.addProperty("id", i + 1);
        if (i == 0) item.addProperty("caption", "First of " + p.gallery.size());
        items.add(item);
        JsonObject meta = new JsonObject();
        meta.addProperty("status", "valid");
        meta.addProperty("e", g.moving ? "AnimatedImage" : "Image");
        meta.addProperty("m", g.moving ? "image/gif" : "image/jpg");
        JsonArray previews = new JsonArray();
        for (int w : new int[] {108, 216, 320, 640}) if (w < g.width) previews.add(small("https://preview.redd.it/" + g.name + ".jpg", g, w));
        meta.add("p", previews);
        JsonObject s = small("https://i.redd.it/" + g.name + (g.moving ? ".gif" : ".jpg"), g, g.width);
        if (g.moving) {
          s.add("gif", s.remove("u"));
          s.addProperty("mp4", "https://preview.redd.it/" + g.name + ".gif?format=mp4&s=" + sig(g.name));
        }
        meta.add("s", s);
        meta.addProperty("id", g.name);
        metadata.add(g.name, meta);
      }
      JsonObject galleryData = new JsonObject();
      galleryData.add("items", items);
      d.add("gallery_data", galleryData);
      d.add("media_metadata", metadata);
    }
    return d;
  }

  private static JsonObject size(String base, Media m, int w) {
    JsonObject o = new JsonObject();
    o.addProperty("url", base + "?width=" + w + "&format=pjpg&auto=webp&s=" + sig(m.name + w));
    o.addProperty("width", w);
    o.addProperty("height", m.height * w / m.width);
    return o;
  }

  /** media_metadata's short form: x, y, u. */
  private static JsonObject small(String base, Media m, int w) {
    JsonObject o = new JsonObject();
    o.addProperty("y", m.height * w / m.width);
    o.addProperty("x", w);
    o.addProperty("u", base + "?width=" + w + "&format=pjpg&auto=webp&s=" + sig(m.name + w));
    return o;
  }

  private static String sig(String s) {
    return String.format("%08x", s.hashCode());
  }

  synchronized JsonObject t5(Subreddit s, User u) {
    JsonObject d = new JsonObject();
    d.addProperty("id", s.id);
    d.addProperty("name", "t5_" + s.id);
    d.addProperty("display_name", s.name);
    d.addProperty("display_name_prefixed", "r/" + s.name);
    d.addProperty("title", s.title);
    d.addProperty("url", "/r/" + s.name + "/");
    d.addProperty("subscribers", s.subscribers);
    d.addProperty("over18", s.nsfw);
    // Always "public" here; reddit also reports private, restricted and other subreddit types.
    d.addProperty("subreddit_type", "public");
    d.addProperty("public_description", s.description);
    d.addProperty("description", "## " + s.title + "\n\n" + s.description + "\n\n* Be kind & share [sources](https://www.reddit.com/r/" + s.name + "/wiki)");
    d.addProperty("icon_img", "https://styles.redditmedia.com/" + s.name + "_icon.png");
    d.addProperty("banner_img", "https://styles.redditmedia.com/" + s.name + "_banner.png");
    d.addProperty("mobile_banner_image", "https://styles.redditmedia.com/" + s.name + "_banner.png?width=640");
    d.addProperty("key_color", s.keyColor);
    d.addProperty("primary_color", s.keyColor);
    // A fixed ten years before the state was created, for every subreddit; reddit gives each
    // subreddit's real creation time.
    d.addProperty("created_utc", now - 24L * 3600 * 365 * 10);
    d.addProperty("lang", "en");
    d.add("user_is_subscriber", u == null ? JsonNull.INSTANCE : new JsonPrimitive(u.subscriptions.contains(s)));
    return d;
  }

  synchronized JsonArray multis(User u) {
    JsonArray a = new JsonArray();
    for (Map.Entry<String, List<Subreddit>> e : u.multis.entrySet()) {
      JsonObject d = new JsonObject();
      d.addProperty("name", e.getKey());
      d.addProperty("display_name", e.getKey());
      d.addProperty("path", "/user/" + u.name + "/m/" + e.getKey());
      d.addProperty("owner", u.name);
      // Every multi is reported as private; reddit multis can also be public or hidden.
      d.addProperty("visibility", "private");
      JsonArray subs = new JsonArray();
      for (Subreddit s : e.getValue()) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name);
        subs.add(o);
      }
      d.add("subreddits", subs);
      a.add(thing("LabeledMulti", d));
    }
    return a;
  }

  synchronized JsonObject me(User u) {
    JsonObject d = new JsonObject();
    d.addProperty("id", u.id);
    d.addProperty("name", u.name);
    d.addProperty("created_utc", now - 24L * 3600 * 400);
    // Karma and email verification are fixed values shared by every user; reddit reports each
    // account's own figures.
    d.addProperty("link_karma", 1234);
    d.addProperty("comment_karma", 567);
    d.addProperty("over_18", u.prefs.get("over_18").getAsBoolean());
    d.addProperty("has_verified_email", true);
    d.addProperty("icon_img", "https://styles.redditmedia.com/" + u.name + "_avatar.png");
    return d;
  }

  /** reddit's JSON escapes &, < and > in strings unless raw_json=1 is asked for. */
  static JsonElement escape(JsonElement e) {
    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
      return new JsonPrimitive(e.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    } else if (e.isJsonArray()) {
      JsonArray a = new JsonArray();
      for (JsonElement c : e.getAsJsonArray()) a.add(escape(c));
      return a;
    } else if (e.isJsonObject()) {
      JsonObject o = new JsonObject();
      for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) o.add(c.getKey(), escape(c.getValue()));
      return o;
    }
    return e;
  }

  static String key(String name) {
    return name.toLowerCase(Locale.ROOT);
  }
}
