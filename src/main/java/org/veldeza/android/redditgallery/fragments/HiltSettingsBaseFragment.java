package org.veldeza.android.redditgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import jb.a_2;

import pb.c_2;

/**
 * Once-only wrapping and injection on top of BasePreferenceFragment, which declares
 * injectIfNeeded.
 */
public abstract class HiltSettingsBaseFragment extends BasePreferenceFragment {
    private ContextWrapper contextWrapper;
    private boolean hasHiltContext;

    private boolean injected = false;

    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.f_2.b(super.M(), this);
            hasHiltContext = a_2.a(super.M());
        }
    }

    @Override
    protected void injectIfNeeded() {
        if (!injected) {
            // Set before injecting, so a throwing injector never runs twice.
            injected = true;
            ((SettingsMainFragmentInjector) ((c_2) pb.e_2.a(this))
                    .g()).injectSettingsMainFragment((SettingsMainFragment) pb.e_2.a(this));
        }
    }

    @Override
    public void K0(Activity activity) {
        super.K0(activity);

        // A re-attach must reuse the same activity as the existing wrapper, or this check fails.
        pb.d_2.c(
                contextWrapper == null
                        || dagger.hilt.android.internal.managers.f_2.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void L0(Context context) {
        super.L0(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public Context M() {
        // Null only when no wrapper was built and super.M() is null.
        if (super.M() == null && !hasHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public LayoutInflater X0(Bundle savedInstanceState) {
        LayoutInflater local = super.X0(savedInstanceState);
        // The clone makes inflated views use the wrapped context.
        return local.cloneInContext(dagger.hilt.android.internal.managers.f_2.c(local, this));
    }
}
