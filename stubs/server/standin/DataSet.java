/*
 * Stand-in for reddit's servers and the media hosts: the data set it starts with - five
 * subreddits with image, gif, video, album, gallery, crosspost, self and nsfw posts, their media,
 * one user with saved posts, subscriptions and multis, and the app's changelog.
 */
package standin;

import standin.RedditState.Post;

public final class DataSet {
  public static final String USER = "gallery_tester";
  /** The changelog that the settings' Changelog entry fetches from raw.githubusercontent.com. */
  public static final String CHANGELOG_PATH = "/veldeza/redditgallery/master/CHANGELOG.md";
  public static final String CHANGELOG = "# Changelog\n\n## 1.0\n- First release\n";

  private DataSet() {}

  /**
   * Loads a fixed set of five subreddits, their posts and media, and one user, so every run sees
   * the same listings, unlike reddit, whose listings change as posts are added and voted on.
   */
  static void load(RedditState s) {
    s.addSubreddit("pics", "Pictures and Images", 30125400, false, "#0079d3", "A place for pictures & photographs.");
    s.addSubreddit("gifs", "Funny, Animated GIFs", 21480312, false, "#ff4500", "Animated pictures.");
    s.addSubreddit("videos", "Videos", 26770511, false, "#222222", "Videos from around the web.");
    s.addSubreddit("Art", "Art", 22316785, false, "#24a0ed", "Paintings, drawings, photographs & more.");
    s.addSubreddit("NSFW_Art", "NSFW Art", 412503, true, "#a50000", "Art for adults only.");

    s.addMedia("harbour7sunrise", 640, 480, false, false);
    s.addMedia("Kx3PqZr", 800, 600, false, false);
    s.addMedia("gal1mountain", 640, 427, false, false);
    s.addMedia("gal2lake", 480, 640, false, false);
    s.addMedia("gal3spinner", 320, 320, true, false);
    s.addMedia("Ab12Cd3", 640, 360, false, false);
    s.addMedia("Ef45Gh6", 640, 360, false, false);
    s.addMedia("cat9jump", 400, 300, true, false);
    s.addMedia("DogRoll42", 480, 270, true, false);
    s.addMedia("HappyLittleDog", 640, 360, true, false);
    s.addMedia("k8wave3surf", 854, 480, true, true);
    s.addMedia("t2quiet5loop", 640, 360, true, false);
    s.addMedia("aBcDeFgHiJk", 1280, 720, true, true);
    s.addMedia("Sunset-Over-Dunes-987654321", 600, 800, false, false);
    s.addMedia("oil4portrait", 600, 750, false, false);
    s.addMedia("QuietBlueFox", 480, 640, true, false);
    s.addMedia("nude2study", 600, 800, false, false);
    s.addMedia("star", 32, 32, false, false); // the flair emoji

    Post sunrise = s.addPost("pics", "image", "harbour7sunrise", "Sunrise over the harbour this morning", "harbour_fan", 3, 5400, 310, 88);
    sunrise.flair = "OC";
    sunrise.richFlair = true;
    s.addPost("pics", "imgur", "Kx3PqZr", "My grandfather's workshop, untouched since 1962", "woodgrain", 9, 12800, 900, 412);
    Post gallery = s.addPost("pics", "gallery", null, "Three days in the Alps [gallery]", "trail_mix", 14, 3300, 120, 57);
    gallery.gallery.add("gal1mountain");
    gallery.gallery.add("gal2lake");
    gallery.gallery.add("gal3spinner");
    gallery.flair = "Travel";
    Post album = s.addPost("pics", "album", "Zq9Alb", "Before & after: restoring an old bike", "spokes", 30, 2100, 80, 140);
    album.gallery.add("Ab12Cd3");
    album.gallery.add("Ef45Gh6");
    s.addPost("pics", "self", null, "Meta: please credit photographers", "pics_mod", 50, 800, 40, 33);
    s.addPost("gifs", "gif", "cat9jump", "Cat misjudges the jump", "meow_meow", 2, 9100, 400, 230);
    s.addPost("gifs", "gifv", "DogRoll42", "Dog discovers rolling down hills", "hillside", 20, 4600, 150, 96);
    s.addPost("gifs", "gfycat", "HappyLittleDog", "Happy little dog <3", "pupper", 60, 7200, 260, 120);
    s.addPost("videos", "video", "k8wave3surf", "Surfing a perfect wave, with sound", "barrel_rider", 6, 15000, 700, 640);
    s.addPost("videos", "youtube", "aBcDeFgHiJk", "A classic music video", "oldies", 200, 2200, 1900, 880).flair = "Music";
    Post xpost = s.addPost("videos", "crosspost", null, "Crosspost: the harbour sunrise", "harbour_fan", 2, 120, 10, 4);
    xpost.crosspostOf = sunrise;
    s.addPost("Art", "deviantart", "Sunset-Over-Dunes-987654321", "Sunset over dunes, digital, 2024", "dune_painter", 12, 3900, 90, 45);
    s.addPost("Art", "image", "oil4portrait", "Portrait of my neighbour, oil on canvas", "brushwork", 40, 6100, 5200, 310).flair = "Oil";
    s.addPost("Art", "self", null, "Which brushes do you recommend for beginners?", "new_painter", 4, 45, 5, 22);
    s.addPost("NSFW_Art", "redgifs", "QuietBlueFox", "Figure in motion", "studio_x", 8, 1500, 60, 18);
    s.addPost("NSFW_Art", "image", "nude2study", "Figure study, charcoal", "studio_x", 26, 2600, 140, 40);
    // 120 more pictures, so that pics and the front page take two pages of 100
    for (int i = 1; i <= 120; i++) {
      String name = "photo" + Integer.toHexString(i * 0x9E3779B1); // names, and so colours, far apart
      s.addMedia(name, 640, 360 + i % 5 * 60, false, false);
      s.addPost("pics", "image", name, "Daily photo #" + i, "lens_" + i % 7, 1 + i, 900 + i * 37 % 800, 20 + i % 9, i % 40);
    }

    s.addUser(USER);
    s.addMedia(USER + "_avatar", 256, 256, false, false);
    RedditState.User u = s.user(USER);
    for (String sub : new String[] {"pics", "videos", "Art", "gifs"}) s.subscribe(u, sub, true);
    s.addMulti(USER, "favorites", "pics", "Art");
    s.addMulti(USER, "motion", "gifs", "videos");
    s.save(u, "t3_" + gallery.id, true);
    s.save(u, "t3_" + s.posts().get(8).id, true); // the v.redd.it post
  }
}
