/*
 * Builds a tree of injection scopes and fills the fields of activities, fragments and a service
 * with shared objects. The singleton scope holds twelve caching providers, each wrapping a
 * SwitchingProvider whose integer id picks the module method to call. Dependencies are fetched
 * through sibling providers, so each object is made on the first get() and then reused by every
 * scope below it. Builders check their required input and pass parent scope references down,
 * giving the call order builder().applicationContextModule(m).build(), then
 * retainedComponentBuilder(), then activityComponentBuilder().activity(a).build(), then
 * fragmentComponentBuilder().fragment(f).build(). Services and view models branch off the
 * singleton and retained scopes. The activity, fragment and service scopes hold no providers of
 * their own; their inject methods copy singletons into fields through static helper classes.
 */
package org.veldeza.android.redditgallery;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import androidx.fragment.app.Fragment;
import androidx.biometric.BiometricManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import app.database.DatabaseHelper;
import app.database.DatabaseStore;
import app.download.MediaDownloader;
import app.download.RedditApi;

import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import org.veldeza.android.redditgallery.fragments.AboutSubredditDialog;
import org.veldeza.android.redditgallery.fragments.BaseFragment;
import org.veldeza.android.redditgallery.fragments.FragmentFieldInjector;
import org.veldeza.android.redditgallery.fragments.FragmentMembersInjector;
import org.veldeza.android.redditgallery.fragments.ImageViewFragment;
import org.veldeza.android.redditgallery.fragments.MarkdownViewerFragment;
import org.veldeza.android.redditgallery.fragments.MarkdownViewerFragmentMembersInjector;
import org.veldeza.android.redditgallery.fragments.MediaPrefDialog;
import org.veldeza.android.redditgallery.fragments.MediaPrefDialogMembersInjector;
import org.veldeza.android.redditgallery.fragments.SettingsBaseMembersInjector;
import org.veldeza.android.redditgallery.fragments.SettingsFragmentMembersInjector;
import org.veldeza.android.redditgallery.fragments.SettingsBaseFragment;
import org.veldeza.android.redditgallery.fragments.SettingsMainFragment;
import org.veldeza.android.redditgallery.fragments.SortDialogFragment;
import org.veldeza.android.redditgallery.fragments.SortDialogFragmentMembersInjector;

import di.AnalyticsModule_ProvideAnalyticsFactory;
import di.AudioModule_ProvideAudioManagerFactory;
import di.BiometricModule_ProvideBiometricManagerFactory;
import di.ContextModule_ProvideContextFactory;
import di.DatabaseHelperModule_ProvideDatabaseHelperFactory;
import di.DatabaseStoreModule_ProvideDatabaseStoreFactory;
import di.MediaDownloaderModule_ProvideMediaDownloaderFactory;
import di.OkHttpModule_ProvideOkHttpClientFactory;
import di.PreferencesModule_ProvidePreferencesFactory;
import di.RedditApiModule_ProvideRedditApiFactory;
import di.SslSocketFactoryModule_ProvideSslSocketFactoryFactory;
import di.TrustManagerModule_ProvideTrustManagerFactory;

/**
 * A container of the Dagger graph.
 */
public final class DaggerAppComponent {
  /**
   * Each call returns a fresh builder with no module set, so applicationContextModule(...) must be
   * called on it before build().
   */
  public static DaggerAppComponent.AppComponentBuilder builder() {
    return new DaggerAppComponent.AppComponentBuilder();
  }

  /**
   * Collects the one required input of the singleton scope; because its constructor is private,
   * instances come only from builder().
   */
  public static final class AppComponentBuilder {
    private ApplicationContextModule applicationContextModule;

    private AppComponentBuilder() {
    }

