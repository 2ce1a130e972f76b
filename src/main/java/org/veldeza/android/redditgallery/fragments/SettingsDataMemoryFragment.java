/*
 * Shows the data and memory settings screen and keeps two switches, low-quality grid images and
 * automatic data saver, from both being on. On creation it loads the preference XML and points the
 * host activity's toolbar at this screen with a subtitle and up-navigation. Each click on either
 * switch reads that switch's current checked state and, if it is on, turns the other off. A
 * disposable container lives as long as the fragment and is released in onDestroy.
 */
package org.veldeza.android.redditgallery.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.FragmentKt;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import io.reactivex.disposables.CompositeDisposable;

import kotlin.jvm.internal.Intrinsics;

import org.veldeza.android.redditgallery.R;
import org.veldeza.android.redditgallery.SettingsMainActivity;

public final class SettingsDataMemoryFragment extends SettingsBaseFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override  // androidx.preference.PreferenceFragmentCompat
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.pref_data_memory);
        // The cast needs the host activity to be a SettingsMainActivity, or it throws
        // ClassCastException.
        Toolbar toolbar = ((SettingsMainActivity)this.requireActivity()).getToolbar();
        toolbar.setSubtitle(this.getString(R.string.pref_title_mem_data_usage));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The toolbar's navigation icon pops this screen off the navigation back stack.
                FragmentKt.findNavController(SettingsDataMemoryFragment.this).navigateUp();
            }
        });
    }

    @Override  // androidx.fragment.app.Fragment
    public void onDestroy() {
        // dispose() is called only when isDisposed() returns false, just before the superclass teardown.
        if(!this.disposables.isDisposed()) {
            this.disposables.dispose();
        }
        super.onDestroy();
    }

    //同步低质量开启的同时关闭dataSaver
    private void syncLowQualityWithDataSaver() {
        // findPreference returns null when the key is absent from the loaded XML, so a missing
        // switch makes this method do nothing.
        TwoStatePreference lowQuality = (SwitchPreferenceCompat)this.findPreference("low_quality_grid_image");
        if(lowQuality == null) {
            return;
        }
        TwoStatePreference dataSaver = (SwitchPreferenceCompat)this.findPreference("auto_data_saver_mode");
        if(dataSaver == null) {
            return;
        }
        // Only a switch that is now on changes the other one; turning low quality off leaves data
        // saver as it was.
        if(lowQuality.isChecked()) {
            dataSaver.setChecked(false);
        }
    }

        // 同步dataSaver开启的同时关闭低质量

    private void syncDataSaverWithLowQuality() {
        TwoStatePreference lowQuality = (SwitchPreferenceCompat)this.findPreference("low_quality_grid_image");
        if(lowQuality == null) {
            return;
        }
        TwoStatePreference dataSaver = (SwitchPreferenceCompat)this.findPreference("auto_data_saver_mode");
        if(dataSaver == null) {
            return;
        }
        // Mirrors the rule above: data saver being on forces low quality off.
        if(dataSaver.isChecked()) {
            lowQuality.setChecked(false);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override  // androidx.preference.PreferenceFragmentCompat
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if(Intrinsics.areEqual(key, "low_quality_grid_image")) {
            this.syncLowQualityWithDataSaver();
        }
        else if(Intrinsics.areEqual(key, "auto_data_saver_mode")) {
            this.syncDataSaverWithLowQuality();
        }
        // The superclass result is still returned, so default click handling runs after the sync.
        return super.onPreferenceTreeClick(preference);
    }
}
