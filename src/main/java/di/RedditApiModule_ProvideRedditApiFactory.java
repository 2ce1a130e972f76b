/*
 * Builds the RedditApi from the Context, SharedPreferences and OkHttpClient; activities reach it
 * through BaseActivity's redditApi field.
 */
package di;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.RedditApi;

import okhttp3.OkHttpClient;

public final class RedditApiModule_ProvideRedditApiFactory {
  public static RedditApi provideRedditApi(Context context, SharedPreferences prefs,
      OkHttpClient okHttpClient) {
    return new RedditApi(context, prefs, okHttpClient);
  }
}
