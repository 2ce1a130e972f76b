/*
 * Declares the method through which a scope fills a MainActivity's fields.
 */
package org.veldeza.android.redditgallery;

public interface MainActivityInjector {
  public void injectMainActivity(MainActivity mainActivity);
}
