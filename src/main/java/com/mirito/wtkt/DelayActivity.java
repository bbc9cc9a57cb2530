/*
 * Lets the user choose a course bid and a number of extension days for an EmploymentInfo passed in
 * the intent, then submits the request. initView reads the intent extra and enables the commit
 * button only for grace status -1. It also prefills the bid and days from the existing grace info,
 * and afterwards the popup list and the day wheel overwrite bidId and gracePeriod. Committing
 * opens a confirmation dialog, and only its confirm button calls saveDelay, which posts a signed
 * JSON request through Volley. On a success code it stores the returned grace info, posts the
 * updated EmploymentInfo on the default EventBus and closes the activity.
 */
package com.mirito.wtkt;

import android.graphics.Rect;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmetia.EmploymentInfoBus;
import com.mirito.utils.DisplayUtil;
import com.mirito.utils.LogUtil;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.EmploymentInfo;
import com.mirito.wtkt.bean.GraceInfoBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.TopMiddlePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.bottomdialog.BottomDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DelayActivity extends BaseActivity {
    private static final String TAG = "DelayActivity";

    @Bind(R.id.delay_text)
    TextView delay_text;
    @Bind(R.id.title_text)
    TextView title_text;
    @Bind(R.id.employmentInfo_layout)
    RelativeLayout employmentInfo_layout;
    @Bind(R.id.commit_btn)
    Button commit_btn;
    @Bind(R.id.right)
    ImageView right;
    private AppContext mAppContext;
    /**
     * Set in initData from the application context; saveDelay reads the user id from it, so it
     * must be set before a request is sent.
     */
    private UserInfo mUseInfo;
    private EmploymentInfo employmentInfo;
    /**
     * Stays null until the grace info or the wheel sets it, and commit_btn refuses to continue
     * while it is null.
     */
    private String gracePeriod;//展期时间
    private TopMiddlePopup middlePopup;
    /**
     * Static, so every instance shares these; getScreenPixels refreshes them right before each
     * popup is built.
     */
    public static int screenW;
    public static int screenH;
    /**
     * Bid whose course name title_text shows; confirm sends it as bid_id.
     */
    private long bidId;

    /**
     * 初始化activity布局
     */
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_delay);
    }
    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        employmentInfo = (EmploymentInfo) getIntent().getSerializableExtra("employmentInfo");
        if (employmentInfo != null){
            if (employmentInfo.getGrace_info() != null){
                // Any status other than -1, for example 3, leaves the button disabled; without
                // grace info the button keeps its layout state.
                commit_btn.setEnabled(employmentInfo.getGrace_info().getStatus()==-1);  //-1未申请 0申请未获取 1申请已拒绝 3申请已通过
                // Days, bid and title are prefilled only when the bid list has entries; with a
                // null or empty list gracePeriod stays null.
                if (employmentInfo.getBid_list() != null && employmentInfo.getBid_list().size() != 0){
                    right.setVisibility(employmentInfo.getBid_list().size()>0 ? View.VISIBLE : View.GONE );
                    delay_text.setText(employmentInfo.getGrace_info().getGrace_period() + "");
                    gracePeriod = String.valueOf(employmentInfo.getGrace_info().getGrace_period());
                    bidId = employmentInfo.getGrace_info().getBid_id();
                    // Shows the course name of the bid matching bidId; if none matches the title
                    // keeps its layout text, and if several match the last one wins.
                    for (EmploymentInfo.BidListBean bidListBean : employmentInfo.getBid_list()) {
                        if (bidListBean.getBid_id() == bidId) title_text.setText(bidListBean.getCourse_name());
                    }
                }
            }
        }

        initTitleBar(true, getString(R.string.delay_information), null);
    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        mAppContext = (AppContext) getApplicationContext();
        mUseInfo = mAppContext.getUserInfo();
    }

    /**
     * 展期申请
     */
    @OnClick(R.id.delay_layout)
    public void delay_layout() {
        day_picker();
    }

    /**
     * Opens a bottom sheet whose wheel lists 1 to 30 days; only the OK button writes the choice
     * back, while cancel leaves gracePeriod unchanged.
     */
    public void day_picker() {
        final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
        bottomDialog.setLayoutRes(R.layout.dialog_day_picker) //dialog layout
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelPicker wheelTimePickerMinute = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        final List<String> data = new ArrayList<>();
                        // Position p holds the text of p + 1, so the 30 entries run from "1" to
                        // "30".
                        for (int i = 1; i <= 30; i++) {
                            data.add(String.valueOf(i));
                        }
                        wheelTimePickerMinute.setData(data);
                        // Position 1 preselects "2", not "1".
                        wheelTimePickerMinute.setSelectedItemPosition(1);
                        v.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {//取消
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {//确定
                            @Override
                            public void onClick(View v) {
                                // The position indexes the same list, so wheel position 4 yields
                                // "5", which becomes both gracePeriod and the label.
                                gracePeriod = data.get(wheelTimePickerMinute.getCurrentItemPosition());
                                delay_text.setText(data.get(wheelTimePickerMinute.getCurrentItemPosition()) + "");
                                bottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.1f)            //dialog window dim amount
                .setHeight(DisplayUtil.dip2px(this,220))       //dialog height
                .show();  //show dialog
    }

    /**
     * 网络请求保存展期个人详细资料
     *
     * @param bid_id
     */
    private void saveDelay(final String bid_id, final String grace_period) {
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.APP_SAVE_DELAY);
        map.put("user_id", mUseInfo.getUserId());
        map.put("bid_id", bid_id);
        map.put("grace_period", grace_period); //展期天数
        // Computed from the map before the sign key is added, so it is the final entry.
        map.put("sign", NetAddressUtils.getSign(map));// 获取验签

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.POST, "https://www.courses.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject mObject) {
                LogUtil.i(TAG, "======保存展期基本信息============" + mObject);
                // optInt yields 0 when the key is absent; any code other than SUCCESSCODE leaves
                // the activity open with no message.
                int error = mObject.optInt(NetAddressUtils.ERROR);
                if (error == NetAddressUtils.SUCCESSCODE) {
                    // The grace object is parsed from its string form and replaces the grace info
                    // on employmentInfo before the broadcast, so receivers get the new status.
                    GraceInfoBean grace_info = mAppContext.mGson.fromJson(mObject.optString("grace"), GraceInfoBean.class);
                    employmentInfo.setGrace_info(grace_info);
                    EventBus.getDefault().post(new EmploymentInfoBus(employmentInfo));

                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged and the activity stays open.
                LogUtil.e(TAG, "======保存展期基本信息=======失败===网络错误==" + volleyError.getMessage());
            }
        });
        jsonArrayRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * 右边列表弹出框
     */
    @OnClick(R.id.employmentInfo_layout)
    public void employmentInfo_layout() {
        // Does nothing when the bid list is null or empty.
        if (employmentInfo.getBid_list() != null && employmentInfo.getBid_list().size() != 0){
            if (employmentInfo.getBid_list().size() > 0){
                // Uses the static screen size that getScreenPixels reads.
                getScreenPixels();
                // The same bid list is given to the popup, so positions reported to
                // onItemClickListener index into it.
                middlePopup = new TopMiddlePopup(this,screenW, screenH,onItemClickListener, employmentInfo.getBid_list(),3);
                middlePopup.show(employmentInfo_layout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上底部
                    Rect visibleFrame = new Rect();
                    employmentInfo_layout.getGlobalVisibleRect(visibleFrame);
                    // The popup fills the space below the anchor: with heightPixels 1920 and
                    // visibleFrame.bottom 600 the height is 1320.
                    int height = employmentInfo_layout.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
                    middlePopup.setHeight(height);
                    middlePopup.showAsDropDown(employmentInfo_layout, 0, 0);
                } else {
                    middlePopup.showAsDropDown(employmentInfo_layout, 0, 0);
                }
            }
        }
    }

    /**
     * The position indexes getBid_list(), keeping the title and bidId in step with the row tapped.
     * middlePopup is the popup built just before this listener can fire.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("--onItemClickListener--:");
            title_text.setText(employmentInfo.getBid_list().get(position).getCourse_name());
            bidId = employmentInfo.getBid_list().get(position).getBid_id();
            middlePopup.dismiss();
        }
    };

    /**
     * Writes into the static fields, so the latest call determines the size every instance sees.
     */
    public void getScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    /**
     * 确定
     */
    @OnClick(R.id.commit_btn)
    public void commit_btn() {
        // Rejects a null value, left when neither the grace info nor the wheel set it, and also
        // rejects the placeholder text itself.
        if (gracePeriod == null || gracePeriod.equals("请选择展期天数")) {
            showToast("请选择展期天数");
            return;
        }
        // Nothing is submitted here; saveDelay runs only from the dialog's confirm button.
        showDialog(gracePeriod);
    }

    /**
     * 返回
     */
    @OnClick(R.id.rl_title_left)
    public void reBack() {
        finish();
    }

    protected void showDialog(final String gracePeriod) {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        // Shown before its window content is replaced, because AlertDialog installs its own layout
        // when first shown and would overwrite a view set earlier.
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(R.layout.custom_dialog);
        //设置标题
        TextView title = (TextView) window.findViewById(R.id.title);
        // With gracePeriod "5" the title asks to confirm a 5 day extension.
        title.setText("确定延期申请" + gracePeriod + "天吗！");
        Button cencel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cencel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setText("确定");
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bidId is read when confirm is tapped, while the days are the value passed to
                // showDialog.
                saveDelay(String.valueOf(bidId), gracePeriod); //展期数
                builder.dismiss();
            }
        });
    }
}
