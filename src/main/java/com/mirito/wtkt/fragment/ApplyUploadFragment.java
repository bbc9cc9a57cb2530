/*
 * Lets the user upload six application documents, each taken with the camera or picked from the
 * gallery, and then submits the application. initView builds one row per ITEM_NAMES entry, and the
 * row index plus one is the audit_item number sent to the server. A click stores that number in
 * auditItem. The camera output is directed into a per-item file under rootFile, or the gallery
 * image is copied there. uploadImg builds the request body on a worker thread, and mHandler hands
 * it to uploadImgNet. A successful upload updates uploaded and the three identity-photo flags, and
 * submitDataNet requires those flags before posting.
 */
package com.mirito.wtkt.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.FileUtils;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.ApplyActivity;
import com.mirito.wtkt.ApplySuccessActivity;
import com.mirito.wtkt.PreviewActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ApplyInfo;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传资料：身份证正反面、手持身份证（必传）和培训合同、学历证书、工作证明，传完后提交申请
 */
public class ApplyUploadFragment extends BaseFragmentPage {
    private static final String TAG = "ApplyUploadFragment";

    /**
     * These request codes tell onActivityResult whether the image already sits in the item file
     * (camera) or must first be copied from a content URI (gallery).
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    /** 资料项（audit_item 1~6）的名称 */
    private static final int[] ITEM_NAMES = {R.string.id_front_photo, R.string.id_back_photo,
            R.string.id_handheld_photo, R.string.training_contract_photo, R.string.diploma_photo,
            R.string.work_prove_photo};

    /**
     * These are copies of uploaded[0], [1] and [2], rewritten on every setUploaded call;
     * submitDataNet requires all three to be true.
     */
    public boolean isIdFrontImgUpload = false;     // 身份证正面照是否已经上传了
    public boolean isIdBackImgUpload = false;      // 身份证反面照是否已经上传了
    public boolean isIdHandheldImgUpload = false;  // 手持身份证照是否已经上传了

    private Activity mActivity;
    private AppContext mAppContext;
    private View contentView;
    /**
     * These parallel arrays are indexed by audit_item minus one and sized from ITEM_NAMES, so they
     * always match the number of rows built in initView.
     */
    private Button[] mBtnPhotos = new Button[ITEM_NAMES.length];
    private TextView[] mTvHints = new TextView[ITEM_NAMES.length];
    private boolean[] uploaded = new boolean[ITEM_NAMES.length];
    /**
     * Holds the item (1 to 6) whose pick is in progress. It is set on click and read by imageName
     * and onActivityResult, so it must hold the same value until the picked image reaches
     * uploadImg.
     */
    private int auditItem;
    /**
     * Folder on external storage that receives each picked image before upload; initData creates
     * it.
     */
    private File rootFile;

