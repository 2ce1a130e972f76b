package org.veldeza.android.redditgallery;

import dagger.hilt.internal.GeneratedComponent;

/**
 * The scope of one service instance.
 */
public abstract class ServiceComponent
    implements dagger.hilt.android.components.ServiceComponent, GeneratedComponent,
    ServiceInjector, DownloadServiceInjector {
}
