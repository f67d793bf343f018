/*
 * Binds BaseActivity's three title-bar buttons: back_btn, left_operation_btn and operation_btn.
 * Each gets a debounced click listener that calls back, leftOperationExecute or operationExecute
 * on the target with the clicked view. Subclass injectors call this inject first. reset has
 * nothing to clear because no fields are bound here.
 */
package com.dorvivex.activities.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;

public class BaseActivity$$ViewInjector<T extends BaseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each button is looked up as required, so any layout injected this way must contain all three
    // ids.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.left_operation_btn, "method 'leftOperationExecute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.leftOperationExecute(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.operation_btn, "method 'operationExecute'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.operationExecute(p0);
        }
      });
  }

  @Override public void reset(T target) {
  }
}
