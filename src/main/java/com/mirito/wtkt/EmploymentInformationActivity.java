/*
 * Lets a user fill in and submit an employment record: company details, work province and city,
 * entry and contract dates, salaries and three groups of proof images. Startup requests the area
 * list, falling back to a cached copy, and parseResponse builds the province and city tables
 * before initBasicInfo copies the record passed in the intent into the form, so stored ids can be
 * shown as names. Photos from the camera or the gallery picker are encoded on a background thread,
 * handed to the main thread through mHandler and uploaded one request each; every returned server
 * path is appended to one of three comma-separated strings chosen by select_CODE. The commit
 * button runs checkInfoComplete and then saveEmployment, which on success posts the updated record
 * on the event bus and closes the activity. The selection pop-up and both date dialogs share
 * mCurrNum to know which field they fill.
 */
package com.mirito.wtkt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.velmetia.EmploymentInfoBus;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.DisplayUtil;
import com.mirito.utils.FileUtils;
import com.mirito.utils.LogUtil;
import com.mirito.utils.SystemUtils;
import com.mirito.wtkt.adapter.GridViewAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.CityBean;
import com.mirito.wtkt.bean.EmploymentInfo;
import com.mirito.wtkt.bean.ProvinceCityBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.MyGridView;
import com.mirito.wtkt.view.WheelDatePickerV1;
import com.mirito.wtkt.view.WheelView;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.shaohui.bottomdialog.BottomDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 就业信息
 */

public class EmploymentInformationActivity extends BaseActivity {

    private static final String TAG = "EmploymentInformationActivity";
    /**
     * Fields marked with Bind are filled by the generated view binder once the layout is set; they
     * are package-private because the binder assigns them directly.
     */
    @Bind(R.id.et_companyt_phone)
    EditText et_companyt_phone;
    @Bind(R.id.et_department)
    EditText et_department;
    @Bind(R.id.et_station)
    EditText et_station;
    @Bind(R.id.et_adress)
    EditText et_adress;
    @Bind(R.id.et_emolument)
    EditText et_emolument;
    @Bind(R.id.et_official_emolument)
    EditText et_official_emolument;
    @Bind(R.id.et_other_allowance)
    EditText et_other_allowance;
    /**
     * The title bar's back area is not bound by the binder; initConentView wires it by hand, and
     * onClick finishes the activity for it.
     */
    private RelativeLayout rl_title_left;
    /**
     * Record passed in through the "employmentInfo" intent extra; it may be null. Its inner info
     * status decides whether the form and image grids can be edited, and saveEmployment replaces
     * that inner info after a successful save.
     */
    private EmploymentInfo employmentInfo;

