/*
 * Collects a text report and an optional picture and sends them to the cloud. selectImage opens a
 * picker for JPEG content. onActivityResult loads the chosen image, shrinks it to about the size
 * of mPicIv, shows it and keeps it in mBitmap. When the bar's send button fires operationExecute,
 * the text and, if present, mBitmap encoded as Base64 JPEG go into one request, and its processor
 * closes the progress dialog.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.EncryptUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends EventBaseActivity {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    @InjectView(R.id.content_et)
    EditText mContentEt;
    @InjectView(R.id.pic_iv)
    ImageView mPicIv;

    /**
     * Created only when a send starts, before the request is made; the processor callbacks dismiss
     * it.
     */
    private ProgressDialog mDialog;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("用户反馈");
        setBarOperation("发送");
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked because selectImage makes the only request here, with code 0.
        // A cancelled pick leaves the old picture and mBitmap unchanged.
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                mBitmap = null;
            }
            if (mBitmap != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The full-size bitmap is first re-encoded to bytes, so it can be recycled and
                // then decoded again at a smaller sample size.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                mBitmap.recycle();
                // Before mPicIv is laid out its size is 0, and resizeImage then decodes at full
                // size.
                mBitmap = resizeImage(os.toByteArray(), mPicIv.getWidth(), mPicIv.getHeight());
                mPicIv.setImageBitmap(mBitmap);
            } else {
                // No picture is sent, so none is shown.
                mPicIv.setImageBitmap(null);
                UIHelper.showToast("图片加载失败，请重新选择");
            }
        }
    }

    @OnClick(R.id.add_btn)
    void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg");
        startActivityForResult(intent, 0);
    }

    /**
     * Success, failure and timeout all close the dialog and show the same thank-you toast.
     */
    private final Processor mFeedbackProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            mDialog.dismiss();
            UIHelper.showToast("非常感谢您的建议！");
        }

        @Override
        public void onFailure(String response) {
            mDialog.dismiss();
            UIHelper.showToast("非常感谢您的建议！");
        }

        @Override
        public void onTimeout() {
            mDialog.dismiss();
            UIHelper.showToast("非常感谢您的建议！");
        }
    };

    @Override
    protected void operationExecute(View v) {
        // The cloud login is checked first, then non-empty text; if either check fails, a toast is
        // shown and nothing is sent.
        if (!mApplication.isCloudNormal()) {
            UIHelper.showToast("请先登陆云平台");
        } else if (TextUtils.isEmpty(mContentEt.getText())) {
            UIHelper.showToast("内容不能为空");
        } else {
            mDialog = ProgressDialog.newInstance("正在发送，请稍后. . .");
            mDialog.show(getFragmentManager(), null);

            Request request = RequestUtils.feedbackRequest().addParam("report_text",
                    StringUtils.getText(mContentEt));

            // The list is sent even when empty, so a report without a picture still carries
            // report_pics.
            List<Map> pics = new ArrayList<>();

            if (mBitmap != null) {
                Map<String, String> params = new HashMap<>();
                params.put("pic_type", "jpg");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                params.put("base64_pic", EncryptUtils.base64(os.toByteArray()));
                pics.add(params);
            }

            request.addParam("report_pics", pics)
                    .addProcessor(mFeedbackProcessor)
                    .executeByCloud(mManager);
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the image size; the second decodes with a
     * sample size that averages the width and height ratios. For a 4000x3000 image and a 400x300
     * view, (10 + 10) / 2 = 10. If the image is smaller than the view, the ratios round down to 0,
     * and a sample size below 1 decodes at full size.
     */
    private static Bitmap resizeImage(byte[] data, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = 1;
        if (w != 0 && h != 0 && width != 0 && height != 0) {
            opts.inSampleSize = ((w / width) + (h / height)) / 2;
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

}
