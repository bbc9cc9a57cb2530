/*
 * Runs the face-scan step of a verification flow and shows one of three panels: not yet scanned,
 * success, or fail. initActivity reads the user's face-check flag, and initView uses it to pick
 * the first panel, so initActivity must run first. A click starts a liveness-detection activity. A
 * positive result is encoded on a worker thread and handed to a main-thread Handler, which POSTs
 * it with Volley. On success the shared UserInfo is updated and the app reloads it; on any failure
 * the fail panel is shown.
 */
package com.mirito.wtkt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormenix.livebodylibrary.DormeNixLivebodyActivity;
import com.mirito.utils.FileUtils;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.R;
import com.mirito.wtkt.TotalVerifyActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceSwipingFragment extends BaseFragment {


    private static final String TAG = FaceSwipingFragment.class.getSimpleName();
    /**
     * Matched in onActivityResult so that only the liveness activity's result starts an upload.
     */
    protected static final int REQUEST_CODE = 0x63;
    private LinearLayout mTvUnFaceSwiping;
    private TextView mTvFaceSwiping;
    private TextView mTvNextPage;
    private LinearLayout mTvFaceSwipingSuccess;
    private LinearLayout mTvFaceSwipingFail;
    private TextView mTvAgain;
    private TextView mTvQuit;
    private File rootFile;
    private String listOfFacialResult;
    private AppContext mAppContext;
    private String imgPath = "";
    /**
     * Read by checkFaceSwiping; both upload callbacks set it to false before calling that method.
     */
    private boolean isFaceSwipingSuccess;

    private TotalVerifyActivity mActivity;
    private View mContentView;
    private UserInfo mUseInfo;
    private String userId;
    private boolean isFaceCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_face_swiping, container, false);
        return mContentView;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void initActivity() {
        // The cast requires the host to be TotalVerifyActivity, or it throws ClassCastException;
        // mUseInfo is fetched here and fetched again in startFaceing.
        mActivity = (TotalVerifyActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
        mUseInfo = mAppContext.getUserInfo();
        userId = mUseInfo.getUserId();
        // Read once here; initView uses it to choose which panel starts visible.
        isFaceCheck = mUseInfo.isIsFaceCheck();

        // Runs on every initActivity, so the stored credentials are rewritten each time the
        // fragment is set up.
        writeToLogin();

    }

    @Override
    protected void initView() {
        mTvUnFaceSwiping = (LinearLayout) mContentView.findViewById(R.id.ll_un_face_swiping);
        mTvFaceSwipingSuccess = (LinearLayout) mContentView.findViewById(R.id.ll_success);
        mTvFaceSwipingFail = (LinearLayout) mContentView.findViewById(R.id.ll_fail);
        mTvFaceSwiping = (TextView) mContentView.findViewById(R.id.tv_face_swiping);
        mTvNextPage = (TextView) mContentView.findViewById(R.id.tv_next);
        mTvAgain = (TextView) mContentView.findViewById(R.id.tv_again);
        mTvQuit = (TextView) mContentView.findViewById(R.id.tv_quit);

        // Exactly one of the three panels is made visible in each branch; the fail panel only
        // appears later, through checkFaceSwiping.
        if (isFaceCheck) {
            mTvUnFaceSwiping.setVisibility(View.GONE);
            mTvFaceSwipingSuccess.setVisibility(View.VISIBLE);
            mTvFaceSwipingFail.setVisibility(View.GONE);
        } else {
            mTvUnFaceSwiping.setVisibility(View.VISIBLE);
            mTvFaceSwipingSuccess.setVisibility(View.GONE);
            mTvFaceSwipingFail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        mTvFaceSwiping.setOnClickListener(this);
        mTvNextPage.setOnClickListener(this);
        mTvQuit.setOnClickListener(this);
        mTvAgain.setOnClickListener(this);

    }

    /**
     * commit() writes synchronously, so the credentials from AppContext are on disk in the private
     * preferences file before the method returns.
     */
    private void writeToLogin() {
        SharedPreferences sp = mActivity.getSharedPreferences("dormenixAccountSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userName", mAppContext.XiaoShiUseName);
        edit.putString("password", mAppContext.XiaoShiPassWord);
        edit.commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_face_swiping:

                startFaceing();
                break;
            case R.id.tv_next:
                mActivity.nextPage();
                break;
            case R.id.tv_quit:
                mActivity.finish();
                break;
            // Retries the scan the same way the first button does; control then falls into
            // default, whose break adds nothing.
            case R.id.tv_again:
                startFaceing();
            default:
                break;
        }
    }


    /**
     * Fetches user info again so that an identity verification finished since initActivity is
     * seen. Without that flag it only shows a toast asking for identity verification first.
     * CLEAR_TOP removes activities above an existing instance of the liveness activity.
     */
    private void startFaceing() {
        mUseInfo = mAppContext.getUserInfo();
        boolean b = mUseInfo.isIsIdentifyVerificationXiaoshi();
        if (b) {
            Intent intent = new Intent(mActivity, DormeNixLivebodyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("username", "YOUR_USERNAME");
            intent.putExtra("password", "YOUR_PASSWORD");
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            showToast("请先进行身份验证");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extra defaults to 0 when absent, so a missing code counts as a failed check. Any
        // outcome other than code 1 with a non-empty path leaves the panels unchanged and shows no
        // dialog.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra("detectResultCode", 0);
            Log.d(TAG, "onActivityResult: code = " + code);
            String imagePath = data.getStringExtra("imagePath");
            Log.d(TAG, "onActivityResult: " + imagePath);
            if (code == 1 && !TextUtils.isEmpty(imagePath)) {
                showProgressDialog("刷脸检测中", false);
                // The progress dialog is closed only by the upload callbacks, so every path after
                // this must reach one of them.
                uploadImg(imagePath, 3);
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so
     * uploadImgNet and its view changes run on that thread. Message what 1 carries the finished
     * request body.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //图片的流
                    JSONObject imgJson = (JSONObject) msg.obj;
                    uploadImgNet(imgJson);
                    break;
            }
        }
    };

    /**
     * Reading and encoding the file is kept off the calling thread. The map holds opt, user_id,
     * audit_item, the encoded image from FileUtils sized by PHOTO_SIZE, type 1 and file_ext jpg.
     * It is wrapped as JSON and posted to mHandler as message 1.
     */
    private void uploadImg(final String imgName, int audit_item) {
        //上传图片, 使用 路径获得图片
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("opt", NetAddressUtils.APP_UPLOAD_PHOTO_OPT);
                map.put("user_id", userId);
                map.put("audit_item", audit_item);
                String imageStream = FileUtils.getImageValue(mActivity, rootFile, imgName, mAppContext.PHOTO_SIZE);
                map.put("file_src", imageStream);
                map.put("type", 1);
                map.put("file_ext", "jpg");
                final JSONObject jsonObject = new JSONObject(map);

                mHandler.obtainMessage(1, jsonObject).sendToTarget();

            }
        }.start();

    }

    protected void uploadImgNet(JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.1:19780/edu/app/uploadFile", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                // optInt returns 0 when the error field is missing, so a reply without it succeeds
                // only if SUCCESSCODE is 0.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    //上传成功,设置view,并进行状态的赋值
                    mTvUnFaceSwiping.setVisibility(View.GONE);
                    mTvFaceSwipingSuccess.setVisibility(View.VISIBLE);
                    mTvFaceSwipingFail.setVisibility(View.GONE);
                    // The in-memory UserInfo flags change first, and reloadUserInfo then runs on
                    // AppContext.
                    mUseInfo.setisIsFaceCheck(true);
                    mUseInfo.setAuditItemId3(true);//更新刷脸实名状态
                    mAppContext.reloadUserInfo();

                    closeProgressDialog();
                } else {
                    closeProgressDialog();
                    // The server's message is shown only when the reply has a msg field; the fail
                    // panel appears either way.
                    if (response.has("msg")) {
                        showToast(response.optString("msg"));
                    }
                    isFaceSwipingSuccess = false;
                    checkFaceSwiping();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast("刷脸失败");
                isFaceSwipingSuccess = false;
                checkFaceSwiping();
                LogUtil.e(TAG, "======提交照片======失败===网络错误==" + error.getMessage());
            }
        });
        // Uses the photo upload timeout with Volley's default retry count and backoff. Caching is
        // off, so every submission goes to the network.
        request.setRetryPolicy(new DefaultRetryPolicy(mAppContext.PHOTO_UPLOAG_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//设置超时时间,和重连次数
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);
    }
    /**
     * When the flag is true it uploads imgPath again with audit item 3, but only if the path is
     * non-empty. Otherwise it hides the other two panels and shows the fail panel.
     */
    private void checkFaceSwiping() {
        if (isFaceSwipingSuccess) {
            if (!TextUtils.isEmpty(imgPath)) {
                showProgressDialog("刷脸检测中",false);
                uploadImg(imgPath, 3);
            }
        } else {
            mTvUnFaceSwiping.setVisibility(View.GONE);
            mTvFaceSwipingSuccess.setVisibility(View.GONE);
            mTvFaceSwipingFail.setVisibility(View.VISIBLE);
        }
    }
}
