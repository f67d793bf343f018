package com.dorvivex.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivex.R;

/**
 * A dialog with a title, a message, one text field, and confirm and cancel buttons. The text can be
 * set before show() and is read with getContent() in the confirm listener.
 */
public class InputDialog extends DialogFragment {
    private EditText mContentEt;

    private String mContent;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener mCancelListener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Title and message go in the arguments so onViewCreated can read them back.
     */
    public static InputDialog newInstance(String title, String info) {
        InputDialog fragment = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getContent() {
        return mContent;
    }

    public InputDialog setContent(String content) {
        mContent = content;
        return this;
    }

    public InputDialog setOnConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public InputDialog setOnCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title_tv)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.info_tv)).setText(getArguments().getString("info"));
        mContentEt = (EditText) view.findViewById(R.id.content_et);
        mContentEt.setText(mContent);
        view.findViewById(R.id.confirm_btn).setOnClickListener(v -> confirm());
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> cancel());
    }

    void confirm() {
        // The typed text is taken before the listener runs, so getContent() returns it there.
        mContent = mContentEt.getText().toString();
        if (mConfirmListener != null) mConfirmListener.onConfirm();
        dismiss();
    }

    void cancel() {
        if (mCancelListener != null) mCancelListener.onCancel();
        dismiss();
    }
}
