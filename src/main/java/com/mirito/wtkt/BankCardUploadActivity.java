/*
 * Lets a logged-in user supply two photos, a debit-authorization letter and the front of a bank
 * card, and then submit the application. Each photo goes through a chooser dialog (camera or
 * gallery), then the system crop activity, then a background thread that builds the JSON body, and
 * finally a Handler that hands that body back to the main thread for a Volley upload. The shared
 * field imageName records which photo is in progress across every one of these steps. The two
 * upload flags decide which views reopen the chooser and whether final submission is allowed.
 */
package com.mirito.wtkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirito.utils.FileUtils;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description : 补全银行卡认证资料
 */

public class BankCardUploadActivity extends BaseActivity {
    private static final String TAG = "BankCardUploadActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so each result is routed to the right step.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Chooser entries; the dialog handler treats index 1 as the gallery and any other index as the
     * camera, so reordering this array swaps the actions.
     */
    private String[] strs = { "相机拍照", "手机相册" };
    /**
     * Holds one of the two file-name fields below; refreshView and uploadImg compare it with ==
     * (reference equality), so it must be assigned from those fields and never from an equal
     * string built elsewhere.
     */
    private String imageName;

    private AppContext mAppContext;
    private String userId;
    private Button mBtnAuthorization;
    private Button mBtnBankCardFront;
    private TextView mTvAuthorization;
    private TextView mTvBankCardFront;
    /**
     * Set to true only by refreshView after a successful upload, and never reset here; once true,
     * the button stops opening the chooser and the hint text takes over re-upload.
     */
    public boolean isAuthorizationImgUpload = false; // 委托扣款授权书图片是否已经提交了
    public boolean isBankCardFrontImgUpload = false; // 银行卡正面照是否已经提交了

    /**
     * Created lazily and reused for every chooser dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Directory under external storage where the camera and crop steps write the photo, named by
     * imageName.
     */
    private File rootFile;

