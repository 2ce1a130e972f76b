/*
 * Declares the method a scope offers for filling a GalleryActivity's injected fields.
 */
package org.veldeza.android.redditgallery;

public interface GalleryActivityInjector {
  public void injectGalleryActivity(GalleryActivity galleryActivity);
}
