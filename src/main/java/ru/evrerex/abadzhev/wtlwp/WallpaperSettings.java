/*
 * Hosts SettingsFragment as the whole content view and passes every activity result on to it, so
 * the fragment sees replies to activities started on its behalf.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Settings activity: shows SettingsFragment and hands activity results (the location settings
 * fix, request code 111) on to it.
 */
public class WallpaperSettings extends Activity {

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start adds the fragment; after re-creation the fragment manager has already
        // restored it, so it is looked up by the content id instead of being added a second time.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on settingsFragment having been set in onCreate, which both branches do.
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }
}
