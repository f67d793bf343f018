/*
 * Shows a six-slide introduction and then opens the screen passed in by the caller. The Intent
 * stored in init is started by onDonePressed, which also writes false under "intro" in the "smart"
 * preferences. Pressing back instead ends the connection and exits the app.
 */
package com.dorvivex.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.github.paolorotolo.appintro.AppIntro2;
import com.dorvivex.AppManager;
import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.fragments.SlideFragment;

public class IntroActivity extends AppIntro2 {

    private Intent mIntent;

    @Override
    public void init(Bundle savedInstanceState) {
        // The screen to open afterwards arrives as a Parcelable Intent extra named "intent".
        mIntent = getIntent().getParcelableExtra("intent");

        addSlide(SlideFragment.getFragment(R.drawable.intro_1));
        addSlide(SlideFragment.getFragment(R.drawable.intro_2));
        addSlide(SlideFragment.getFragment(R.drawable.intro_3));
        addSlide(SlideFragment.getFragment(R.drawable.intro_4));
        addSlide(SlideFragment.getFragment(R.drawable.intro_5));
        addSlide(SlideFragment.getFragment(R.drawable.intro_6));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the key and shuts down the app instead of stepping back through the
        // slides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HyApplication app = (HyApplication) getApplication();
            app.connectionManager().terminal();
            AppManager.getInstance().exit(app);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDonePressed() {
        SharedPreferences prefs = getSharedPreferences("smart", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("intro", false).apply();

        startActivity(mIntent);
        finish();
    }

}
