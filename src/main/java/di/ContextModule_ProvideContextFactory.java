package di;

import android.app.Application;
import android.content.Context;

public final class ContextModule_ProvideContextFactory {
  /** The application, so the Context lives as long as the app. */
  public static Context provideContext(Application application) {
    // Never an activity, so holders of this Context keep no screen alive.
    return application;
  }
}
