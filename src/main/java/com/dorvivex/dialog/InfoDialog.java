/*
 * Shows a title, a message and one or two buttons in a dialog fragment set up with chained
 * setters. A factory stores the style in the fragment arguments, and the setters keep texts and
 * listeners in fields. onCreate reads the style back, and onViewCreated copies everything into the
 * views bound by ButterKnife. Either button runs its listener, if one is set, and then dismisses.
 */
package com.dorvivex.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.R;

public class InfoDialog extends DialogFragment {
  @InjectView(R.id.title_tv) TextView mTitleTv;
  @InjectView(R.id.info_tv) TextView mInfoTv;
  @InjectView(R.id.confirm_btn) Button mConfirmBtn;
  @InjectView(R.id.cancel_btn) Button mCancelBtn;

  public static final int STYLE_CONFIRM = 1;
  public static final int STYLE_CONFIRM_AND_CANCEL = 2;

  private String mTitle;
  private String mInfo;
  private String mConfirmText;
  private String mCancelText;
  /**
   * Read from the arguments in onCreate. STYLE_CONFIRM hides the cancel button; any other value
   * shows it with mCancelText.
   */
  private int mStyle;
  private OnConfirmListener mConfirmListener;
  private OnCancelListener mCancelListener;

  public interface OnConfirmListener {
    void onConfirm();
  }

  public interface OnCancelListener {
    void onCancel();
  }

  public static InfoDialog newConfirmDialog() {
    InfoDialog fragment = new InfoDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("style", STYLE_CONFIRM);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static InfoDialog newCACDialog() {
    InfoDialog fragment = new InfoDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("style", STYLE_CONFIRM_AND_CANCEL);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The setters only store values, which reach the views in onViewCreated, so calls made after the
   * view exists do not change what is shown.
   */
  public InfoDialog setTitle(String title) {
    mTitle = title;
    return this;
  }

  public InfoDialog setInfo(String info) {
    mInfo = info;
    return this;
  }

  public InfoDialog setConfirmText(String text) {
    mConfirmText = text;
    return this;
  }

  public InfoDialog setCancelText(String text) {
    mCancelText = text;
    return this;
  }

  public InfoDialog setOnConfirmListener(OnConfirmListener listener) {
    mConfirmListener = listener;
    return this;
  }

  public InfoDialog setOnCancelListener(OnCancelListener listener) {
    mCancelListener = listener;
    return this;
  }

  public void show(FragmentManager manager) {
    show(manager, null);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mStyle = getArguments().getInt("style");
    // STYLE_NO_TITLE drops the platform title bar; the title is shown in mTitleTv instead.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_info, container, false);
    ButterKnife.inject(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    mTitleTv.setText(mTitle);
    mInfoTv.setText(mInfo);
    mConfirmBtn.setText(mConfirmText);
    // For example, newConfirmDialog gives style 1, so only the confirm button is visible.
    if (mStyle == STYLE_CONFIRM) {
      mCancelBtn.setVisibility(View.GONE);
    } else {
      mCancelBtn.setText(mCancelText);
    }
  }

  @OnClick(R.id.confirm_btn) void confirm() {
    // With no listener set, the button just closes the dialog.
    if (mConfirmListener != null) mConfirmListener.onConfirm();
    dismiss();
  }

  @OnClick(R.id.cancel_btn) void cancel() {
    if (mCancelListener != null) mCancelListener.onCancel();
    dismiss();
  }


  @Override public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound views so they are not held after the view hierarchy is destroyed.
    ButterKnife.reset(this);
  }
}
