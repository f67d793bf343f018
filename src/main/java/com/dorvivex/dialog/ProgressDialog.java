package com.dorvivex.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivex.R;

/**
 * A dialog with no title that shows a message while a request runs. The caller dismisses it.
 */
public class ProgressDialog extends DialogFragment {

    /**
     * The message goes in the arguments so onViewCreated can read it back.
     */
    public static ProgressDialog newInstance(String message) {
        ProgressDialog fragment = new ProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv)).setText(getArguments().getString("message"));
    }
}
