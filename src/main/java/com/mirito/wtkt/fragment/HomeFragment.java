/*
 * Serves as MainActivity's home tab with three features. A banner rotates two local images while
 * resumed, and a service call fills in the total loan amount. An autocomplete field holds
 * institution names and feeds the loan application. Names are read from the local database when
 * the stored version matches the server's; otherwise they are fetched, written to the database on
 * a worker thread, and the version is saved. The apply button passes a chain of checks: login,
 * user info, identity verification, no overdue bill, non-empty name, a loaded DAO, and a name that
 * resolves to an id.
 */
package com.mirito.wtkt.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.ApplyActivity;
import com.mirito.wtkt.EncyclopediasActivity;
import com.mirito.wtkt.IdentifyVerificationActivity;
import com.mirito.wtkt.LoginActivity;
import com.mirito.wtkt.MainActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RepaymentMyActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.AgencBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.db.AgencDao;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.view.LocalImageHolderView;
import com.mirito.wtkt.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private MainActivity mActivity;
    private View contentView;
    private MyAutoCompleteTextView mExtInstitutionsName;
    private AppContext mAppContext;
    private AgencDao agencDao;
    /**
     * Computed from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = HomeFragment.this.getClass().getSimpleName();
    private ConvenientBanner convenientBanner;
    private ArrayList<Integer> localImages;
    private TextView mTvSumAmount;
    private String sumAmount;
    private LinearLayout mLlEncyclopedias;
    /**
     * Filled either from the database cursor or from a network response, in the same order as its
     * source; the array is then handed to the autocomplete field.
     */
    private String[] agenciesNames;


    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, container, false);
        return contentView;
    }


    @Override
    protected String getTitle() {
        // The simple class name is returned as the title.
        return getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        // The cast requires the host to be MainActivity; mAppContext is the application object
        // cast to AppContext.
        mActivity = (MainActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        //轮播图
        convenientBanner = (ConvenientBanner) contentView.findViewById(R.id.convenientBanner);
        //放款总金额
        mTvSumAmount = (TextView) contentView.findViewById(R.id.tv_sum_loan_amount);
        //百科知识
        mLlEncyclopedias = (LinearLayout) contentView.findViewById(R.id.ll_home_encyclopedias);
        //	InstitutionsName
        mExtInstitutionsName = (MyAutoCompleteTextView) contentView.findViewById(R.id.ext_institutions_short_name);
    }

    @Override
    protected void initData() {

        localImages = new ArrayList<>();
        localImages.add(R.drawable.banner_1);
        localImages.add(R.drawable.banner_2);
        // Each page is built by a new LocalImageHolderView. The two indicator drawables are the
        // unfocused and focused dots.
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages)
                //设置指示器的图片
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});


        // The total-amount request is sent each time initData runs, independent of the institution
        // data.
        getTotalAmountNet();

        // initAgencsData is the only place agencDao is set. When the server version is null, the
        // DAO stays null and applyLoadn stops at its DAO check.
        if (mAppContext.versionBean.getAgenciesVersion() != null) {

            initAgencsData();
        }


    }

    @Override
    protected void setListener() {
        TextView mTvApplyLoan = (TextView) contentView.findViewById(R.id.tv_apply_loan);
        mTvApplyLoan.setOnClickListener(this);
        mLlEncyclopedias.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_loan:
                applyLoadn();
                break;
            case R.id.ll_home_encyclopedias:
                Intent intent = new Intent(mActivity, EncyclopediasActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动轮播
        convenientBanner.startTurning(5000);
    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    private void applyLoadn() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard for the institution field is hidden before any check, so it closes even
        // when a check stops the flow.
        imm.hideSoftInputFromWindow(mExtInstitutionsName.getWindowToken(), 0);

        if (!mAppContext.isLoggedIn()) {
            Intent i = new Intent(mActivity, LoginActivity.class);
            startActivity(i);
            return;
        }
        UserInfo user = mAppContext.getUserInfo();
        // A logged-in session with no user info only shows a re-login toast and opens nothing.
        if (user == null) {
            showToast("重新登陆");
            return;

        }

        if (!user.isIdentifyVerification()) {
            showToast("先实名认证");
            Intent intent = new Intent(mActivity, IdentifyVerificationActivity.class);
            // Opens identity verification with state 0 under the AppContext key.
            intent.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 0);
            startActivity(intent);
            return;

        }
        //判断是否存在逾期账单,如果存在,跳逾期页面
        if (user.isHasOverdueBill()) {

            // An overdue bill blocks a new application and opens the repayment screen instead.
            showToast("存在逾期账单，无法重新申请！");
            Intent intent = new Intent(mActivity, RepaymentMyActivity.class);
            mActivity.startActivity(intent);
            return;

        }

        final String agencName = mExtInstitutionsName.getText().toString();

        if (TextUtils.isEmpty(agencName)) {
            showToast("请输入机构简称");
            return;
        }
        // agencDao stays null until initAgencsData has run, so this guards the lookups below.
        if (agencDao == null) {
            showToast("获取培训机构失败，请检查网络设置，并退出应用后重启");
            return;
        }
        LogUtil.i(TAG, "agencName==========" + agencName);
        // Finds an id by a loose match on the typed text, then the stored name for that id; both
        // are logged before the check. An id of 0 means no match, so typing a name absent from the
        // table ends with a toast.
        Long agencName2Id = agencDao.getIdByVagueName(agencName);
        String id2AgencName = agencDao.getNameById(agencName2Id);
        LogUtil.i(TAG, "agencid==========" + agencName2Id);
        LogUtil.i(TAG, "agencName=======222===" + id2AgencName);
        if (agencName2Id == 0) {
            showToast("请输入正确的机构简称");
            return;
        }
        Intent intent1 = new Intent(mActivity, ApplyActivity.class);
        // The resolved id and the stored name, which can differ from the typed text, are passed
        // under AppContext keys.
        intent1.putExtra(mAppContext.AGENC_ID, agencName2Id);
        intent1.putExtra(mAppContext.AGENC_NAME, id2AgencName);
        startActivity(intent1);
    }

    /**
     * The local database is used only when a local version exists and the server version is empty
     * or equal to it. For example, local "3" with server "3" reads the database. Local "3" with
     * server "4", or no local version, goes to the network.
     */
    public void initAgencsData() {
        agencDao = mAppContext.daoSession.getAgencDao();
        String localAgencVersion = mAppContext.getSpfString(mAppContext.AGENCIES_CONF);
        String agencVersion = mAppContext.versionBean.getAgenciesVersion();
        LogUtil.i(TAG, "======localAgencVersion=====" + localAgencVersion);
        LogUtil.i(TAG, "======getAgenciesVersion====" + mAppContext.versionBean.getAgenciesVersion());
        //如果本地存在agencies_version文件,并且(服务器agencies_version文件为空或本地agencies_version版本号和服务器上版本号一样).获取本地数据库,
        //else,从服务器上获取
        if (localAgencVersion != null && (TextUtils.isEmpty(agencVersion) || localAgencVersion.equals(agencVersion))) {
            // Sorted by the Name column with localized collation, so suggestions appear in the
            // device locale's order.
            String sortOrder = AgencDao.Properties.Name.columnName + " COLLATE LOCALIZED ASC";

            Cursor cursor = mAppContext.db.query(agencDao.getTablename(), agencDao.getAllColumns(), null, null, null, null, sortOrder);
            // Column index 1 of the DAO's column list is read as the name for each row.
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                agenciesNames = new String[count];

                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    agenciesNames[i] = cursor.getString(1);
                }
                mExtInstitutionsName.setData(agenciesNames);
            } else {
                getInstitutionsNet();
            }


        } else {
//           从网络上获取机构名称
            getInstitutionsNet();
        }

    }

    /**
     * Runs on a worker thread and does nothing unless the response has an agencies array. The
     * table is truncated first, so it holds only this response's entries. An entry whose name is
     * null is not inserted but takes the slot "无" in the array, so the array keeps the response's
     * length. The version is saved only after the loop. An exception mid-loop therefore leaves the
     * old version, and the next start fetches again. Exceptions are printed and swallowed.
     */
    protected void addDataTodb(final JSONObject response) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray agencies = response.optJSONArray("agencies");

                    if (agencies != null) {
                        agencDao.truncateTable(agencDao.getDatabase(), true);
                        int agenciesLength = agencies.length();
                        agenciesNames = new String[agenciesLength];

                        for (int i = 0; i < agenciesLength; i++) {
                            AgencBean agencBean = mAppContext.mGson.fromJson(agencies.get(i).toString(), AgencBean.class);
                            /**
                             * 更新数据库
                             */
                            String Name = agencBean.getName();
                            if (Name != null) {
                                agencDao.insert(agencBean);
                            } else {
                                Name = "无";
                            }
                            agenciesNames[i] = Name;
                        }
                        // Stores the server version so that a later start with the same version
                        // reads from the database.
                        mAppContext.editSpfString(mAppContext.AGENCIES_CONF, mAppContext.versionBean.getAgenciesVersion());
                        //机构更新到内存
                        mExtInstitutionsName.setData(agenciesNames);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }.start();
    }

    /**
     * The sign is computed over the map before the sign entry is added, so it covers only opt. On
     * success total_deal_amount is formatted by MoneyNumUtils and shown. Any failure is only
     * logged, and the text view keeps its layout value.
     */
    private void getTotalAmountNet() {
        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.GET_TOTAL_AMOUNT_OPT);
        String sign1 = NetAddressUtils.getSign(map);
        map.put("sign", sign1);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.1:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取放款总金额============" + response);
                // The amount is shown only when the error field equals SUCCESSCODE.
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    try {

                        sumAmount = response.optString("total_deal_amount");
                        //设置总额
                        mTvSumAmount.setText(MoneyNumUtils.getDecimalFormatType(mActivity, sumAmount, 42));
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取放款总金额=======失败===网络错误==" + error.getMessage());
            }
        });
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);


    }

    /**
     * Sends opt and an empty keyword, signed the same way as the total-amount request. A
     * successful reply goes to addDataTodb. A failure is only logged, so the field gets no
     * suggestions while agencDao stays set with its current table.
     */
    private void getInstitutionsNet() {

        Map<String, Object> map = new HashMap<>();
        map.put("opt", NetAddressUtils.GET_INSTITUTIONS_OPT);
        map.put("keyword", "");
        String sign1 = NetAddressUtils.getSign(map);
        map.put("sign", sign1);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.1:19780/edu/app/services", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "======获取机构名称============" + response);
                if (response.optInt(NetAddressUtils.ERROR) == NetAddressUtils.SUCCESSCODE) {
                    //添加数据到数据库
                    addDataTodb(response);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "======获取机构名称=======失败===网络错误==" + error.getMessage());


            }
        });
        // Caching is off, so each call asks the server again.
        request.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(request);

    }

}
