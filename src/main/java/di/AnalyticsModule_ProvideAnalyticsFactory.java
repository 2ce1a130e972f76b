package di;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public final class AnalyticsModule_ProvideAnalyticsFactory {
  /**
   * ExoPlayer's cache of played videos. A SimpleCache locks its folder, so the app may hold only
   * one (the component keeps it as a singleton).
   */
  public static SimpleCache provideAnalytics(Context context) {
    // 100L * 1024 * 1024 = 104,857,600 bytes. The L keeps the product a long, and least recently
    // used spans are evicted past it.
    return new SimpleCache(new File(context.getCacheDir(), "exo"),
        new LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024),
        new StandaloneDatabaseProvider(context));
  }
}