    private String authorizationImgName = "authorization_img.jpg";
    private String bankCardImgName = "bank_card_front_img.jpg";

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_bank_card_upload);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.upload_bank_information), null);
        mBtnAuthorization = (Button) findViewById(R.id.btn_authorization_photo);
        mBtnBankCardFront = (Button) findViewById(R.id.btn_bank_card_front_photo);
        mTvAuthorization = (TextView) findViewById(R.id.tv_authorization_photo_hint);
        mTvBankCardFront = (TextView) findViewById(R.id.tv_bank_card_front_photo_hint);
    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        
        //创建本地文件夹
        File sdDir = Environment.getExternalStorageDirectory();
        // Created on first use so the camera and crop intents have an existing folder to write
        // into.
        rootFile = new File(sdDir, mAppContext.ROOT_FILE);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        
    }

    @Override
    protected void setListener() {
        TextView mTvSubmit = (TextView) findViewById(R.id.tv_submit_bank_information);
        mTvSubmit.setOnClickListener(this);
        mBtnAuthorization.setOnClickListener(this);
        mBtnBankCardFront.setOnClickListener(this);
        mTvAuthorization.setOnClickListener(this);
        mTvBankCardFront.setOnClickListener(this);

    }

    /**
     * Before an upload only the button opens the chooser, and afterwards only the hint does;
     * refreshItemView makes the hint visible at the same moment the flag becomes true.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_authorization_photo: //上传委托授权书
                if (!isAuthorizationImgUpload) {
                    // showListDialog returns without waiting for a choice, so imageName is
                    // assigned below before the user can tap an item; the camera branch reads it
                    // then.
                    showDialogChoosePic();
                    imageName = authorizationImgName;
                }
                break;

            case R.id.btn_bank_card_front_photo://上传银行卡正面照
                if (!isBankCardFrontImgUpload) {
                    showDialogChoosePic();
                    imageName = bankCardImgName;
                }

                break;
            case R.id.tv_authorization_photo_hint://重新上传
                if (isAuthorizationImgUpload) {
                    showDialogChoosePic();
                    imageName = authorizationImgName;
                }

                break;

            case R.id.tv_bank_card_front_photo_hint://重新上传
                if (isBankCardFrontImgUpload) {
                    showDialogChoosePic();
                    imageName = bankCardImgName;
                }
                break;

            case R.id.tv_submit_bank_information: // 提交银行信息
                submitDataNet();
                break;

            default:
                break;
        }
    }

    /**
     * 提交银行卡认证相关信息
     */
    private void submitDataNet() {
        // Both photos must have uploaded in this session; otherwise submission stops with a toast
        // and sends no request.
        if (!isAuthorizationImgUpload) {
            showToast("请先上传委托扣款授权书");
            return;
        }
        if (!isBankCardFrontImgUpload) {
            showToast("请先上传银行卡正面照");
            return;
        }
        if (mAppContext.getUserInfo() != null) {
            userId = mAppContext.getUserInfo().getUserId();
        } else {
            showToast("请先重新登录");
            return;
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_APPLY_SUBMIT_OPT);
        map.put("user_id", userId);
        map.put("type", 2);
        // The signature is computed over opt, user_id and type before sign itself is added, so the
        // sign field is not part of what it covers.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonRequest = new JSONObject(map);
        JsonObjectRequest ongoingRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提交资料==" + jsonObject);
                int code = jsonObject.optInt(NetAddressUtils.ERROR);
                // On success the user info is reloaded, MainActivity is started and this screen is
                // finished; on failure the user stays here and sees the server's msg text.
                if (code == NetAddressUtils.SUCCESSCODE) {// 提交资料成功
                    showToast("提交资料成功");
                    mAppContext.reloadUserInfo();
                    Intent i = new Intent(BankCardUploadActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();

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
        ongoingRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(ongoingRequest);
    }

    /**
     * 刷新ui
     *
     * @param jsonObject
     */
    protected void refreshView(JSONObject jsonObject) {
        // Handles the upload response; on success it flips the flag that matches imageName and
        // swaps that item's UI, and on failure it only shows the server message and keeps the
        // local file.
        int code = jsonObject.optInt(NetAddressUtils.ERROR);
        if (code == NetAddressUtils.SUCCESSCODE) {// 上传照片成功
            showToast("上传成功");
            if (imageName == authorizationImgName) {
                isAuthorizationImgUpload = true;
                refreshItemView(isAuthorizationImgUpload, mBtnAuthorization, mTvAuthorization);
            } else if (imageName == bankCardImgName) {
                isBankCardFrontImgUpload = true;
                refreshItemView(isBankCardFrontImgUpload, mBtnBankCardFront, mTvBankCardFront);
            }
            // The cropped file is deleted only after a successful upload, so a failed upload can
            // be retried with the same file; if imageName matched neither field, no flag is set
            // but the file is still deleted.
            FileUtils.deleteFile(new File(rootFile, imageName));

        } else {
            showToast(jsonObject.optString("msg"));
        }
    }

    /**
     * 刷新点击后每个条目的相关ui
     *
     * @param isUpload      是否已经上传
     * @param btnPhoto      点击上传照片的按钮
     * @param tvPhotoHint   点击后显示的文本
     */
    private void refreshItemView(boolean isUpload, Button btnPhoto, TextView tvPhotoHint) {
        // For example, after a successful authorization upload isUpload is true, so the button
        // reads the uploaded text and the re-upload hint appears.
        if (isUpload) {
            btnPhoto.setText(getString(R.string.uploaded));
            tvPhotoHint.setVisibility(View.VISIBLE);
        } else {
            btnPhoto.setText(getString(R.string.click_upload));
            tvPhotoHint.setVisibility(View.GONE);
        }
    }

    /**
     * Gallery picks keep their source URI for cropping, whereas the camera writes straight to
     * rootFile/imageName so the crop step can read that same file back.
     */
    private void showDialogChoosePic() {
        showListDialog("选择图片", strs, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {// 手机相册
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                    intentFromGallery.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                    dialog.cancel();
                } else {// 相机
                    /* 拍照 */
                    Intent intentFromCaptrue = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imageName)));
                    startActivityForResult(intentFromCaptrue, PHOTO_REQUEST_TAKEPHOTO);
                    dialog.cancel();
                }
            }
        });
    }

    public void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
        // One builder is kept; each call replaces its title, items and listener before showing a
        // new dialog.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(title);
        builder.setItems(items, listener);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as the user cancelling the camera, gallery or crop, returns here
        // without advancing the flow and without calling super.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                // The camera wrote to rootFile/imageName, so the crop step is fed that same file.
                startPhotoZoom(Uri.fromFile(new File(rootFile, imageName)));
                break;
            case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                // 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
                if (data != null)
                    startPhotoZoom(data.getData());
                break;
            case PHOTO_REQUEST_CUT:// 返回的结果
                // The crop step has written its output to rootFile/imageName, which uploadImg
                // reads by name.
                uploadImg(imageName);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop activity on the given image and has it write a JPEG to
     * rootFile/imageName, overwriting any earlier camera capture of the same name.
     */
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // With return-data false no bitmap travels back in the result intent, which is why the
        // PHOTO_REQUEST_CUT branch reads the output file instead of the intent data.
        intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回

        // 如果在Intent中指定了EXTRA_OUTPUT，则不会在data中返回相应的Bitmap。而是会根据指定的Uri地址,将返回的Bitmap写入到这个指定文件中。
        // 保存到指定的路径中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imageName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * 将裁剪过的图片加载到服务器
     *
     * @param imgName
     */
    private void uploadImg(final String imgName) {
        if (mAppContext.getUserInfo() != null) {
            userId = mAppContext.getUserInfo().getUserId();
        } else {
            showToast("请先登录");
            return;
        }
        int audit_item = 0;// 8==委托扣款授权书照，9==银行卡正面照
        if (imageName == authorizationImgName) {
            audit_item = 8;
        } else if (imageName == bankCardImgName) {
            audit_item = 9;
        }

        showProgressDialog(getString(R.string.send_net_data), false);
        // Copied into a final local so the anonymous thread can capture it.
        final int state = audit_item;
        new Thread() {

            @Override
            public void run() {
                LogUtil.e(TAG, "======提交照片===state===" + state);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("opt", NetAddressUtils.SEND_APPLY_IMG_OPT);
                map.put("user_id", userId);
                map.put("audit_item", state);
                // The image is read from rootFile/imgName and encoded by FileUtils using the
                // PHOTO_SIZE setting; this is the step kept off the main thread.
                map.put("file_src", FileUtils.getImageValue(BankCardUploadActivity.this, rootFile, imgName, mAppContext.PHOTO_SIZE));
                map.put("type", 1);
                map.put("file_ext", "jpg");
                JSONObject jsonRequest = new JSONObject(map);

                // Volley requests and the later UI updates belong on the main thread, so the
                // finished JSON goes back through mHandler with what = 1; the progress dialog
                // stays open until the response arrives.
                mHandler.obtainMessage(1, jsonRequest).sendToTarget();

            }
        }.start();

    }

    /**
     * 子线程生成请求数据后，在主线程提交照片
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that created mHandler, which is the main thread during field
        // initialization of the activity.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 提交照片
                    uploadImgNet((JSONObject) msg.obj);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 提交照片
     *
     * @param jsonRequest
     */
    protected void uploadImgNet(JSONObject jsonRequest) {
        // The progress dialog opened in uploadImg is closed here in both the success and the error
        // listener.
        JsonObjectRequest ongoingRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/uploadFile",
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                closeProgressDialog();
                LogUtil.i(TAG, "======提交照片======" + jsonObject);
                refreshView(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeProgressDialog();
                showToast("上传失败,请检查网络设置");
                LogUtil.e(TAG, "======提交照片======失败===网络错误==" + volleyError.getMessage());
            }
        });
        // The socket timeout comes from PHOTO_UPLOAG_TIME, presumably because image bodies are
        // larger than other requests, while retry count and backoff keep Volley's defaults.
        ongoingRequest.setRetryPolicy(new DefaultRetryPolicy(mAppContext.PHOTO_UPLOAG_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ongoingRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(ongoingRequest);
    }

}
