/*
 * Binds FeedbackActivity's views after the base binder has run. The text field and the image view
 * are looked up by id and cast into the activity's fields, and the add button gets a debounced
 * click listener that calls selectImage. reset clears the same two fields after the base reset.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class FeedbackActivity$$ViewInjector<T extends FeedbackActivity> extends BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.content_et, "field 'mContentEt'");
        target.mContentEt = finder.castView(view, R.id.content_et, "field 'mContentEt'");
        view = finder.findRequiredView(source, R.id.pic_iv, "field 'mPicIv'");
        target.mPicIv = finder.castView(view, R.id.pic_iv, "field 'mPicIv'");
        // The add button is looked up only to attach its listener and is not kept in a field.
        view = finder.findRequiredView(source, R.id.add_btn, "method 'selectImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectImage();
            }
        });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.mContentEt = null;
        target.mPicIv = null;
    }
}
