/*
 * Binds SmartHomeActivity's search_gtv view to mSearchGtv after the base injector has bound its
 * own fields, and clears it again on reset.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

import pl.droidsonroids.gif.GifTextView;

public class SmartHomeActivity$$ViewInjector<T extends SmartHomeActivity> extends BaseActivity$$ViewInjector<T>  {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.search_gtv, "field 'mSearchGtv'");
    target.mSearchGtv = finder.castView(view, R.id.search_gtv, "field 'mSearchGtv'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Dropping the reference here, after the base reset, means the target no longer holds the
    // view.
    target.mSearchGtv = null;
  }
}
