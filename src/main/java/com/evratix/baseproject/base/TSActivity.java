/*
 * Hosts one fragment in the content area and runs the screen's injection once that fragment is
 * known.
 */
package com.evratix.baseproject.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import javax.inject.Inject;

/**
 * A screen that shows one fragment; its presenter is injected by componentInject().
 */
public abstract class TSActivity<P, F extends Fragment> extends FragmentActivity {
    @Inject
    protected P mPresenter;
    protected F mContanierFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already gets its fragment back from the fragment manager, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            mContanierFragment = getFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mContanierFragment).commit();
        } else {
            mContanierFragment = (F) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        // Runs after mContanierFragment is set. commit() only schedules the add, so the fragment's
        // initView and initData run later, after this injection.
        componentInject();
    }

    protected abstract F getFragment();

    protected abstract void componentInject();

    public void reload() {
        recreate();
    }
}