    /**
     * A null module is rejected here at once rather than at build(). A second call replaces the
     * first module, and returning this allows chaining.
     */
    public DaggerAppComponent.AppComponentBuilder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public SingletonComponent build() {
      // build() refuses to run until applicationContextModule has been set, so the module is a required
      // input.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Every build() makes a new singleton scope with its own caches, so two builds give two
      // separate sets of shared objects, for example two distinct OkHttpClient instances.
      return new DaggerAppComponent.SingletonComponentImpl(applicationContextModule);
    }
  }

  /**
   * Needs no input. Each build() makes a new retained scope bound to the same singleton scope, so
   * retained scopes share singletons but each holds its own lifecycle object.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final SingletonComponentImpl singletonComponentImpl;

    private ActivityRetainedComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public ActivityRetainedComponent build() {
      return new DaggerAppComponent.ActivityRetainedComponentImpl(singletonComponentImpl);
    }
  }

  /**
   * The activity must be supplied through activity() before build(), or build() fails its
   * required-argument check.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Stays null until activity() is called; build() checks it.
     */
    private Activity activity;

    private ActivityComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public DaggerAppComponent.ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new DaggerAppComponent.ActivityComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Carries all three ancestor scopes so the fragment scope can read singleton providers and ask
   * its activity scope for the view-model factory. The fragment itself must be set before build().
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public DaggerAppComponent.FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FragmentComponent build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new DaggerAppComponent.FragmentComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Both the saved-state handle and the view-model lifecycle are required; build() checks each
   * before creating the scope.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private ViewModelLifecycle viewModelLifecycle;

    private SavedStateHandle savedStateHandle;