    public static ApplyUploadFragment newInstance() {
        return new ApplyUploadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_apply_upload, container, false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        mActivity = getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        LinearLayout items = (LinearLayout) contentView.findViewById(R.id.ll_upload_items);
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            View item = LayoutInflater.from(mActivity).inflate(R.layout.item_apply_upload, items, false);
            ((TextView) item.findViewById(R.id.tv_upload_name)).setText(ITEM_NAMES[i]);
            mBtnPhotos[i] = (Button) item.findViewById(R.id.btn_upload_photo);
            mTvHints[i] = (TextView) item.findViewById(R.id.tv_upload_photo_hint);
            items.addView(item);
        }
    }

    @Override
    protected void initData() {
        // The folder is created before any pick, so both the camera output and the gallery copy
        // have somewhere to write.
        rootFile = new File(Environment.getExternalStorageDirectory(), mAppContext.ROOT_FILE);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // Without a logged-in user, every item keeps its default not-uploaded state.
        UserInfo user = mAppContext.getUserInfo();
        if (user != null) {
            showUploaded(user.isAuditItemId1(), user.isAuditItemId2(), user.isAuditItemId3(),
                    user.isAuditItemId4(), user.isAuditItemId5(), user.isAuditItemId6());
        }
    }

    /**
     * 申请资料里记着已经上传的资料项
     */
    public void initApplyImgData(ApplyInfo info) {
        // The call is ignored when the layout has not been inflated yet, because setUploaded
        // writes into the row views.
        if (info != null && contentView != null) {
            showUploaded(info.isAuditItem1(), info.isAuditItem2(), info.isAuditItem3(),
                    info.isAuditItem4(), info.isAuditItem5(), info.isAuditItem6());
        }
    }

    /**
     * The i-th argument sets audit_item i + 1. For example, showUploaded(true, false, true) marks
     * item 1 and item 3 uploaded and item 2 not, and leaves items 4 to 6 unchanged. Passing more
     * arguments than ITEM_NAMES has entries would index past the arrays.
     */
    private void showUploaded(boolean... items) {
        for (int i = 0; i < items.length; i++) {
            setUploaded(i + 1, items[i]);
        }
    }

    /**
     * item is 1-based. An uploaded item shows the uploaded label and reveals its hint view, which
     * then acts as the re-upload trigger; a not-uploaded item hides the hint.
     */
    private void setUploaded(int item, boolean isUpload) {
        uploaded[item - 1] = isUpload;
        isIdFrontImgUpload = uploaded[0];
        isIdBackImgUpload = uploaded[1];
        isIdHandheldImgUpload = uploaded[2];
        mBtnPhotos[item - 1].setText(getString(isUpload ? R.string.uploaded : R.string.click_upload));
        mTvHints[item - 1].setVisibility(isUpload ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            // Copied into a final local so that each row's listener keeps its own 1-based item.
            final int item = i + 1;
            View.OnClickListener choose = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 按钮在未上传时可用，"重新上传"在已上传后可用
                    if ((v instanceof Button) != uploaded[item - 1]) {
                        // Example: with item 2 already uploaded, a button click compares true with
                        // true and does nothing, while a hint click compares false with true and
                        // opens the picker.
                        auditItem = item;
                        showDialogChoosePic();
                    }
                }
            };
            mBtnPhotos[i].setOnClickListener(choose);
            mTvHints[i].setOnClickListener(choose);
        }
        // Both of these go to this fragment's onClick.
        contentView.findViewById(R.id.tv_preview).setOnClickListener(this);
        contentView.findViewById(R.id.tv_submit_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_preview:
                startActivity(new Intent(mActivity, PreviewActivity.class));
                break;
            case R.id.tv_submit_apply:
                submitDataNet();
                break;
            default:
                break;
        }
    }

    /**
     * Gives one file name per item; auditItem 3 yields apply_img_3.jpg. Picking the same item
     * again therefore overwrites its earlier file.
     */
    private String imageName() {
        return "apply_img_" + auditItem + ".jpg";
    }

    private void showDialogChoosePic() {
        new AlertDialog.Builder(mActivity).setTitle("选择图片")
                .setItems(new String[]{"相机拍照", "手机相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 is the second list entry; every other index, which here is only
                        // 0, takes the camera path.
                        if (which == 1) {// 手机相册
                            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                        } else {// 相机
                            Intent intentFromCaptrue = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes straight into the item file, so onActivityResult
                            // can upload without reading the result intent.
                            intentFromCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imageName())));
                            startActivityForResult(intentFromCaptrue, PHOTO_REQUEST_TAKEPHOTO);
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here and leaves the upload state and any earlier file
        // as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {
            // auditItem still holds the item that was clicked before the camera was launched.
            uploadImg(auditItem);
        } else if (requestCode == PHOTO_REQUEST_GALLERY && data != null && data.getData() != null) {
            // 相册里的图片先拷到本地文件夹，和拍照的一样上传
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = mActivity.getContentResolver().openInputStream(data.getData());
                out = new FileOutputStream(new File(rootFile, imageName()));
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; the data is copied in 8
                // KB chunks.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // On failure the upload is skipped, and the finally block still closes both
                // streams before the return completes.
                LogUtil.e(TAG, e);
                showToast("读取图片失败");
                return;
            } finally {
                FileUtils.close(in);
                FileUtils.close(out);
            }
            // This runs only after the copy has succeeded and both streams have been closed.
            uploadImg(auditItem);
        }
    }

    /**
     * 在子线程压缩图片生成请求，回到主线程上传
     */
    private void uploadImg(final int item) {
        // The login check runs on the calling thread before the progress dialog appears, so a
        // logged-out user sees only the toast.
        if (mAppContext.getUserInfo() == null) {
            showToast("请先登录");
            return;
        }
        // The user id and file name are read now, before the thread starts, so a later change to
        // auditItem cannot redirect this upload.
        final String userId = mAppContext.getUserInfo().getUserId();
        final String imgName = imageName();
        showProgressDialog(getString(R.string.send_net_data), false);
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("opt", NetAddressUtils.SEND_APPLY_IMG_OPT);
                map.put("user_id", userId);
                map.put("audit_item", item);
                // FileUtils.getImageValue turns the item file into the file_src value, given
                // PHOTO_SIZE; per the method comment, this is the work kept off the main thread.
                map.put("file_src", FileUtils.getImageValue(mActivity, rootFile, imgName, mAppContext.PHOTO_SIZE));
                map.put("type", 1);
                map.put("file_ext", "jpg");
                // The item travels as msg.what and the body as msg.obj, so the handler can call
                // uploadImgNet on its own thread instead of from the worker.
                mHandler.obtainMessage(item, new JSONObject(map)).sendToTarget();
            }
        }.start();
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            uploadImgNet(msg.what, (JSONObject) msg.obj);
        }
    };

    private void uploadImgNet(final int item, JSONObject jsonRequest) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/uploadFile",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提交照片======" + jsonObject);
                if (jsonObject.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("上传成功");
                    // On success, the row and the three identity flags are refreshed. The local
                    // file is deleted only here, so a failed upload leaves it in place.
                    setUploaded(item, true);
                    // The name is rebuilt from item rather than auditItem, so it matches the
                    // uploaded file even if another pick changed auditItem in the meantime.
                    FileUtils.deleteFile(new File(rootFile, "apply_img_" + item + ".jpg"));
                } else {
                    showToast(jsonObject.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeProgressDialog();
                showToast("上传失败,请检查网络设置");
                LogUtil.e(TAG, "======提交照片======失败===网络错误==" + volleyError.getMessage());
            }
        });
        // Sets the initial timeout in milliseconds from PHOTO_UPLOAG_TIME, together with Volley's
        // default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(mAppContext.PHOTO_UPLOAG_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }

    /**
     * 提交资料：在申请页提交分期申请，在认证页完成认证
     */
    private void submitDataNet() {
        // Only the three identity photos are checked; items 4 to 6 do not block submission.
        if (!isIdFrontImgUpload || !isIdBackImgUpload || !isIdHandheldImgUpload) {
            showToast("请先上传身份证正反面照和手持身份证照");
            return;
        }
        // An ApplyActivity host means an application submit, which requires saved loan data and
        // sends bid_id. Any other host submits without either.
        final boolean isApply = mActivity instanceof ApplyActivity;
        if (isApply && !((ApplyActivity) mActivity).isLoanFinish) {
            showToast("请先保存贷款资料");
            return;
        }
        if (mAppContext.getUserInfo() == null) {
            showToast("请先重新登录");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_APPLY_SUBMIT_OPT);
        map.put("user_id", mAppContext.getUserInfo().getUserId());
        map.put("type", 1);
        if (isApply) {
            map.put("bid_id", ((ApplyActivity) mActivity).bidId);
        }
        // The sign is computed from the map as filled so far, so any new key must be put before
        // this call to be covered by it.
        map.put("sign", NetAddressUtils.getSign(map));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提交资料==" + jsonObject);
                if (jsonObject.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    showToast("提交资料成功");
                    // After success, user info is reloaded and the success screen opens only for
                    // applications. The host is finished in both cases.
                    mAppContext.reloadUserInfo();
                    if (isApply) {
                        startActivity(new Intent(mActivity, ApplySuccessActivity.class));
                    }
                    mActivity.finish();
                } else {
                    showToast("提交资料失败：" + jsonObject.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeProgressDialog();
                showToast("提交资料失败,请检查网络设置");
                LogUtil.e(TAG, "======提交======失败===网络错误==" + volleyError.getMessage());
            }
        });
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }
}
