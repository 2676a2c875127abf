/*
 * Base screen class that fixes when the title hooks run: setupTitle then hideTitle on creation,
 * and updateTitle on every resume. Each hook is left empty for subclasses. It also wraps the
 * fragment transactions.
 */
package com.privonor.android.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the SDK's screens: title hooks that a screen overrides as it needs, and fragment helpers.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both hooks run inside super.onCreate, so a subclass that calls setContentView after
        // super.onCreate has no layout yet when they run.
        setupTitle();
        hideTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first.
        updateTitle();
    }

    public void setupTitle() {
    }

    public void hideTitle() {
    }

    public void updateTitle() {
    }

    protected void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    protected void showFragment(int containerId, Fragment fragment) {
        // Same as replaceFragment: whatever the container holds is swapped out.
        replaceFragment(containerId, fragment);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        // Adds on top of the container without removing the current fragment.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }
}
