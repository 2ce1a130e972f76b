package org.veldeza.android.redditgallery;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import org.veldeza.android.redditgallery.fragments.ComponentInjector;
import org.veldeza.android.redditgallery.fragments.FragmentComponentInjector;
import org.veldeza.android.redditgallery.fragments.FragmentInjector;
import org.veldeza.android.redditgallery.fragments.MarkdownViewerFragmentInjector;
import org.veldeza.android.redditgallery.fragments.MediaPrefDialogInjector;
import org.veldeza.android.redditgallery.fragments.SettingsFragmentInjector;
import org.veldeza.android.redditgallery.fragments.SettingsMainFragmentInjector;
import org.veldeza.android.redditgallery.fragments.SortDialogFragmentInjector;

/**
 * The scope of one fragment instance; each Hilt fragment base injects through one of these
 * injectors.
 */
public abstract class FragmentComponent
    implements dagger.hilt.android.components.FragmentComponent, GeneratedComponent,
    SettingsFragmentInjector, FragmentComponentInjector, FragmentInjector,
    MarkdownViewerFragmentInjector, MediaPrefDialogInjector, SettingsMainFragmentInjector,
    ComponentInjector, SortDialogFragmentInjector, DefaultViewModelFactories.FragmentEntryPoint {
}