    /**
     * Sets the layout first so the back area can be found, then routes its clicks to this
     * activity's onClick.
     */
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_employment_information);
        rl_title_left = (RelativeLayout) findViewById(R.id.rl_title_left);
        rl_title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Read before initData so initBasicInfo can use the record once the area list arrives; the
        // calendar captured here fixes the year bounds used by both date pickers.
        employmentInfo = (EmploymentInfo) getIntent().getSerializableExtra("employmentInfo");
        initTitleBar(true, getString(R.string.employment_information), null);
        calendar = Calendar.getInstance();
    }
    /**
     * Treats the argument as milliseconds since the epoch, which is what callers pass from
     * Date.getTime(); a null or empty format falls back to yyyy-MM-dd. The result uses the
     * device's default time zone.
     */
    public  String timeStamp2Date(long seconds,String format) {
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(seconds));
    }

    /**
     * Parses yyyy-MM-dd text; on a ParseException it logs and returns null, which happens for any
     * label that still shows placeholder text.
     */
    private Date string2Date(String time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date s = null;
        try{
            s = format.parse(time);
        }catch (ParseException e){
            LogUtil.e(TAG,e);

        }
        return s;
    }

    /**
     * Nothing is needed here: the binder, initConentView, initGridView and the dialogs attach all
     * listeners.
     */
    @Override
    protected void setListener() {

    }

    /**
     * Installs Glide as the gallery picker's image loader, caches the application context and
     * user, ensures the photo directory exists, then builds the grids before requesting the area
     * list so the adapters exist when initBasicInfo later fills their lists.
     */
    @Override
    protected void initData() {

        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });

        mAppContext = (AppContext) getApplicationContext();
        mUseInfo = mAppContext.getUserInfo();
        // Camera captures are written into rootFile under the name held in imagename, and
        // onActivityResult rebuilds the same path from these two values.
        File file = Environment.getExternalStorageDirectory();
        rootFile = new File(file, mAppContext.ROOT_FILE);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }


        initGridView();
        getAreaList();
    }
    /**
     * Runs from parseResponse, after mProvinceCitys is filled, because the province and city
     * labels are resolved from it; with no record or no inner info the form keeps its layout
     * defaults.
     */
    private void initBasicInfo() {
        if (employmentInfo != null&&employmentInfo.getEmployment_info()!=null) {
            // Submitting is disabled while the status is 0 or 1; the three grid listeners block
            // adding images for the same two statuses.
            commit_btn.setEnabled(!(employmentInfo.getEmployment_info().getStatus()==0
            ||employmentInfo.getEmployment_info().getStatus()==1));
            // Kept for saveEmployment's "id" parameter; it stays 0 when no stored info exists.
            EmploymentInfoId =  employmentInfo.getEmployment_info().getId();
            et_companyt.setText(employmentInfo.getEmployment_info().getEmployment_company());
            et_companyt_phone.setText(employmentInfo.getEmployment_info().getEmployment_company_phone());
            et_department.setText(employmentInfo.getEmployment_info().getDepartment());
            et_station.setText(employmentInfo.getEmployment_info().getJobs());
            mProvinceId = employmentInfo.getEmployment_info().getCompany_province_id();
            mCityId = employmentInfo.getEmployment_info().getCompany_city_id();
          // The province label shows a name when either id is positive and the placeholder
          // otherwise; getProvinceName returns an empty string when the id is not in the loaded
          // list and also writes the matched id back into mProvinceId.
          mTvProvince.setText(mCityId>0||mProvinceId>0?getProvinceName(mProvinceId, mProvinceCitys):"选择省会");
            // The city name needs both ids because cities are searched only inside the matching
            // province.
            mTvCity.setText(mCityId>0?getCityIdtoName(mProvinceId, mProvinceCitys, mCityId):"选择城市");

            et_adress.setText(employmentInfo.getEmployment_info().getCompany_address());
            // Salary values are joined to an empty string so they can be shown as text in the
            // inputs.
            et_emolument.setText(employmentInfo.getEmployment_info().getProbation_period_salary()+"");
            et_official_emolument.setText(employmentInfo.getEmployment_info().getSalary()+"");
            et_other_allowance.setText(employmentInfo.getEmployment_info().getCompany_welfare());
            // Each date shows as yyyy-MM-dd or a placeholder literal; provinceorcity and
            // checkInfoComplete compare the labels with these exact literals, so any change here
            // must be made there too.
            entry_date.setText(employmentInfo.getEmployment_info().getEntry_date()!=null?timeStamp2Date(employmentInfo.getEmployment_info().getEntry_date().getTime(),null):"请选择入职日期");
            tv_contract_start.setText(employmentInfo.getEmployment_info().getPact_start_time()!=null?timeStamp2Date(employmentInfo.getEmployment_info().getPact_start_time().getTime(),null):"开始时间");
            tv_contract_end.setText(employmentInfo.getEmployment_info().getPact_end_time()!=null?timeStamp2Date(employmentInfo.getEmployment_info().getPact_end_time().getTime(),null):"结束时间");

            // The server returns image paths as one comma-separated string. The raw string is kept
            // in entry_contract_src so it is resent unchanged on submit, while each part becomes a
            // display address: parts starting with "http" are used as they are, others get the
            // server base prefixed. For example two relative parts give two prefixed entries in
            // entry_contract_list.
            if (employmentInfo.getEmployment_info().getEntry_contract_src() != null && !employmentInfo.getEmployment_info().getEntry_contract_src().equals("")) {
                entry_contract_src = employmentInfo.getEmployment_info().getEntry_contract_src();
                for (String e :employmentInfo.getEmployment_info().getEntry_contract_src().split(",")) {
                    if(!TextUtils.isEmpty(e)&&e.startsWith("http")) {
                        entry_contract_list.add(e);
                    } else {
                      e  = "http://www.app-server.example"+ e;
                        entry_contract_list.add(e);
                    }

                }

                // The adapter holds entry_contract_list itself, so the grid shows the new entries
                // only after this notification.
                mGridViewAddImgAdapter.notifyDataSetChanged();
            }
            // Same handling for the second image group, kept in social_funds_src and
            // social_funds_list.
            if (employmentInfo.getEmployment_info().getSocial_funds_src() != null && !employmentInfo.getEmployment_info().getSocial_funds_src().equals("")) {
                social_funds_src = employmentInfo.getEmployment_info().getSocial_funds_src();
                for (String e :employmentInfo.getEmployment_info().getSocial_funds_src().split(",")) {
                    if(!TextUtils.isEmpty(e)&&e.startsWith("http")) {
                        social_funds_list.add(e);
                    } else {
                        e  = "http://www.app-server.example"+ e;
                        social_funds_list.add(e);
                    }

                }

                mGridViewAddImgAdapter2.notifyDataSetChanged();
            }
            // Same handling for the third image group, kept in upload_file_name and
            // upload_file_list.
            if (employmentInfo.getEmployment_info().getUpload_file_name() != null && !employmentInfo.getEmployment_info().getUpload_file_name().equals("")) {
                upload_file_name = employmentInfo.getEmployment_info().getUpload_file_name();
                for (String e :employmentInfo.getEmployment_info().getUpload_file_name().split(",")) {
                    if(!TextUtils.isEmpty(e)&&e.startsWith("http")) {
                        upload_file_list.add(e);
                    } else {
                        e  = "http://www.app-server.example"+ e;
                        upload_file_list.add(e);
                    }

                }

                mGridViewAddImgAdapter3.notifyDataSetChanged();
            }


        }
    }

    /**
     * Six request codes map to the three image groups: camera codes 164, 165 and 166 and gallery
     * codes 1, 2 and 3. Each matching branch sets select_CODE so uploadImgNet knows which string
     * to extend, replaces the group's batch list with the new paths, resets the success counter
     * and starts one upload per path with type 2, which encodes by full path. Cancelled results
     * and other codes fall through every branch and change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {



        if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
            // The camera writes to the file named in imagename just before the capture intent was
            // sent, so the path is rebuilt from rootFile and that name.
            select_CODE = 1;
            mPicList.clear();
            String path = rootFile.getAbsolutePath() + "/" + imagename;

            mPicList.add(path);

            uploadImage_number = 0;
            // A camera batch always holds exactly one path, so one upload starts and the first
            // success completes the batch.
            if (mPicList.size() != 0) {
                for (String e : mPicList) {
                    uploadImg(e, "", 2);
                }
            }


        }
        if (requestCode == PHOTO_REQUEST_TAKEPHOTO2 && resultCode == RESULT_OK) {

            select_CODE = 2;
            mPicList2.clear();
            String path = rootFile.getAbsolutePath() + "/" + imagename;
            mPicList2.add(path);
            uploadImage_number = 0;
            if (mPicList2.size() != 0) {
                for (String e : mPicList2) {
                    uploadImg(e, "", 2);
                }
            }

        }

        if (requestCode == PHOTO_REQUEST_TAKEPHOTO3 && resultCode == RESULT_OK) {
            select_CODE = 3;
            mPicList3.clear();
            String path = rootFile.getAbsolutePath() + "/" + imagename;
            mPicList3.add(path);
            uploadImage_number = 0;
            if (mPicList3.size() != 0) {
                for (String e : mPicList3) {
                    uploadImg(e, "", 2);
                }
            }
        }

        // The gallery picker returns the chosen paths in the "result" extra, at most 9 because of
        // maxNum in iv_picture; a null intent is skipped by the data check.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            select_CODE = 1;
            mPicList.clear();
            mPicList.addAll(data.getStringArrayListExtra("result"));
            uploadImage_number = 0;
            // Uploads of a batch run concurrently, so server paths are appended to the group
            // string in the order their responses arrive, which need not match the selection
            // order.
            if (mPicList.size() != 0) {
                for (String e : mPicList) {
                    uploadImg(e, "", 2);
                }
            }

        }

        if (requestCode == REQUEST_CODE2 && resultCode == RESULT_OK && data != null) {

            select_CODE = 2;
            mPicList2.clear();
            mPicList2.addAll(data.getStringArrayListExtra("result"));
            uploadImage_number = 0;
            if (mPicList2.size() != 0) {
                for (String e : mPicList2) {
                    uploadImg(e, "", 2);
                }
            }
        }
        if (requestCode == REQUEST_CODE3 && resultCode == RESULT_OK && data != null) {
            select_CODE = 3;
            mPicList3.clear();
            mPicList3.addAll(data.getStringArrayListExtra("result"));
            uploadImage_number = 0;
            if (mPicList3.size() != 0) {
                for (String e : mPicList3) {
                    uploadImg(e, "", 2);
                }
            }
        }


    }


    /**
     * mAppContext is set in initData and provides the cache helper, Gson and upload settings;
     * mUseInfo is read again before each upload.
     */
    private AppContext mAppContext;
    private UserInfo mUseInfo;

    /**
     * Posts a signed basic-info request. A success response is cached under "area_list" and
     * parsed; on a network error the cached copy, if any, is parsed instead, so the form can still
     * resolve province and city names offline.
     */
    private void getAreaList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("opt", NetAddressUtils.APP_GET_BASIC_INFO);
        // The sign is computed from the map before it contains the sign itself, so it must be put
        // after every other parameter; the other requests here follow the same order.
        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject jsonObject = new JSONObject(params);
        com.android.volley.toolbox.JsonObjectRequest jsonRequest;
        jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.app-server.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取基本信息============" + response);
                if (mAppContext.getCacheHelper() != null && response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    mAppContext.getCacheHelper().put("area_list", response);
                }
                parseResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取基本信息=======失败===网络错误==" + error.getMessage());
                if (mAppContext.getCacheHelper() != null) {
                    JSONObject response = mAppContext.getCacheHelper().getAsJson("area_list");
                    if (response != null) {
                        parseResponse(response);
                    }
                }
            }
        });
        jsonRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    /**
     * On the success code, each element of the "area_list" array becomes a ProvinceCityBean
     * through Gson, and mProvinceNames is built in the same order, so one index refers to the same
     * province in both lists; the selection pop-up relies on this. It then calls initBasicInfo.
     */
    protected void parseResponse(JSONObject json) {
        if (json.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
            try {
                JSONArray jSONArray = json.optJSONArray("area_list");
                int length = jSONArray.length();
                mProvinceCitys = new ArrayList<ProvinceCityBean>(length);
                mProvinceNames = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    ProvinceCityBean mBaseBean = mAppContext.mGson.fromJson(jSONArray.get(i).toString(), ProvinceCityBean.class);
                    mProvinceCitys.add(mBaseBean);
                    mProvinceNames.add(mBaseBean.getProvinceName());
                }
                initBasicInfo();

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A non-success code falls back to the cached copy; getAreaList only caches responses
            // that carry the success code, so the cached parse takes the success branch and the
            // recursion stops after one level.
            if (mAppContext.getCacheHelper() != null) {
                JSONObject response = mAppContext.getCacheHelper().getAsJson("area_list");
                if (response != null) {
                    parseResponse(response);
                }
            }
        }
    }

    /**
     * Decimal text of mCityId, filled at commit time for the "company_city_id" parameter.
     */
    private String cityId;

    /**
     * Rebuilds the city list and its names for the province in mProvinceId; both lists share
     * indexes, so the wheel position chosen in the pop-up also selects the matching CityBean in
     * onClick. When no province matches, index 0 is used.
     */
    private void getCityName() {
        mCitys = new ArrayList<CityBean>();
        int provinceIndexFromId = getProvinceIndexFromId(mProvinceId, mProvinceCitys);
        mCitys = mProvinceCitys.get(provinceIndexFromId).getCities();
        mCityNames = new ArrayList<>();
        for (int i = 0; i < mCitys.size(); i++) {
            mCityNames.add(mCitys.get(i).getName());
        }
    }



    /**
     * Linear search by province id; a miss returns 0, the same value as a match at the first
     * position.
     */
    protected int getProvinceIndexFromId(long id, ArrayList<ProvinceCityBean> adds) {
        for (int i = 0; i < adds.size(); i++) {
            if (id == adds.get(i).getProvinceId()) {
                return i;
            }
        }
        return 0;
    }
    //选择日期
    public void onClickAge() {

        final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
        bottomDialog
                .setLayoutRes(R.layout.dialog_date_picker)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        wheelPicker.setYearStart(1900);
                        wheelPicker.setYearEnd(calendar.get(Calendar.YEAR));
                        wheelPicker.setSelectedYear(calendar.get(Calendar.YEAR) - 1);
                        wheelPicker.setSelectedItemTextColor(Color.BLACK);
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                        Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDialog.dismiss();
                            }
                        });
                        Button btnOk = (Button) v.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String m;
                                // Month and day are zero-padded to two digits so the text parses
                                // back as yyyy-MM-dd; month 3 and day 7 give "-03-07".
                                if (wheelPicker.getCurrentMonth() < 10) {
                                    m = "0" + wheelPicker.getCurrentMonth();
                                } else {
                                    m = String.valueOf(wheelPicker.getCurrentMonth());
                                }
                                String d;
                                if (wheelPicker.getCurrentDay() < 10) {
                                    d = "0" + wheelPicker.getCurrentDay();
                                } else {
                                    d = String.valueOf(wheelPicker.getCurrentDay());
                                }
                                if (mCurrNum == 3) {
                                    entry_date.setText(wheelPicker.getCurrentYear() + "-" + m + "-" + d);
                                }
                                if (mCurrNum == 4) {
                                    // Only the contract start is also kept in contractStartDate;
                                    // the entry date lives only in its label and is read back at
                                    // commit time.
                                    contractStartDate = wheelPicker.getCurrentYear() + "-" + m + "-" + d;
                                    tv_contract_start.setText(wheelPicker.getCurrentYear() + "-" + m + "-" + d);
                                }
                                if (mCurrNum == 5) {
                                    tv_contract_end.setText(wheelPicker.getCurrentYear() + "-" + m + "-" + d);
                                }
                                bottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.1f)
                .setHeight(DisplayUtil.dip2px(this, 220))
                .show();

    }
    /**
     * Both are overwritten from the labels at commit time, so the picker values matter here only
     * until then.
     */
    private String contractEndDate, contractStartDate;

    /**
     * Opens the date picker for the contract end, with years from 1900 to 50 years past the
     * current year and the current year preselected. A date is accepted only when strictly after
     * the start label's date: picking the same day shows a toast, and the early return keeps the
     * dialog open for another choice.
     */
    public void onClickDate() {

        final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
        bottomDialog
                .setLayoutRes(R.layout.dialog_date_picker)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        wheelPicker.setYearStart(1900);
                        wheelPicker.setYearEnd(calendar.get(Calendar.YEAR) + 50);
                        wheelPicker.setSelectedYear(calendar.get(Calendar.YEAR));
                        wheelPicker.setSelectedItemTextColor(Color.BLACK);
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                        Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDialog.dismiss();
                            }
                        });
                        Button btnOk = (Button) v.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String m;
                                if (wheelPicker.getCurrentMonth() < 10) {
                                    m = "0" + wheelPicker.getCurrentMonth();
                                } else {
                                    m = String.valueOf(wheelPicker.getCurrentMonth());
                                }
                                String d;
                                if (wheelPicker.getCurrentDay() < 10) {
                                    d = "0" + wheelPicker.getCurrentDay();
                                } else {
                                    d = String.valueOf(wheelPicker.getCurrentDay());
                                }
                                contractEndDate =  wheelPicker.getCurrentYear() + "-" + m + "-" + d;
                                // 开始时间可能来自服务器数据，只保存在界面上
                                if(string2Date(contractEndDate).after(string2Date(tv_contract_start.getText().toString()))){
                                    tv_contract_end.setText(wheelPicker.getCurrentYear() + "-" + m + "-" + d);
                                } else {
                                    showToast("结束时间不应小于开始时间");
                                    return ;
                                }

                                bottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.1f)
                .setHeight(DisplayUtil.dip2px(this, 220))
                .show();

    }

    /**
     * Finds the province whose id equals s and then the city with the given id inside it,
     * returning its name or an empty string when either is missing. As a side effect it writes the
     * matched province id into mProvinceId.
     */
    protected String getCityIdtoName(long s, ArrayList<ProvinceCityBean> provinceCitys, long id) {
        for (int i = 0; i < provinceCitys.size(); i++) {
            if (provinceCitys.get(i).getProvinceId() == s) {
                ProvinceCityBean provinceCityBean = provinceCitys.get(i);
                mProvinceId = provinceCityBean.getProvinceId();
                ArrayList<CityBean> cities = provinceCityBean.getCities();
                for (int j = 0; j < cities.size(); j++) {
                    if (id == cities.get(j).getId()) {
                        return cities.get(j).getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the name of the first province with id s, or an empty string when none matches, and
     * writes the matched id into mProvinceId.
     */
    protected String getProvinceName(long s, ArrayList<ProvinceCityBean> provinceCitys) {
        String address = "";
        for (int i = 0; i < provinceCitys.size(); i++) {
            if (provinceCitys.get(i).getProvinceId() == s) {
                ProvinceCityBean provinceCityBean = provinceCitys.get(i);
                mProvinceId = provinceCityBean.getProvinceId();
                address = provinceCityBean.getProvinceName();
                break;
            }
        }
        return address;
    }

    /**
     * The first group holds the values copied from the form just before saveEmployment.
     * entry_contract_src, social_funds_src and upload_file_name hold the comma-separated server
     * paths for the three image groups; each stays null until the record supplies it or a first
     * upload in that group succeeds.
     */
    private String employmentCompany, employmentCompanyPhone, department, jobs, companyAddress, entryDate, probationPeriodSalary, salary, otherIncome, entryContractSrc, socialFundsSrc, uploadFileName,entry_contract_src;
    private String social_funds_src,upload_file_name;
    /**
     * Sent as text in the "id" parameter; 0 when the passed record had no stored info.
     */
    private long EmploymentInfoId;

    /**
     * Sends every form value as one signed request. On the success code the "empInfo" object
     * replaces the record's inner info, the record is posted as an EmploymentInfoBus event and the
     * activity finishes; ERROR_TEN and other codes only show a toast, and a network error is only
     * logged. The success path calls a method on employmentInfo, so it needs a record to have been
     * passed in.
     */
    private void saveEmployment(String EmploymentInfoId, String employmentCompany, String employmentCompanyPhone, String department, String jobs, String cityId, String companyAddress, String entryDate, String contractStartDate, String contractEndDate, String probationPeriodSalary, String salary, String otherIncome, String entryContractSrc, String socialFundsSrc, String uploadFileName) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("opt", NetAddressUtils.APP_SAVE_EMPLOYMENT);
        params.put("id", EmploymentInfoId);
        params.put("user_id", mUseInfo.getUserId());
        params.put("employment_company", employmentCompany);
        params.put("employment_company_phone", employmentCompanyPhone);
        params.put("department", department);
        params.put("jobs", jobs);
        params.put("company_city_id", cityId);
        params.put("company_address", companyAddress);
        params.put("entry_date", entryDate);
        params.put("pact_start_time", contractStartDate);
        params.put("pact_end_time", contractEndDate);
        params.put("probation_period_salary", probationPeriodSalary);
        params.put("salary", salary);
        params.put("company_welfare", otherIncome);
        params.put("entry_contract_src", entryContractSrc);
        params.put("social_funds_src", socialFundsSrc);
        params.put("upload_file_name", uploadFileName);

        params.put("sign", NetAddressUtils.getSign(params));
        JSONObject jsonObject = new JSONObject(params);
        com.android.volley.toolbox.JsonObjectRequest jsonRequest;
        jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.app-server.example/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======保存就业基本信息============" + response);
                    if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    com.mirito.wtkt.bean.EmploymentInfo.EmploymentInfoBean employmentInfoBean = mAppContext.mGson.fromJson(response.optString("empInfo"), com.mirito.wtkt.bean.EmploymentInfo.EmploymentInfoBean.class);
                    employmentInfo.setEmployment_info(employmentInfoBean);
                    EventBus.getDefault().post(new EmploymentInfoBus(employmentInfo));
                    finish();
                }  else if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.ERROR_TEN ) {
                    showToast("您的就业信息在审核中或已经审核通过了");
                }
                else {
                        showToast("更新失败");
                    }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取基本信息=======失败===网络错误==" + error.getMessage());

            }
        });
        jsonRequest.setShouldCache(true);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    private Date dealDateFormat(String oldDate) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(oldDate);
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK).parse(date.toString());
    }

    /**
     * Shows the upload progress dialog, then encodes the image on a new thread through
     * FileUtils.getImageValue, scaled by PHOTO_SIZE: type 1 reads imgName from rootFile, any other
     * type reads imagePath, and every caller here passes 2. The signed JSON goes to mHandler with
     * what 1 so the network request is queued from the main thread. The "type" sent to the server
     * is always 1, whatever the argument.
     */
    private void uploadImg(final String imagePath, final String imgName, final int type) {
        mUseInfo = mAppContext.getUserInfo();
        showProgressDialog("上传图片", false);
        new Thread() {
            @Override
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("opt", NetAddressUtils.APP_UPLOAD_IMAGE);
                params.put("type", 1);
                if (type == 1) {
                    params.put("imgStr", FileUtils.getImageValue(EmploymentInformationActivity.this, rootFile, imgName, mAppContext.PHOTO_SIZE));
                } else {
                    params.put("imgStr", FileUtils.getImageValue(EmploymentInformationActivity.this, imagePath, mAppContext.PHOTO_SIZE));
                }
                params.put("fileExt", "jpg");

                params.put("sign", NetAddressUtils.getSign(params));
                JSONObject jsonObject = new JSONObject(params);
                mHandler.obtainMessage(1, jsonObject).sendToTarget();
            }
        }.start();
    }

    /**
     * The three mPicList lists hold the local paths of the batch being uploaded for each group and
     * are cleared when a new batch starts; the other three hold the display entries that the grid
     * adapters share, so they are changed first and the adapter is notified afterwards.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mPicList2 = new ArrayList<>();
    private ArrayList<String> mPicList3 = new ArrayList<>();
    private ArrayList<String> entry_contract_list = new ArrayList<>();
    private ArrayList<String> social_funds_list = new ArrayList<>();
    private ArrayList<String> upload_file_list = new ArrayList<>();
    private GridViewAdapter mGridViewAddImgAdapter, mGridViewAddImgAdapter2, mGridViewAddImgAdapter3;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * message 1 carries the encoded upload body from uploadImg's worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 1:

                    uploadImgNet((JSONObject) msg.obj);

                    break;
            }
        }
    };


    /**
     * Uploads one encoded image. On the success code the returned "imgStr" path is appended to the
     * group string picked by select_CODE and the counter rises; once it equals the batch size, the
     * local paths join the display list, the grid refreshes and the progress dialog closes. Three
     * selected images thus close the dialog on the third success. Any failure closes the dialog at
     * once, and paths appended by earlier successes of the batch remain in the string.
     */
    protected void uploadImgNet(JSONObject jsonObject) {
        com.android.volley.toolbox.JsonObjectRequest jsonRequest;
        jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.app-server.example/edu/app/uploadFile", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    if (select_CODE == 1) {
                        uploadImage_number++;
                        // The first path starts the string and later ones are joined with a comma,
                        // the same format initBasicInfo splits when loading.
                        if (entry_contract_src == null) {
                            entry_contract_src = response.optString("imgStr");
                        } else {
                            entry_contract_src = entry_contract_src + "," + response.optString("imgStr");
                        }

                        if (uploadImage_number == mPicList.size()) {
                            entry_contract_list.addAll(mPicList);
                            mGridViewAddImgAdapter.notifyDataSetChanged();
                            closeProgressDialog();
                            LogUtil.i(TAG, "======提交照片======" + response);
                        }

                    }
                    if (select_CODE == 2) {
                        uploadImage_number++;
                        if (social_funds_src == null) {
                            social_funds_src = response.optString("imgStr");
                        } else {
                            social_funds_src = social_funds_src + "," + response.optString("imgStr");
                        }

                        if (uploadImage_number == mPicList2.size()) {
                            closeProgressDialog();
                            mGridViewAddImgAdapter2.notifyDataSetChanged();
                            social_funds_list.addAll(mPicList2);
                            LogUtil.i(TAG, "======提交照片======" + response);
                        }

                    }
                    if (select_CODE == 3) {
                        uploadImage_number++;
                        if (upload_file_name == null) {
                            upload_file_name = response.optString("imgStr");
                        } else {
                            upload_file_name = upload_file_name + "," + response.optString("imgStr");
                        }

                        if (uploadImage_number == mPicList3.size()) {
                            closeProgressDialog();
                            upload_file_list.addAll(mPicList3);
                            mGridViewAddImgAdapter3.notifyDataSetChanged();
                            LogUtil.i(TAG, "======提交照片======" + response);
                        }

                    }

                } else {
                    closeProgressDialog();
                    showToast("上传失败");
                    LogUtil.i(TAG, "======提交照片======" + response);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast("上传失败,请检查网络设置");
                LogUtil.e(TAG, "======提交照片======失败===网络错误==" + error.getMessage());

            }
        });
        // The timeout is PHOTO_UPLOAG_TIME milliseconds with one retry and a backoff multiplier of
        // 1.0; the response is not cached because each upload is unique.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(mAppContext.PHOTO_UPLOAG_TIME, 1, 1.0f));
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }


    /**
     * Shared handler for the title back area, the selection pop-up's two buttons and the three
     * options of the image-source dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_left:
                finish();
                break;
            case R.id.tv_cancel:
                mSelectPopuWindow.dismiss();
                break;
            // On Android 6.0 and above storage permission is checked first. On the vendor the
            // system check names, PermissionChecker is asked for the calling process and 0 means
            // granted; elsewhere EasyPermissions checks both storage permissions. Either path asks
            // with request code 2 when missing. When granted, the gallery opens with the request
            // code of the group in selectImageload and the source dialog closes.
            case R.id.tv_choose_local:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(SystemUtils.getSystem().equals("sys_miui")){
                        int checkPermission = PermissionChecker.checkPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Binder.getCallingPid(),
                                Binder.getCallingUid(),
                                this.getPackageName());
                        if(checkPermission== 0){
                            if (selectImageload == 1) {
                                iv_picture(REQUEST_CODE);
                            } else if(selectImageload == 2){
                                iv_picture(REQUEST_CODE2);
                            }  else if(selectImageload == 3){
                                iv_picture(REQUEST_CODE3);
                            }
                            mModifyDialog.cancel();

                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},2);
                        }
                    } else {
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (selectImageload == 1) {
                                iv_picture(REQUEST_CODE);
                            } else if(selectImageload == 2){
                                iv_picture(REQUEST_CODE2);
                            }  else if(selectImageload == 3){
                                iv_picture(REQUEST_CODE3);
                            }
                            mModifyDialog.cancel();

                        } else {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(this, "缺少存储权限", 2,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    }
                } else {
                    // Below Android 6.0 permissions are granted at install time, so the gallery
                    // opens directly.
                    if (selectImageload == 1) {
                        iv_picture(REQUEST_CODE);
                    } else if(selectImageload == 2){
                        iv_picture(REQUEST_CODE2);
                    }  else if(selectImageload == 3){
                        iv_picture(REQUEST_CODE3);
                    }
                    mModifyDialog.cancel();
                }
                break;
            case R.id.tv_sure:
                // mCurrNum says which list the wheel was showing: 1 for provinces, 2 for cities.
                switch (mCurrNum) {
                    case 1:
                        // selectId indexes both mCurrNames and mProvinceCitys, which parseResponse
                        // built in the same order; the comparison must come before mProvinceId is
                        // overwritten, or a province change would never clear the city.
                        mTvProvince.setText(mCurrNames.get(selectId));
                        if (mProvinceId != mProvinceCitys.get(selectId).getProvinceId()) {//换了省份，城市需重选
                            mCityId = 0;
                            mTvCity.setText("选择城市");
                        }
                        mProvinceId = mProvinceCitys.get(selectId).getProvinceId();
                        mSelectPopuWindow.dismiss();
                        break;
                    case 2:
                        // selectId indexes mCitys, which getCityName filled in the same order as
                        // mCityNames.
                        mTvCity.setText(mCurrNames.get(selectId));
                        mCityId = mCitys.get(selectId).getId();
                        mSelectPopuWindow.dismiss();
                        break;
                    default:
                        break;
                }
                break;

            // Needs the camera and storage permissions on Android 6.0 and above. On the vendor the
            // system check names, missing permissions are requested with code 1 for both, 3 for
            // camera only and 2 for storage only; granted permissions lead to the capture intent,
            // whose request code encodes the image group.
            case R.id.tv_take_photo:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(SystemUtils.getSystem().equals("sys_miui")){
                        int checkPermission = PermissionChecker.checkPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Binder.getCallingPid(),
                                Binder.getCallingUid(),
                                this.getPackageName());

                        int checkPermission2 = PermissionChecker.checkPermission(this,
                                Manifest.permission.CAMERA,
                                Binder.getCallingPid(),
                                Binder.getCallingUid(),
                                this.getPackageName());

                        if(checkPermission==0&&checkPermission2==0){
                            Intent in2 = new Intent("android.media.action.IMAGE_CAPTURE");
                            // The name comes from the current time in milliseconds, and
                            // onActivityResult reads imagename again to find the photo, so it must
                            // not change while the camera is open.
                            imagename = System.currentTimeMillis() + ".jpg";//设置图片的名称
                            //文件的请求方法 ： Uri.fromFile(file)
                            // 7.0 调用系统相机拍照不再允许使用Uri方式
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                                in2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EmploymentInformationActivity.this, "com.mirito.wtkt.fileProvider", new File(rootFile, imagename)));
                            } else {
                                in2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imagename)));
                            }
                            if (selectImageload == 1) {
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO);
                            } else if(selectImageload == 2){
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO2);
                            } else if(selectImageload == 3){
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO3);
                            }
                            mModifyDialog.cancel();

                        } else {
                            if(checkPermission!=0&&checkPermission2!=0){
                                requestPermissions(new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
                            } else if(checkPermission==0&&checkPermission2!=0){
                                requestPermissions(new String[]{
                                        Manifest.permission.CAMERA},3);

                            } else if(checkPermission!=0&&checkPermission2==0){
                                requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},2);
                            }

                        }
                    } else {
                        // The same capture flow for other vendors; when permissions are missing,
                        // the else-if chain below requests them with the same codes: 1 for both, 3
                        // for camera only, 2 for storage only.
                        if (EasyPermissions.hasPermissions(this,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                            // Have permission, do the thing!
                            Intent in2 = new Intent("android.media.action.IMAGE_CAPTURE");
                            imagename = System.currentTimeMillis() + ".jpg";//设置图片的名称
                            //文件的请求方法 ： Uri.fromFile(file)
                            // 7.0 调用系统相机拍照不再允许使用Uri方式
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                                in2.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(EmploymentInformationActivity.this, "com.mirito.wtkt.fileProvider", new File(rootFile, imagename)));
                            } else {
                                in2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imagename)));
                            }
                            if (selectImageload == 1) {
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO);
                            } else if(selectImageload == 2){
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO2);
                            } else if(selectImageload == 3){
                                startActivityForResult(in2, PHOTO_REQUEST_TAKEPHOTO3);
                            }
                            mModifyDialog.cancel();
                        } else if (!EasyPermissions.hasPermissions(this,
                                Manifest.permission.CAMERA) && !EasyPermissions.hasPermissions(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(this, "缺少相机或者存储权限", 1,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            );
                        } else if (!EasyPermissions.hasPermissions(this,
                                Manifest.permission.CAMERA)) {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(this, "缺少相机权限", 3,
                                    Manifest.permission.CAMERA
                            );

                        } else if (!EasyPermissions.hasPermissions(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        )) {
                            // Do not have permissions, request them now
                            EasyPermissions.requestPermissions(this, "缺少存储权限", 2,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            );

                        }
                    }

                } else {
                    // Before Android 6.0 there is no runtime permission to check, so the camera is
                    // tested by opening it; if that fails a dialog offers to open the permission
                    // settings.
                    if (cameraIsCanUse()) {
                        Intent in = new Intent("android.media.action.IMAGE_CAPTURE");
                        imagename = System.currentTimeMillis() + ".jpg";//设置图片的名称
                        //文件的请求方法 ： Uri.fromFile(file)
                        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(rootFile, imagename)));
                        if (selectImageload == 1) {
                            startActivityForResult(in, PHOTO_REQUEST_TAKEPHOTO);
                        } else if(selectImageload == 2){
                            startActivityForResult(in, PHOTO_REQUEST_TAKEPHOTO2);
                        } else if(selectImageload == 3){
                            startActivityForResult(in, PHOTO_REQUEST_TAKEPHOTO3);
                        }

                        mModifyDialog.cancel();
                    } else {
                        showMissingPermissionDialog("相机");
                    }
                }

                break;
            case R.id.ll_cancel:
                mModifyDialog.cancel();
                break;
            default:
                break;
        }
    }

    private Calendar calendar;

    /**
     * The binder routes clicks on all six ids here. Province and city set mCurrNum to 1 or 2
     * before showing the wheel pop-up, the entry date and contract start use onClickAge with 3 or
     * 4, the contract end uses onClickDate with 5, and commit validates and sends the form.
     */
    @OnClick({R.id.commit_btn,R.id.tv_city, R.id.tv_province, R.id.entry_layout, R.id.tv_contract_start, R.id.tv_contract_end})
    public void provinceorcity(View view) {

        switch (view.getId()) {
            case R.id.tv_city:


                // 0 means no province yet, whether from the loaded record or from the pop-up.
                if (mProvinceId == 0) {
                    showToast("请先选择省份");
                    return;
                }
                mCurrNum = 2;
                getCityName();
                mCurrNames = mCityNames;
                if (mCurrNames != null)
                    showCategory();
                break;
            case R.id.tv_province:
                mCurrNum = 1;
                mCurrNames = mProvinceNames;
                showCategory();
                break;
            case R.id.entry_layout:
                mCurrNum = 3;
                onClickAge();

                break;
            case R.id.tv_contract_start:
                mCurrNum = 4;
                onClickAge();
                break;
            case R.id.tv_contract_end:
                // The literal matches the placeholder initBasicInfo writes, so the end picker
                // stays closed until a start date is shown.
                if(tv_contract_start.getText().toString().equals("开始时间")){
                    showToast("请先选择合同开始时间");
                    return ;
                }
                mCurrNum = 5;
                onClickDate();
                break;
            case R.id.commit_btn:

                // checkInfoComplete also copies the three image strings into the submit fields,
                // and the same copies are repeated below before sending.
                if(checkInfoComplete()){
                    employmentCompany = et_companyt.getText().toString();//公司名称
                    employmentCompanyPhone = et_companyt_phone.getText().toString();
                    department = et_department.getText().toString();
                    jobs = et_station.getText().toString();
                    // The id is sent as decimal text, so a city id of 120 becomes "120".
                    cityId = String.valueOf(mCityId);
                    companyAddress = et_adress.getText().toString();//详细地址
                    entryDate = entry_date.getText().toString();
                    // A placeholder label is sent as an empty string; an empty label leaves the
                    // field's earlier value, which the start picker may have set.
                    if(!TextUtils.isEmpty(tv_contract_start.getText().toString())){
                        if (tv_contract_start.getText().toString().equals("开始时间")) {
                            contractStartDate = "";
                        } else {
                            contractStartDate = tv_contract_start.getText().toString();
                        }
                    }
                    if(!TextUtils.isEmpty(tv_contract_end.getText().toString())){
                        if (tv_contract_end.getText().toString().equals("结束时间")) {
                            contractEndDate = "";
                        } else {
                            contractEndDate = tv_contract_end.getText().toString();
                        }
                    }
                    probationPeriodSalary = et_emolument.getText().toString();
                    salary = et_official_emolument.getText().toString();
                    if(et_other_allowance.getText().toString().equals("请填公司福利")){
                        otherIncome = "";
                    } else {
                        otherIncome = et_other_allowance.getText().toString();

                    }
                    entryContractSrc = entry_contract_src;
                    socialFundsSrc = social_funds_src;
                    uploadFileName = upload_file_name;
                    // EmploymentInfoId is sent as text, so a form without stored info sends "0".
                    saveEmployment(String.valueOf(EmploymentInfoId),employmentCompany, employmentCompanyPhone, department, jobs, cityId, companyAddress, entryDate, contractStartDate, contractEndDate, probationPeriodSalary, salary, otherIncome, entryContractSrc, socialFundsSrc, uploadFileName);
                }
                break;
            default:
                break;

        }
    }
    /**
     * Builds a fresh pop-up each time, which also resets selectId to 0, then fills the wheel with
     * mCurrNames and shows it at the bottom of the window.
     */
    private void showCategory() {
        initSelectView();
        mWvSelect.setItems(mCurrNames);
        mSelectPopuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Bind(R.id.tv_province)
    TextView mTvProvince;
    @Bind(R.id.tv_city)
    TextView mTvCity;

    private ArrayList<String> mProvinceNames;
    private PopupWindow mSelectPopuWindow;
    private ArrayList<String> mCurrNames;
    /**
     * 1 province list, 2 city list, 3 entry date, 4 contract start, 5 contract end; set before
     * each pop-up or picker opens and read when it is confirmed.
     */
    private int mCurrNum;
    /**
     * Both ids are 0 until chosen; checkInfoComplete requires both to be nonzero.
     */
    private long mProvinceId;
    private long mCityId;

    private ArrayList<ProvinceCityBean> mProvinceCitys;
    private ArrayList<String> mCityNames;
    private ArrayList<CityBean> mCitys;

    //选择职业信息、省会
    private int selectId;
    private WheelView mWvSelect;

    /**
     * Inflates the pop-up, routes its cancel and confirm buttons to onClick and tracks the wheel
     * position in selectId. selectId starts at 0, so confirming without scrolling picks the first
     * item.
     */
    private void initSelectView() {
        selectId = 0;
        @SuppressLint("InflateParams")
        View view = View.inflate(this, R.layout.popuwindow_basic_info, null);
        mWvSelect = (WheelView) view.findViewById(R.id.wv_select);
        TextView mCancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView mSure = (TextView) view.findViewById(R.id.tv_sure);

        mCancle.setOnClickListener(this);
        mSure.setOnClickListener(this);

        // With an offset of 1 the listener's index counts one extra leading row, which is why
        // onSelected subtracts 1; a reported index of 3 selects list item 2.
        mWvSelect.setOffset(1);
        mSelectPopuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelectPopuWindow.setFocusable(true);
        mSelectPopuWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the pop-up can dismiss it on older
        // platform versions.
        mSelectPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        mWvSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String item) {
                selectId = index - 1;
            }
        });
    }

    /**
     * The image-source dialog is recreated on each tap of an add tile; its three options route to
     * onClick and close it with cancel().
     */
    private Dialog mModifyDialog;
    private TextView mTakePhoto, mChooseLocal;
    private int selectImageload = 1;//1:入职合同 2:公积金或社保证明 3:其他入职证明

    /**
     * Creates the three image grids, each backed by its own display list. In each grid the last
     * child is treated as the add tile: it opens the image-source dialog unless the record's
     * status is 0 or 1, and does nothing when no record was passed. Any other cell opens
     * FullImageActivity at that position with a copy of the group's list.
     */
    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(this,entry_contract_list , "添加Offer或入职合同");
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getChildCount counts the cells currently shown, so the last child is the tile
                // after the images.
                if (position == parent.getChildCount() - 1) {
                    if(employmentInfo!=null&&employmentInfo.getEmployment_info()!=null){
                        if((employmentInfo.getEmployment_info().getStatus()==0
                        ||employmentInfo.getEmployment_info().getStatus()==1)){
                            showToast("您的就业信息在审核中或已经审核通过了");
                        } else{
                            // selectImageload is set before the dialog opens so onClick can choose
                            // the request codes for this group.
                            selectImageload = 1;
                            mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                            mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                            Window window = mModifyDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.gravity = Gravity.BOTTOM;
                            // The dialog sits at the bottom of the screen, lifted by 40 pixels.
                            params.y = 40;
                            window.setAttributes(params);

                            mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                            mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                            mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                            mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                            LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                            ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                            mModifyDialog.show();
                        }
                    } else if(employmentInfo!=null){
                        selectImageload = 1;
                        mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                        mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                        Window window = mModifyDialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.gravity = Gravity.BOTTOM;
                        params.y = 40;
                        window.setAttributes(params);

                        mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                        mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                        mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                        mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                        LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                        ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                        mModifyDialog.show();
                    }

                } else {
                    // The list is copied so the viewer gets a snapshot that later uploads do not
                    // change.
                    ArrayList<String> imags = new ArrayList<>();
                    imags.addAll(entry_contract_list);
                    Intent intent = new Intent(EmploymentInformationActivity.this, FullImageActivity.class);
                    intent.putStringArrayListExtra("images", imags);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }

        });

        // Second group, for the social or housing fund proof; it behaves like the first grid but
        // with selectImageload 2.
        mGridViewAddImgAdapter2 = new GridViewAdapter(this, social_funds_list, "公积金或社保证明");
        gridView2.setAdapter(mGridViewAddImgAdapter2);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                if (position == parent.getChildCount() - 1) {
                    if(employmentInfo!=null&&employmentInfo.getEmployment_info()!=null){
                        if((employmentInfo.getEmployment_info().getStatus()==0
                                ||employmentInfo.getEmployment_info().getStatus()==1)){
                            showToast("您的就业信息在审核中或已经审核通过了");
                        } else{
                            selectImageload = 2;
                            mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                            mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                            Window window = mModifyDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.gravity = Gravity.BOTTOM;
                            params.y = 40;
                            window.setAttributes(params);

                            mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                            mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                            mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                            mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                            LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                            ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                            mModifyDialog.show();
                        }
                    } else if(employmentInfo!=null){
                        selectImageload = 2;
                        mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                        mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                        Window window = mModifyDialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.gravity = Gravity.BOTTOM;
                        params.y = 40;
                        window.setAttributes(params);

                        mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                        mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                        mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                        mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                        LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                        ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                        mModifyDialog.show();
                    }
                } else {

                    ArrayList<String> imags = new ArrayList<>();
                    imags.addAll(social_funds_list);
                    Intent intent = new Intent(EmploymentInformationActivity.this, FullImageActivity.class);
                    intent.putStringArrayListExtra("images", imags);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }

        });

        // Third group, for other entry proof; it behaves like the first grid but with
        // selectImageload 3.
        mGridViewAddImgAdapter3 = new GridViewAdapter(this,  upload_file_list,  "其他入职证明");
        gridView3.setAdapter(mGridViewAddImgAdapter3);
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == parent.getChildCount() - 1) {
                    if(employmentInfo!=null&&employmentInfo.getEmployment_info()!=null){
                        if((employmentInfo.getEmployment_info().getStatus()==0
                                ||employmentInfo.getEmployment_info().getStatus()==1)){
                            showToast("您的就业信息在审核中或已经审核通过了");
                        } else{
                            selectImageload = 3;
                            mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                            mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                            Window window = mModifyDialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.gravity = Gravity.BOTTOM;
                            params.y = 40;
                            window.setAttributes(params);

                            mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                            mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                            mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                            mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                            LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                            ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                            mModifyDialog.show();
                        }
                    } else if(employmentInfo!=null){
                        selectImageload = 3;
                        mModifyDialog = new Dialog(EmploymentInformationActivity.this, R.style.ModifyDialog);
                        mModifyDialog.setContentView(R.layout.modify_user_img_dialog);
                        Window window = mModifyDialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.gravity = Gravity.BOTTOM;
                        params.y = 40;
                        window.setAttributes(params);

                        mTakePhoto = (TextView) mModifyDialog.findViewById(R.id.tv_take_photo);
                        mChooseLocal = (TextView) mModifyDialog.findViewById(R.id.tv_choose_local);

                        mTakePhoto.setOnClickListener(EmploymentInformationActivity.this);
                        mChooseLocal.setOnClickListener(EmploymentInformationActivity.this);
                        LinearLayout ll_cancel = (LinearLayout) mModifyDialog.findViewById(R.id.ll_cancel);
                        ll_cancel.setOnClickListener(EmploymentInformationActivity.this);

                        mModifyDialog.show();
                    }
                } else {

                    ArrayList<String> imags = new ArrayList<>();
                    imags.addAll(upload_file_list);
                    Intent intent = new Intent(EmploymentInformationActivity.this, FullImageActivity.class);
                    intent.putStringArrayListExtra("images", imags);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }

        });


    }
    @Bind(R.id.gridView)
    MyGridView gridView;

    @Bind(R.id.gridView2)
    MyGridView gridView2;
    @Bind(R.id.gridView3)
    MyGridView gridView3;

    @Bind(R.id.et_companyt)
    EditText et_companyt;

    @Bind(R.id.entry_date)
    TextView entry_date;//入职日期


    @Bind(R.id.tv_contract_start)
    TextView tv_contract_start;//合同开始时间

    @Bind(R.id.tv_contract_end)
    TextView tv_contract_end;//合同结束时间

    private Dialog conndialog;


    @Bind(R.id.commit_btn)
    Button commit_btn;

    /**
     * Image group of the batch in flight: 1 entry contract, 2 fund proof, 3 other proof.
     * onActivityResult sets it and uploadImgNet reads it.
     */
    private int select_CODE;

    private String imagename;

    private File rootFile;

    /**
     * Camera codes 164 to 166 differ from the gallery codes 1 to 3, so onActivityResult can tell
     * both the source and the group from the code alone.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 164;
    public static final int REQUEST_CODE = 1;
    private static final int PHOTO_REQUEST_TAKEPHOTO2 = 165;
    public static final int REQUEST_CODE2 = 2;
    private static final int PHOTO_REQUEST_TAKEPHOTO3 = 166;
    public static final int REQUEST_CODE3 = 3;
    private static final int RETURN_READ_CONTACTS = 1;
    /**
     * Successful uploads in the current batch, reset to 0 before each batch and compared with the
     * batch size.
     */
    private int uploadImage_number = 0;

    /**
     * Opens the multi-select gallery picker with a camera tile, no cropping and at most 9 images;
     * the chosen paths come back to onActivityResult under CODE in the "result" extra.
     */
    public void iv_picture(int CODE) {
        ISListConfig config = new ISListConfig.Builder()
                // 是否多选
                .multiSelect(true)
                // 是否记住上次选中记录
                .rememberSelected(true)

                // 确定按钮文字
                .btnText("确认")

                // 确定按钮文字颜色
                .btnTextColor(Color.WHITE)

                // 使用沉浸式状态栏
                .statusBarColor(Color.parseColor("#3F51B5"))

                // 返回图标ResId
                .backResId(R.drawable.abc_ic_ab_back_material)

                // 标题
                .title("Images")

                // 标题文字颜色
                .titleColor(Color.WHITE)

                // TitleBar背景色
                .titleBgColor(Color.parseColor("#3F51B5"))

                .allImagesText("All Images")

                // 裁剪大小。needCrop为true的时候配置
                .cropSize(1, 1, 200, 200)

                .needCrop(false)

                // 第一个是否显示相机
                .needCamera(true)

                // 最大选择图片数量
                .maxNum(9)

                .build();

        ISNav.getInstance().toListActivity(this, config, CODE);
    }

    /**
     * Tries to open the camera and set its own parameters back; any exception means the camera is
     * unavailable. The camera is released when it was opened, so other apps can use it afterwards.
     */
    private boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

    /**
     * The content view is set after show() because the AlertDialog builds its own layout when it
     * is first shown; the title names the missing permission, and confirming opens the settings
     * screen.
     */
    protected void showMissingPermissionDialog(String title) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.show();
        Window window = dialog.getWindow();

        // 设置窗口的内容页面
        window.setContentView(R.layout.custom_dialog);
        TextView apkName = (TextView) window.findViewById(R.id.title);

        apkName.setText(title);
        Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
        Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSettings();
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks a vendor-specific permission screen from SystemUtils.getSystem() and otherwise opens
     * the standard app-details screen, always with request code 1.
     */
    private void startAppSettings() {
        if (SystemUtils.getSystem().equals("sys_miui")) {
            gotoMiuiPermission();
        }else if (SystemUtils.getSystem().equals("sys_emui")) {
            gotoHuaweiPermission();
        }else if (SystemUtils.getSystem().equals("sys_flyme")) {
            gotoMeizuPermission();
        }else {
            startActivityForResult(getAppDetailSettingIntent(), 1);
        }
    }
    /**
     * startActivityForResult throws when no activity matches the intent, so two editor screens are
     * tried in turn before falling back to app details.
     */
    private void gotoMiuiPermission() {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent,1);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivityForResult(intent,1);
            } catch (Exception e1) { // 否则跳转到应用详情
                startActivityForResult(getAppDetailSettingIntent(),1);
            }
        }
    }

    /**
     * Falls back to the standard app-details screen when the intent cannot be started.
     */
    private void gotoMeizuPermission() {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "android.support.v4");
            startActivityForResult(intent,1);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(),1);
        }
    }



    /**
     * Targets a fixed component and falls back to app details when it cannot be started.
     */
    private void gotoHuaweiPermission() {
        try
        {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            startActivityForResult(intent,1);
        }
        catch (Exception e){
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(),1);
        }

    }

    /**
     * 获取应用详情页面intent
     */
    private Intent getAppDetailSettingIntent() {
        // The new-task flag is set on every result. From API 9 on, the app-details settings action
        // with a package URI is used; the older branch applies only to API 8 and below.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    /**
     * Checks the fields in form order and stops at the first problem with a toast and false; true
     * means every required field is present.
     */
    protected boolean checkInfoComplete() {
        if(TextUtils.isEmpty(et_companyt.getText().toString())){
            showToast("请输入公司名称");
            return false;
        }

        if(TextUtils.isEmpty(et_companyt_phone.getText().toString())){
            showToast("请输入公司电话");
            return false;
        }


        if(TextUtils.isEmpty(et_department.getText().toString())){
            showToast("请填入职部门");
            return false;
        }
        if(TextUtils.isEmpty(et_station.getText().toString())){
            showToast("请填岗位");
            return false;
        }
        if(mProvinceId == 0){
            showToast("请选择省份");
            return false;
        }
        if(mCityId == 0){
            showToast("请选择城市");
            return false;
        }
        if(TextUtils.isEmpty(et_adress.getText().toString())){
            showToast("请填写详细地址");
            return false;
        }
        // The literal matches the placeholder initBasicInfo writes, so an unchanged label counts
        // as missing.
        if(entry_date.getText().toString().equals("请选择入职日期")){
            showToast("请选择入职日期");
            return false;
        }

        if(TextUtils.isEmpty(et_emolument.getText().toString())){
            showToast("请填写试用期薪酬");
            return false;
        }
        if(TextUtils.isEmpty(et_official_emolument.getText().toString())){
            showToast("请填写转正薪酬");
            return false;
        }

        entryContractSrc = entry_contract_src;
        socialFundsSrc = social_funds_src;
        uploadFileName = upload_file_name;
        // At least one of the three image strings must be non-null; a form with only a fund-proof
        // upload passes.
        if (entry_contract_src==null&&social_funds_src==null&&upload_file_name==null){
            showToast("至少上传一张入职证明");
            return false;
        }
        return true;
    }

}
