/*
 * Offers bind or unbind, share and rename actions for one router passed in through the fragment
 * arguments. onViewCreated hides buttons that do not apply to the router's type. onClick starts
 * the chosen action and then closes the dialog, and the processor inner classes report results as
 * toasts and refresh the host list. The host must be a RouterListActivity, since onActivityCreated
 * and the processors cast to it; mApplication is set there and is used by every click.
 */
package com.dorvivex.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;
import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.models.Router;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.ConnectionManager;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;

public class OptionDialog extends DialogFragment implements View.OnClickListener {
  private Router mRouter;
  private HyApplication mApplication;

  /**
   * Being inner classes lets the processors use the dialog's mRouter, as RemoveProcessor does.
   */
  class NicknameProcessor extends CommonProcessor {
    RouterListActivity activity;

    NicknameProcessor(RouterListActivity activity) {
      this.activity = activity;
    }

    /**
     * There is no onFailure override here, unlike the bind and remove processors.
     */
    @Override public void onSuccess(String response) {
      UIHelper.showToast("设置成功");
      activity.refreshList();
    }
  }

  class BindProcessor extends CommonProcessor {
    RouterListActivity activity;

    BindProcessor(Activity activity) {
      this.activity = (RouterListActivity) activity;
    }

    @Override public void onSuccess(String response) {
      UIHelper.showToast("绑定成功");
      activity.refreshList();
    }

    @Override public void onFailure(String response) {
      UIHelper.showToast("绑定失败，路由器已被绑定");
    }
  }

  class RemoveProcessor extends CommonProcessor {
    RouterListActivity activity;

    RemoveProcessor(Activity activity) {
      this.activity = (RouterListActivity) activity;
    }

    @Override public void onSuccess(String response) {
      UIHelper.showToast("解除成功");
      // Only a combination router changes: its owner fields are cleared and it becomes a local
      // router in this in-memory copy before the list is refreshed.
      if (mRouter.getType() == Router.RouterType.TYPE_COMBINATION) {
        mRouter.setOwner("");
        mRouter.setOwnerName("");
        mRouter.setType(Router.RouterType.TYPE_LOCAL);
      }
      activity.refreshList();
    }

    @Override public void onFailure(String response) {
      UIHelper.showToast("解除失败");
    }
  }

  public static OptionDialog newInstance(Router router) {
    OptionDialog fragment = new OptionDialog();
    Bundle bundle = new Bundle();
    bundle.putSerializable("router", router);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRouter = (Router) getArguments().getSerializable("router");
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_option, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    Button bindBtn = (Button) view.findViewById(R.id.bind_btn);
    // Local and shared routers get no bind button. For the other types, the label changes when the
    // router is already bound, and the click goes to onClick.
    if (mRouter.getType() == Router.RouterType.TYPE_LOCAL || mRouter.getType() == Router.RouterType.TYPE_SHARED) {
      bindBtn.setVisibility(View.GONE);
    }
    if (mRouter.isBound()) {
      bindBtn.setText("解除绑定");
    }
    bindBtn.setOnClickListener(this);

    Button shareBtn = (Button) view.findViewById(R.id.share_btn);
    // Sharing is offered only for cloud-type routers.
    if (!mRouter.isCloudType()) {
      shareBtn.setVisibility(View.GONE);
    }
    shareBtn.setOnClickListener(this);

    Button nicknameBtn = (Button) view.findViewById(R.id.nickname_btn);
    nicknameBtn.setOnClickListener(this);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mApplication = ((RouterListActivity) getActivity()).getHyApplication();
  }

  @Override public void onClick(View v) {
    // Any id other than the bind and share buttons lands in default, which handles the nickname
    // button.
    switch (v.getId()) {
      default:
        // The cloud state and manager are read at click time and captured by the lambda, so a
        // later change in cloud state does not alter which path the confirm takes.
        boolean isCloudNormal = mApplication.isCloudNormal();
        ConnectionManager manager = mApplication.connectionManager();
        RouterListActivity activity = (RouterListActivity) getActivity();
        InputDialog dialog = InputDialog.newInstance("修改备注名", "请输入新的备注名称");
        dialog.setContent(mRouter.getNickname());
        dialog.setOnConfirmListener(
          () -> {
            // When the cloud is usable and the router is a cloud type, the new name goes to the
            // cloud and the list refreshes on success. Otherwise the name is stored only in the
            // local database and the list refreshes at once.
            if (isCloudNormal && mRouter.isCloudType()) {
              RequestUtils.setDevNicknameRequest()
                  .addParam("dev_id", mRouter.getDevID())
                  .addParam("nickname", dialog.getContent())
                  .addProcessor(new NicknameProcessor(activity))
                  .executeByCloud(manager);
            } else {
              mRouter.setNickname(dialog.getContent());
              DBUtils.insertOrUpdateRouter(mRouter);
              UIHelper.showToast("设置成功");
              activity.refreshList();
            }
          });
        dialog.show(getFragmentManager(), null);
        break;
      case R.id.bind_btn:
        // A bound router gets a delete request and an unbound one an add request, both sent
        // through the cloud connection.
        if (mRouter.isBound()) {
          RequestUtils.delDevRequest()
              .addParam("dev_id", mRouter.getDevID())
              .addProcessor(new RemoveProcessor(getActivity()))
              .executeByCloud(mApplication.connectionManager());
        } else {
          RequestUtils.addDevRequest()
              .addParam("dev_id", mRouter.getDevID())
              .addParam("is_encrypted", false)
              .addProcessor(new BindProcessor(getActivity()))
              .executeByCloud(mApplication.connectionManager());
        }
        break;
      case R.id.share_btn:
        Intent intent = new Intent();
        // Starts the scanner in QR-only mode with a UTF-8 character set and an 800 by 600 scan
        // area.
        intent.setAction("com.google.zxing.client.android.SCAN")
            .putExtra("SCAN_MODE", "QR_CODE_MODE")
            .putExtra("CHARACTER_SET", "UTF-8")
            .putExtra("SCAN_WIDTH", 800)
            .putExtra("SCAN_HEIGHT", 600)
            .setClass(getActivity(), CaptureActivity.class);
        // Started from the activity, so the scan result with REQUEST_CODE_SHARE goes to the
        // activity's onActivityResult, not to this dialog.
        getActivity().startActivityForResult(intent, RouterListActivity.REQUEST_CODE_SHARE);
        break;
    }
    // Every branch ends here, so this dialog closes right after an action starts; the rename input
    // dialog is shown separately.
    dismiss();
  }
}
