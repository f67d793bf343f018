package com.dorvivex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvivex.R;

/**
 * One intro slide that shows a single drawable.
 */
public class SlideFragment extends Fragment {

    /**
     * The drawable goes in the arguments so the slide can be recreated.
     */
    public static SlideFragment getFragment(int drawableRes) {
        SlideFragment fragment = new SlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("drawable", drawableRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slide, container, false);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(getArguments().getInt("drawable"));
        return view;
    }
}