    private ViewModelComponentBuilder(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public DaggerAppComponent.ViewModelComponentBuilder viewModelLifecycle(
        ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public DaggerAppComponent.ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
      this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
      return this;
    }

    @Override
    public ViewModelComponent build() {
      // The handle is checked first, so when neither input was set the failure names
      // SavedStateHandle rather than ViewModelLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new DaggerAppComponent.ViewModelComponentImpl(singletonComponentImpl, activityRetainedComponentImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * The service scope hangs directly off the singleton scope with no activity ancestors; a service
   * must be supplied before build().
   */
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private final SingletonComponentImpl singletonComponentImpl;

    private Service service;

    private ServiceComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;
    }

    @Override
    public DaggerAppComponent.ServiceComponentBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public ServiceComponent build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new DaggerAppComponent.ServiceComponentImpl(singletonComponentImpl, service);
    }
  }

  /**
   * Holds no bindings of its own and does not keep the saved-state handle or view-model lifecycle
   * it receives.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ViewModelComponentImpl viewModelComponentImpl = this;

    private ViewModelComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    /**
     * Returns an empty map, so no ViewModel class has a provider in this scope.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.of();
    }
  }

  /**
   * Routes each activity type's inject call to a private helper that reads the singleton
   * providers, and creates the view-model factory and fragment builders for that activity.
   */
  private static final class ActivityComponentImpl extends ActivityComponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl = this;

    private ActivityComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
      injectBase(baseActivity);
    }

    @Override
    public void injectGalleryActivity(GalleryActivity galleryActivity) {
      injectGalleryActivityImpl(galleryActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivityImpl(mainActivity);
    }

    @Override
    public void injectSettingsMainActivity(SettingsMainActivity settingsMainActivity) {
      injectSettingsMainActivityImpl(settingsMainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call creates a new factory with an empty key set and a fresh view-model builder over
      // this activity's retained scope. Every view-model scope made from it therefore shares that
      // retained scope and holds an empty view-model map.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ImmutableSet.of(), new ViewModelComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl));
    }

    /**
     * Fills the four shared fields. Because the providers cache, the activity gets the same
     * SharedPreferences, RedditApi, DatabaseStore and MediaDownloader objects as every other
     * consumer of this singleton scope. On the first call in a new scope,
     * sharedPreferencesProvider.get() creates the Context and then the preferences.
     * redditApiProvider.get() then creates the TrustManager, the SSLSocketFactory and the
     * OkHttpClient before the RedditApi.
     */
    private BaseActivity injectBase(BaseActivity instance) {
      BaseActivityInjections.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      BaseActivityInjections.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      BaseActivityInjections.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      BaseActivityInjections.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      return instance;
    }

    /**
     * Sets the same four fields as injectBase, through the same BaseActivityInjections helpers.
     */
    private GalleryActivity injectGalleryActivityImpl(GalleryActivity instance) {
      BaseActivityInjections.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      BaseActivityInjections.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      BaseActivityInjections.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      BaseActivityInjections.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      return instance;
    }

    /**
     * Sets the four BaseActivity fields plus a BiometricManager, which comes from a helper class
     * of its own.
     */
    private MainActivity injectMainActivityImpl(MainActivity instance) {
      BaseActivityInjections.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      BaseActivityInjections.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      BaseActivityInjections.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      BaseActivityInjections.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      MainActivityInjections.injectBiometricManager(instance, singletonComponentImpl.biometricManagerProvider.get());
      return instance;
    }

    /**
     * SettingsMainActivity receives only the preferences, through its own helper class.
     */
    private SettingsMainActivity injectSettingsMainActivityImpl(SettingsMainActivity instance) {
      SettingsMainActivityInjections.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      return instance;
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment scope built here keeps this activity scope as its parent, which is where it
      // gets its view-model factory.
      return new FragmentComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }
  }

  /**
   * Holds one cached lifecycle object for this retained scope and hands out builders for the
   * activity scopes under it.
   */
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    /**
     * Non-final because initialize(), not a field initializer, assigns it.
     */
    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    /**
     * Runs initialize() in the constructor, so the lifecycle provider is ready before
     * getActivityRetainedLifecycle() or activityComponentBuilder() can be called.
     */
    private ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
      this.singletonComponentImpl = singletonComponentImpl;

      initialize();

    }

    private void initialize() {
      // Wrapped in the caching provider, so every getActivityRetainedLifecycle() call on this
      // scope returns the same lifecycle object.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedProvider<ActivityRetainedLifecycle>(singletonComponentImpl, activityRetainedComponentImpl, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return activityRetainedLifecycleProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new builder; every activity scope it builds shares this retained scope
      // and its single lifecycle object.
      return new ActivityComponentBuilder(singletonComponentImpl, activityRetainedComponentImpl);
    }

    /**
     * Maps an integer id to a binding. Only id 0, the retained lifecycle, is defined; get() on any
     * other id throws an AssertionError carrying that id.
     */
    private static final class ActivityRetainedProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      ActivityRetainedProvider(SingletonComponentImpl singletonComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0:
          // The unchecked cast holds because the only instance, created in initialize(), pairs id
          // 0 with T set to ActivityRetainedLifecycle.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Fills the fields of each fragment type with a fixed set of singletons through per-type helper
   * classes, and keeps the activity scope to reach the view-model factory.
   */
  private static final class FragmentComponentImpl extends FragmentComponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private FragmentComponentImpl(SingletonComponentImpl singletonComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.singletonComponentImpl = singletonComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }

    @Override
    public void injectFragmentBase(BaseFragment baseFragment) {
      injectBaseFragmentImpl(baseFragment);
    }

    @Override
    public void injectAboutSubredditDialog(AboutSubredditDialog aboutSubredditDialog) {
      injectAboutSubredditDialogImpl(aboutSubredditDialog);
    }

    @Override
    public void injectImageView(ImageViewFragment imageViewFragment) {
      injectImageViewFragmentImpl(imageViewFragment);
    }

    @Override
    public void injectMarkdownViewer(MarkdownViewerFragment markdownViewerFragment) {
      injectMarkdownViewerFragment(markdownViewerFragment);
    }

    @Override
    public void injectMediaPrefDialog(MediaPrefDialog mediaPrefDialog) {
      injectMediaPrefDialogImpl(mediaPrefDialog);
    }

    @Override
    public void injectSettingsMain(SettingsMainFragment settingsMainFragment) {
      injectSettingsMainFragment(settingsMainFragment);
    }

    @Override
    public void injectSettingsSubFragment(SettingsBaseFragment settingsSubFragment) {
      injectSettingsSubFragmentImpl(settingsSubFragment);
    }

    @Override
    public void injectSortDialog(SortDialogFragment sortDialogFragment) {
      injectSortDialogFragmentImpl(sortDialogFragment);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments get their factory from the host activity scope, so both are built over the same
      // retained scope; each call still makes a new factory.
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    /**
     * BaseFragment gets five objects: the four that activities share, plus the AudioManager.
     */
    private BaseFragment injectBaseFragmentImpl(BaseFragment instance) {
      SettingsFragmentMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      SettingsFragmentMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      SettingsFragmentMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      SettingsFragmentMembersInjector.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      SettingsFragmentMembersInjector.injectAudioManager(instance, singletonComponentImpl.audioManagerProvider.get());
      return instance;
    }

    /**
     * Gets the same four objects as BaseActivity, but through FragmentMembersInjector and starting
     * with the DatabaseStore. In a fresh scope that first get() creates the Context, then the
     * DatabaseHelper, then the SharedPreferences and finally the DatabaseStore, because case 6
     * reads the helper provider before the preferences provider.
     */
    private AboutSubredditDialog injectAboutSubredditDialogImpl(AboutSubredditDialog instance) {
      FragmentMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      FragmentMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      FragmentMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      FragmentMembersInjector.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      return instance;
    }

    private ImageViewFragment injectImageViewFragmentImpl(ImageViewFragment instance) {
      SettingsFragmentMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      SettingsFragmentMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      SettingsFragmentMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      SettingsFragmentMembersInjector.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      SettingsFragmentMembersInjector.injectAudioManager(instance, singletonComponentImpl.audioManagerProvider.get());
      // ImageViewFragment is the only fragment that receives the ExoPlayer cache.
      FragmentFieldInjector.injectExoCache(instance, singletonComponentImpl.simpleCacheProvider.get());
      return instance;
    }

    /**
     * The markdown viewer receives only the shared OkHttpClient.
     */
    private MarkdownViewerFragment injectMarkdownViewerFragment(
        MarkdownViewerFragment instance) {
      MarkdownViewerFragmentMembersInjector.injectOkHttpClient(instance, singletonComponentImpl.okHttpClientProvider.get());
      return instance;
    }

    /**
     * Receives only the RedditApi and the preferences.
     */
    private MediaPrefDialog injectMediaPrefDialogImpl(MediaPrefDialog instance) {
      MediaPrefDialogMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      MediaPrefDialogMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      return instance;
    }

    /**
     * Sets six fields, adding the OkHttpClient and BiometricManager to the four shared ones;
     * injectSettingsSubFragmentImpl sets the same six through the same helper class.
     */
    private SettingsMainFragment injectSettingsMainFragment(SettingsMainFragment instance) {
      SettingsBaseMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      SettingsBaseMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      SettingsBaseMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      SettingsBaseMembersInjector.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      SettingsBaseMembersInjector.injectOkHttpClient(instance, singletonComponentImpl.okHttpClientProvider.get());
      SettingsBaseMembersInjector.injectBiometricManager(instance, singletonComponentImpl.biometricManagerProvider.get());
      return instance;
    }

    private SettingsBaseFragment injectSettingsSubFragmentImpl(SettingsBaseFragment instance) {
      SettingsBaseMembersInjector.injectPrefs(instance, singletonComponentImpl.sharedPreferencesProvider.get());
      SettingsBaseMembersInjector.injectRedditApi(instance, singletonComponentImpl.redditApiProvider.get());
      SettingsBaseMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      SettingsBaseMembersInjector.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      SettingsBaseMembersInjector.injectOkHttpClient(instance, singletonComponentImpl.okHttpClientProvider.get());
      SettingsBaseMembersInjector.injectBiometricManager(instance, singletonComponentImpl.biometricManagerProvider.get());
      return instance;
    }

    /**
     * The sort dialog receives only the DatabaseStore.
     */
    private SortDialogFragment injectSortDialogFragmentImpl(SortDialogFragment instance) {
      SortDialogFragmentMembersInjector.injectDatabaseStore(instance, singletonComponentImpl.databaseStoreProvider.get());
      return instance;
    }
  }

  /**
   * Scope for a running service. It keeps only the singleton scope, and DownloadService is its
   * single injection target.
   */
  private static final class ServiceComponentImpl extends ServiceComponent {
    private final SingletonComponentImpl singletonComponentImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    private ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl,
        Service serviceParam) {
      this.singletonComponentImpl = singletonComponentImpl;


    }

    @Override
    public void injectDownloadService(DownloadService downloadService) {
      injectDownloadServiceImpl(downloadService);
    }

    private DownloadService injectDownloadServiceImpl(DownloadService instance) {
      // DownloadService receives only the media downloader.
      DownloadServiceInjections.injectMediaDownloader(instance, singletonComponentImpl.mediaDownloaderProvider.get());
      return instance;
    }
  }

  /**
   * Root scope: it owns twelve caching providers, builds the retained and service scopes, and is
   * where every child scope reads its shared objects.
   */
  private static final class SingletonComponentImpl extends SingletonComponent {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonComponentImpl singletonComponentImpl = this;

    /**
     * Each provider field is non-final because initialize() assigns it. After that it is a
     * DoubleCheck wrapper, so the first get() computes the object and later calls return the same
     * one.
     */
    private Provider<Context> contextProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<TrustManager> trustManagerProvider;

    private Provider<SSLSocketFactory> sslSocketFactoryProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<RedditApi> redditApiProvider;

    private Provider<DatabaseHelper> databaseHelperProvider;

    private Provider<DatabaseStore> databaseStoreProvider;

    private Provider<MediaDownloader> mediaDownloaderProvider;

    private Provider<BiometricManager> biometricManagerProvider;

    private Provider<AudioManager> audioManagerProvider;

    private Provider<SimpleCache> simpleCacheProvider;

    private SingletonComponentImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * The field order here does not match the ids; for example, contextProvider uses id 1 and
     * sharedPreferencesProvider uses id 0. It does not need to: a SwitchingProvider reads sibling
     * fields only inside get(), which nothing calls until initialize() has set all twelve.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.contextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(singletonComponentImpl, 1));
      this.sharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonComponentImpl, 0));
      this.trustManagerProvider = DoubleCheck.provider(new SwitchingProvider<TrustManager>(singletonComponentImpl, 4));
      this.sslSocketFactoryProvider = DoubleCheck.provider(new SwitchingProvider<SSLSocketFactory>(singletonComponentImpl, 5));
      this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonComponentImpl, 3));
      this.redditApiProvider = DoubleCheck.provider(new SwitchingProvider<RedditApi>(singletonComponentImpl, 2));
      this.databaseHelperProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseHelper>(singletonComponentImpl, 7));
      this.databaseStoreProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseStore>(singletonComponentImpl, 6));
      this.mediaDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<MediaDownloader>(singletonComponentImpl, 8));
      this.biometricManagerProvider = DoubleCheck.provider(new SwitchingProvider<BiometricManager>(singletonComponentImpl, 9));
      this.audioManagerProvider = DoubleCheck.provider(new SwitchingProvider<AudioManager>(singletonComponentImpl, 10));
      this.simpleCacheProvider = DoubleCheck.provider(new SwitchingProvider<SimpleCache>(singletonComponentImpl, 11));
    }

    /**
     * App has no fields to set from this scope, so nothing is read from the providers here.
     */
    @Override
    public void injectApp(App app) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Every retained scope built from this builder reads from these same twelve providers.
      return new ActivityRetainedComponentBuilder(singletonComponentImpl);
    }

    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      // Service scopes built here read the same providers, so DownloadService gets the same
      // MediaDownloader as the activities and fragments.
      return new ServiceComponentBuilder(singletonComponentImpl);
    }

    /**
     * Serves all twelve singleton bindings through one class, with the id picking a case in get().
     * It does no caching itself; the DoubleCheck wrapper around each instance does that.
     * Dependencies are fetched through sibling wrapped providers, so shared objects are reused.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponentImpl singletonComponentImpl;

      private final int id;

      SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id) {
        this.singletonComponentImpl = singletonComponentImpl;
        this.id = id;
      }

      @Override
      public T get() {
        // Cases reach one another through the providers. For the OkHttpClient (id 3), a first call
        // builds the TrustManager (id 4) and then the SSLSocketFactory (id 5). The socket
        // factory's own trustManagerProvider.get() returns the cached TrustManager, so the client
        // and the socket factory share one TrustManager.
        switch (id) {
          case 0: // android.content.SharedPreferences
          return (T) PreferencesModule_ProvidePreferencesFactory.providePreferences(singletonComponentImpl.contextProvider.get());

          case 1: // android.content.Context
          // The Context needs no other provider. It comes from the application held by the module
          // passed to the builder, so it is the root that most other cases reach first.
          return (T) ContextModule_ProvideContextFactory.provideContext(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponentImpl.applicationContextModule));

          case 2: // app.download.RedditApi
          // A first RedditApi request can construct the Context, the preferences and the whole
          // HTTP client chain before the API object itself.
          return (T) RedditApiModule_ProvideRedditApiFactory.provideRedditApi(singletonComponentImpl.contextProvider.get(), singletonComponentImpl.sharedPreferencesProvider.get(), singletonComponentImpl.okHttpClientProvider.get());

          case 3:
          return (T) OkHttpModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonComponentImpl.trustManagerProvider.get(), singletonComponentImpl.sslSocketFactoryProvider.get());

          case 4: // javax.net.ssl.TrustManager
          return (T) TrustManagerModule_ProvideTrustManagerFactory.provideTrustManager();

          case 5: // javax.net.ssl.SSLSocketFactory
          return (T) SslSocketFactoryModule_ProvideSslSocketFactoryFactory.provideSslSocketFactory(singletonComponentImpl.trustManagerProvider.get());

          case 6: // app.database.DatabaseStore
          // The store depends on the DatabaseHelper and the preferences, both reached through
          // cached providers.
          return (T) DatabaseStoreModule_ProvideDatabaseStoreFactory.provideDatabaseStore(singletonComponentImpl.databaseHelperProvider.get(), singletonComponentImpl.sharedPreferencesProvider.get());

          case 7: // app.database.DatabaseHelper
          return (T) DatabaseHelperModule_ProvideDatabaseHelperFactory.provideDatabaseHelper(singletonComponentImpl.contextProvider.get());

          case 8: // app.download.MediaDownloader
          // MediaDownloader shares the one OkHttpClient with RedditApi and the settings fragments.
          return (T) MediaDownloaderModule_ProvideMediaDownloaderFactory.provideMediaDownloader(singletonComponentImpl.okHttpClientProvider.get(), singletonComponentImpl.contextProvider.get());

          case 9:
          return (T) BiometricModule_ProvideBiometricManagerFactory.provideBiometricManager(singletonComponentImpl.contextProvider.get());

          case 10: // android.media.AudioManager
          return (T) AudioModule_ProvideAudioManagerFactory.provideAudioManager(singletonComponentImpl.contextProvider.get());

          case 11:
          return (T) AnalyticsModule_ProvideAnalyticsFactory.provideAnalytics(singletonComponentImpl.contextProvider.get());

          // The ids in use run from 0 to 11; any other value fails with AssertionError(id).
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
