/*
 * Stand-in for reddit's servers (www.reddit.com, oauth.reddit.com) and the media hosts (i.redd.it,
 * preview.redd.it, v.redd.it, i.imgur.com, gfycat, redgifs, deviantart's oembed, img.youtube.com)
 * and the host of the app's changelog:
 * an HTTPS server on 127.0.0.1:443 with the test certificate of tools/TestCa.java, answering from
 * the state in RedditState. The JVM reaches it by the real host names through
 * -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore (see pom.xml).
 *
 * Use: new RedditStandIn(clientId).start() ... state() ... close(); or run main() on its own.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class RedditStandIn implements AutoCloseable {
  private final RedditState state = new RedditState();
  private final MockWebServer server = new MockWebServer();

  /** clientId: the installed app's client id, the one its Basic credentials name. */
  public RedditStandIn(String clientId) {
    state.clientIds.add(clientId);
    DataSet.load(state);
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        try {
          return RedditStandIn.this.dispatch(request);
        } catch (RuntimeException e) {
          e.printStackTrace();
          return error(500, "Internal Server Error");
        }
      }
    });
  }

  public RedditState state() {
    return state;
  }

  /** Serves on 127.0.0.1:443 with target/test-ca/server.pem (or the test.tls.dir property's). */
  public RedditStandIn start() throws IOException {
    File pem = new File(System.getProperty("test.tls.dir", "target/test-ca"), "server.pem");
    HeldCertificate cert = HeldCertificate.decode(Files.readString(pem.toPath()));
    HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(cert).build();
    server.useHttps(tls.sslSocketFactory(), false);
    server.start(InetAddress.getByName("127.0.0.1"), 443);
    return this;
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }

  /** The requests served so far. */
  public int requestCount() {
    return server.getRequestCount();
  }

  /** The next request served, in the order served; null if none comes within the timeout. */
  public RecordedRequest takeRequest(long timeoutSeconds) throws InterruptedException {
    return server.takeRequest(timeoutSeconds, java.util.concurrent.TimeUnit.SECONDS);
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: RedditStandIn CLIENT_ID   (with -Dtest.tls.dir=target/test-ca)");
      System.exit(2);
    }
    new RedditStandIn(args[0]).start();
    System.out.println("[RedditStandIn] serving reddit and its media hosts on https://127.0.0.1:443, user "
        + DataSet.USER + "; stop with Ctrl-C");
  }

  // ---- routing ----

  private MockResponse dispatch(RecordedRequest r) {
    String host = r.getHeader(":authority") != null ? r.getHeader(":authority") : r.getHeader("Host");
    host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    HttpUrl url = r.getRequestUrl();
    return switch (host) {
      case "www.reddit.com", "reddit.com", "oauth.reddit.com" -> reddit(host, url, r);
      // Only the changelog path is served on this host, and any other path gives 404, unlike
      // raw.githubusercontent.com, which serves any file of a public repository.
      case "raw.githubusercontent.com" -> url.encodedPath().equals(DataSet.CHANGELOG_PATH)
          ? new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(DataSet.CHANGELOG)
          : error(404, "Not Found");
      default -> media(host, url);
    };
  }

  private MockResponse reddit(String host, HttpUrl url, RecordedRequest r) {
    String path = url.encodedPath().replaceFirst("\\.json$", "").replaceFirst("(.)/$", "$1");
    boolean oauth = host.equals("oauth.reddit.com");
    if (!oauth && path.matches("/api/v1/authorize(\\.compact)?")) return authorize(url);
    if (!oauth && path.equals("/api/v1/access_token")) return accessToken(r);
    String auth = r.getHeader("Authorization");
    RedditState.User user = auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7) ? state.userOf(auth.substring(7).trim()) : null;
    if (user == null && (oauth || path.startsWith("/api/") || path.startsWith("/subreddits/mine"))) {
      return error(401, "Unauthorized").setHeader("WWW-Authenticate", "Bearer realm=\"reddit\", error=\"invalid_token\"");
    }
    Map<String, String> form = r.getMethod().equals("POST") ? form(r.getBody().readUtf8()) : Map.of();
    String id = form.getOrDefault("id", "");
    switch (path) {
      case "/api/vote": {
        int dir;
        try {
          dir = Integer.parseInt(form.getOrDefault("dir", ""));
        } catch (NumberFormatException e) {
          return error(400, "Bad Request");
        }
        return post(r, state.vote(user, id, dir));
      }
      case "/api/save": return post(r, state.save(user, id, true));
      case "/api/unsave": return post(r, state.save(user, id, false));
      case "/api/hide": return post(r, state.hide(user, id));
      case "/api/store_visits": state.storeVisits(user, form.getOrDefault("links", "")); return post(r, true);
      case "/api/subscribe": {
        String sr = form.containsKey("sr") ? form.get("sr") : form.getOrDefault("sr_name", "");
        String action = form.getOrDefault("action", "");
        return post(r, action.matches("sub|unsub") && state.subscribe(user, sr, action.equals("sub")));
      }
      case "/api/v1/me": return json(state.me(user));
      case "/api/v1/me/prefs": {
        if (r.getMethod().equals("PATCH")) {
          JsonElement patch;
          try {
            patch = JsonParser.parseString(r.getBody().readUtf8());
          } catch (RuntimeException e) {
            return error(400, "Bad Request");
          }
          if (!patch.isJsonObject() || !state.patchPrefs(user, patch.getAsJsonObject())) return error(400, "Bad Request");
        }
        return json(user.prefs.deepCopy());
      }
      case "/api/multi/mine": return json(state.multis(user));
      case "/subreddits/mine/subscriber": {
        List<RedditState.Subreddit> subs;
        synchronized (state) {
          subs = List.copyOf(user.subscriptions);
        }
        return listingJson(url, RedditState.page(subs, s -> "t5_" + s.id, s -> RedditState.thing("t5", state.t5(s, user)),
            url.queryParameter("limit"), url.queryParameter("after")));
      }
      default: return listing(path, url, user);
    }
  }

  private MockResponse listing(String path, HttpUrl url, RedditState.User user) {
    String[] p = path.split("/");
    String subs = null, sort = "hot";
    // /user/NAME with nothing after it gives 404 here, whereas reddit answers it with the user's
    // overview listing.
    if (p.length == 3 && p[1].matches("u|user")) return error(404, "Not Found");
    if (p.length == 4 && p[1].matches("u|user") && p[3].equals("saved")) {
      if (user == null || !user.name.equalsIgnoreCase(p[2])) return error(403, "Forbidden");
      return listing(url, state.saved(user), user);
    }
    if (p.length >= 3 && p[1].equals("r")) {
      subs = url.pathSegments().get(1);
      if (p.length == 4 && p[3].equals("about")) {
        RedditState.Subreddit s = state.subreddit(subs);
        return s == null ? error(404, "Not Found") : listingJson(url, RedditState.thing("t5", state.t5(s, user)));
      }
      if (p.length == 4) sort = p[3];
      else if (p.length > 4) return error(404, "Not Found");
    } else if (p.length == 2) {
      sort = p[1];
    } else if (p.length > 2) {
      return error(404, "Not Found");
    }
    if (!List.of(RedditState.SORTS).contains(sort)) return error(404, "Not Found");
    List<RedditState.Post> posts = state.listing(subs, user, sort, url.queryParameter("t"));
    return posts == null ? error(404, "Not Found") : listing(url, posts, user);
  }

  private MockResponse listing(HttpUrl url, List<RedditState.Post> posts, RedditState.User user) {
    return listingJson(url, RedditState.page(posts, x -> "t3_" + x.id, x -> RedditState.thing("t3", state.t3(x, user)),
        url.queryParameter("limit"), url.queryParameter("after")));
  }

  private static MockResponse listingJson(HttpUrl url, JsonElement body) {
    return json("1".equals(url.queryParameter("raw_json")) ? body : RedditState.escape(body));
  }

  private MockResponse post(RecordedRequest r, boolean done) {
    if (!r.getMethod().equals("POST")) return error(405, "Method Not Allowed");
    return done ? json(new JsonObject()) : error(400, "Bad Request");
  }

  // ---- OAuth ----

  /** The login page: the stand-in's browser session is logged in and allows, so it redirects at once. */
  private MockResponse authorize(HttpUrl url) {
    String client = url.queryParameter("client_id"), redirect = url.queryParameter("redirect_uri");
    if (client == null || !state.clientIds.contains(client)) return page(400, "invalid client id");
    // Only response_type=code is accepted; reddit also accepts response_type=token for its
    // implicit grant, which gets a 400 page here.
    if (redirect == null || !"code".equals(url.queryParameter("response_type"))) return page(400, "invalid request");
    String code = state.issueCode(client, redirect, "permanent".equals(url.queryParameter("duration")),
        url.queryParameter("scope") == null ? "identity" : url.queryParameter("scope"));
    String state = url.queryParameter("state") == null ? "" : url.queryParameter("state");
    return new MockResponse().setResponseCode(302).setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?")
        + "state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) + "&code=" + code);
  }

  private MockResponse accessToken(RecordedRequest r) {
    String client = basicUser(r.getHeader("Authorization"));
    if (client == null || !state.clientIds.contains(client) || !r.getMethod().equals("POST")) {
      return error(401, "Unauthorized").setHeader("WWW-Authenticate", "Basic realm=\"reddit\"");
    }
    Map<String, String> form = form(r.getBody().readUtf8());
    JsonObject reply;
    // Only the authorization_code and refresh_token grants are known here; other grants that
    // reddit accepts, such as client_credentials or password, get unsupported_grant_type.
    switch (form.getOrDefault("grant_type", "")) {
      case "authorization_code":
        reply = state.redeemCode(form.get("code"), client, form.getOrDefault("redirect_uri", ""));
        break;
      case "refresh_token":
        // a refused refresh token is answered with 401, which the app takes as a logout
        reply = state.refresh(form.get("refresh_token"), client);
        if (reply == null) return error(401, "Unauthorized");
        break;
      default:
        JsonObject unsupported = new JsonObject();
        unsupported.addProperty("error", "unsupported_grant_type");
        return json(unsupported).setResponseCode(400);
    }
    if (reply == null) {
      JsonObject invalid = new JsonObject();
      invalid.addProperty("error", "invalid_grant");
      return json(invalid).setResponseCode(400);
    }
    return json(reply);
  }

  private static String basicUser(String authorization) {
    if (authorization == null || !authorization.regionMatches(true, 0, "basic ", 0, 6)) return null;
    try {
      String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
      return pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  // ---- media hosts ----

  private MockResponse media(String host, HttpUrl url) {
    List<String> seg = url.pathSegments();
    String last = seg.get(seg.size() - 1);
    switch (host) {
      case "v.redd.it": {
        RedditState.Media m = state.media(seg.get(0));
        if (m == null || !m.moving) return error(404, "Not Found");
        if (seg.size() == 1) {
          for (RedditState.Post p : state.posts()) {
            if (m.name.equals(p.media)) return new MockResponse().setResponseCode(301).setHeader("Location",
                "https://www.reddit.com" + state.t3(p, null).get("permalink").getAsString());
          }
          return error(404, "Not Found");
        }
        if (seg.size() == 2 && last.equals("DASHPlaylist.mpd")) {
          return new MockResponse().setHeader("Content-Type", "application/dash+xml").setBody(MediaFiles.dashManifest(m));
        }
        if (seg.size() == 2 && m.audio && last.equals("DASH_AUDIO_128.mp4")) {
          return mp4(MediaFiles.mp4(m, 0, true));
        }
        for (int h : MediaFiles.DASH_HEIGHTS) {
          if (seg.size() == 2 && h <= m.height && last.equals("DASH_" + h + ".mp4")) return mp4(MediaFiles.mp4(m, h, true));
        }
        return new MockResponse().setResponseCode(403).setHeader("Content-Type", "application/xml")
            .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code><Message>Access Denied</Message></Error>");
      }
      case "gfycat.com", "www.gfycat.com": {
        RedditState.Media m = state.media(last);
        return m == null || !m.moving ? page(404, "Not Found") : html(MediaFiles.clipPage("Gfycat", "gfycat.com", "thumbs.gfycat.com", m.name));
      }
      case "redgifs.com", "www.redgifs.com":
        if (seg.size() == 2 && seg.get(0).equals("watch")) {
          RedditState.Media m = state.media(last);
          return m == null || !m.moving ? page(404, "Not Found") : html(MediaFiles.clipPage("RedGIFs", "redgifs.com", "thumbs.redgifs.com", m.name));
        }
        return file(host, url, last);
      case "imgur.com", "m.imgur.com": {
        for (RedditState.Post p : state.posts()) {
          if (p.kind.equals("album") && last.equals(p.media) && seg.size() == 2 && seg.get(0).matches("a|gallery")) {
            return html(MediaFiles.imgurPage(p.title, p.gallery.get(0)));
          }
        }
        RedditState.Media m = seg.size() == 1 ? state.media(last) : null;
        return m == null || m.moving ? page(404, "Not Found") : html(MediaFiles.imgurPage(m.name, m.name));
      }
      case "backend.deviantart.com": {
        String link = url.queryParameter("url");
        for (RedditState.Post p : state.posts()) {
          if (p.kind.equals("deviantart") && link != null && link.equals(state.t3(p, null).get("url").getAsString())) {
            RedditState.Media m = state.media(p.media);
            String file = "https://images-wixmp-ed30a86b8c4ca887773594c2.wixmp.com/f/" + m.name + ".jpg";
            JsonObject o = new JsonObject();
            o.addProperty("version", "1.0");
            o.addProperty("type", "photo");
            o.addProperty("title", p.title);
            o.addProperty("url", file);
            o.addProperty("width", m.width);
            o.addProperty("height", m.height);
            o.addProperty("author_name", p.author);
            o.addProperty("author_url", "https://www.deviantart.com/" + p.author);
            o.addProperty("provider_name", "DeviantArt");
            o.addProperty("provider_url", "https://www.deviantart.com");
            o.addProperty("thumbnail_url", file + "?width=300");
            o.addProperty("thumbnail_width", 300);
            o.addProperty("thumbnail_height", m.height * 300 / m.width);
            return json(o);
          }
        }
        return error(404, "Not Found");
      }
      case "img.youtube.com", "i.ytimg.com": {
        RedditState.Media m = seg.size() == 3 && seg.get(0).equals("vi") ? state.media(seg.get(1)) : null;
        int[] size = switch (last) {
          case "default.jpg" -> new int[] {120, 90};
          case "mqdefault.jpg" -> new int[] {320, 180};
          case "hqdefault.jpg" -> new int[] {480, 360};
          case "sddefault.jpg" -> new int[] {640, 480};
          case "maxresdefault.jpg" -> new int[] {1280, 720};
          default -> null;
        };
        if (m == null || size == null || size[0] > m.width) return error(404, "Not Found");
        return png(m.name + last, size[0], size[1]);
      }
      default:
        return file(host, url, last);
    }
  }

  /** A picture or clip by file name: NAME[-mobile|-poster].ext, imgur's NAME+size letter, width=W to scale. */
  private MockResponse file(String host, HttpUrl url, String last) {
    int dot = last.lastIndexOf('.');
    String name = dot < 0 ? last : last.substring(0, dot), ext = dot < 0 ? "" : last.substring(dot + 1).toLowerCase(Locale.ROOT);
    int width = Integer.MAX_VALUE;
    RedditState.Media m = state.media(name.replaceFirst("-(mobile|poster|size_restricted)$", ""));
    if (m == null && host.equals("i.imgur.com") && name.length() > 1) {
      m = state.media(name.substring(0, name.length() - 1));
      width = Map.of('s', 90, 'b', 160, 't', 160, 'm', 320, 'l', 640, 'h', 1024).getOrDefault(name.charAt(name.length() - 1), 0);
    }
    if (m == null || width == 0) return error(404, "Not Found");
    if (ext.matches("mp4|webm|gifv")) return m.moving ? mp4(MediaFiles.mp4(m, m.height, false)) : error(404, "Not Found");
    if (host.endsWith("thumbs.redditmedia.com")) width = 140;
    try {
      if (url.queryParameter("width") != null) width = Integer.parseInt(url.queryParameter("width"));
    } catch (NumberFormatException ignored) {
    }
    int w = Math.max(1, Math.min(width, m.width));
    return png(m.name, w, Math.max(1, m.height * w / m.width));
  }

  // ---- responses ----

  private static MockResponse png(String name, int width, int height) {
    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(MediaFiles.png(width, height, name)));
  }

  private static MockResponse mp4(byte[] file) {
    return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(file));
  }

  private static MockResponse json(JsonElement body) {
    return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
  }

  private static MockResponse html(String body) {
    return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(body);
  }

  private static MockResponse page(int code, String message) {
    return html("<!DOCTYPE html><html><body><h1>" + code + " " + message + "</h1></body></html>").setResponseCode(code);
  }

  private static MockResponse error(int code, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("message", message);
    o.addProperty("error", code);
    return json(o).setResponseCode(code);
  }

  private static Map<String, String> form(String body) {
    Map<String, String> map = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return map;
  }
}
