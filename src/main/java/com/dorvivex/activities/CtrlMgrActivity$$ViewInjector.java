/*
 * Binds CtrlMgrActivity. It sets the start and end time text views, puts a click listener on each
 * of the seven weekday buttons that forwards the clicked view to weekSelect, and builds the
 * mWeekBtns list from the same buttons. reset nulls the three fields set here.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class CtrlMgrActivity$$ViewInjector<T extends CtrlMgrActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.start_time_tv, "field 'mStartTimeTv'");
    target.mStartTimeTv = finder.castView(view, R.id.start_time_tv, "field 'mStartTimeTv'");
    view = finder.findRequiredView(source, R.id.end_time_tv, "field 'mEndTimeTv'");
    target.mEndTimeTv = finder.castView(view, R.id.end_time_tv, "field 'mEndTimeTv'");
    // Each weekday listener passes p0, the clicked button itself, so weekSelect toggles only that
    // button. The same pattern repeats for all seven ids.
    view = finder.findRequiredView(source, R.id.mon_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tue_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wed_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.thu_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fri_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sat_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sun_btn, "method 'weekSelect'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.weekSelect(p0);
        }
      });
    // The list runs Monday through Sunday, so position i stands for day number i+1. The activity
    // relies on this when it builds and parses its day strings. Reordering these ids would change
    // which day each number selects.
    target.mWeekBtns = ButterKnife.Finder.listOf(
        finder.<Button>findRequiredView(source, R.id.mon_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.tue_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.wed_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.thu_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.fri_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.sat_btn, "field 'mWeekBtns'"), 
        finder.<Button>findRequiredView(source, R.id.sun_btn, "field 'mWeekBtns'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Clearing these after super.reset drops the activity's view references. The click listeners
    // attached in inject stay on the views themselves.
    target.mStartTimeTv = null;
    target.mEndTimeTv = null;
    target.mWeekBtns = null;
  }
}
