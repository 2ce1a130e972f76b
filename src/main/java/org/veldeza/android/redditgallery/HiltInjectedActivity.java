/*
 * Base activity that fills its own fields once a context is available. The constructor registers a
 * listener whose callback calls inject(), which runs only once per instance and chooses the
 * injector from the activity's runtime type. The component comes from an ActivityComponentManager
 * created on first use. The default view-model factory is wrapped so that view models can be
 * created through that component.
 */
package org.veldeza.android.redditgallery;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectedActivity extends AppCompatActivity implements GeneratedComponentManager {
  /**
   * Volatile so that a manager assigned inside the lock is fully visible to threads that read it
   * outside the lock in getComponentManager().
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The framework's own default factory is passed in as the delegate for the wrapped factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag makes repeat calls do nothing, so fields are set only on the first call. Every
    // subclass other than the two named ones is cast to BaseActivity.
    if (!injected) {
      injected = true;
      // MainActivity and SettingsMainActivity have injectors of their own; the other activities
      // get the BaseActivity fields.
      if (this instanceof MainActivity) {
        ((MainActivityInjector) generatedComponent()).injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
      } else if (this instanceof SettingsMainActivity) {
        ((SettingsMainActivityInjector) generatedComponent()).injectSettingsMainActivity((SettingsMainActivity) UnsafeCasts.unsafeCast(this));
      } else {
        ((ActivityInjector) generatedComponent()).injectBaseActivity((BaseActivity) UnsafeCasts.unsafeCast(this));
      }
    }
  }

  private void registerOnContextAvailableListener() {
    addOnContextAvailableListener( new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Protected so a subclass can supply another manager; getComponentManager() calls it at most
   * once per instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /** Registers injection to run once a context is available. */
  HiltInjectedActivity() {
    super();
    registerOnContextAvailableListener();
  }

  private boolean injected = false;

  /** Returns the component manager, creating it on first use. */
  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
