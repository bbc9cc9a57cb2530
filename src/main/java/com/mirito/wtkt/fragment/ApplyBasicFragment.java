/*
 * Runs the three-part application form (personal details, job, contacts) inside ApplyActivity. It
 * loads the selectable option lists, shows each list as a radio group of up to three buttons with
 * a popup for any further entries, checks the input and posts each part on its own. initApplyData
 * first copies any saved answers into the select* ids and then calls getData. getData reads the
 * lists from local DAO tables, or fetches them over Volley when the stored version differs from
 * the server's; the fetched lists are rewritten on a worker thread, which reports back through
 * mHandler. The show* and refresh*SelectView methods then map the stored ids back onto buttons.
 * Once all three kept flags are true after a successful save, the activity is asked to move to the
 * loan page.
 */
package com.mirito.wtkt.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.mirito.utils.LogUtil;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.ApplyActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.ApplyBasicBean;
import com.mirito.wtkt.bean.ApplyInfo;
import com.mirito.wtkt.bean.AreaBean;
import com.mirito.wtkt.bean.CityBean;
import com.mirito.wtkt.bean.ProvinceCityBean;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.db.CompanyTypesDao;
import com.mirito.wtkt.db.EducationsDao;
import com.mirito.wtkt.db.IncomeDao;
import com.mirito.wtkt.db.MaritalsDao;
import com.mirito.wtkt.db.ProvinceCityDao;
import com.mirito.wtkt.db.ProvinceDao;
import com.mirito.wtkt.db.RelationshipDao;
import com.mirito.wtkt.db.RelativesDao;
import com.mirito.wtkt.iface.PopWindowSelect;
import com.mirito.wtkt.net.NetAddressUtils;
import com.mirito.wtkt.net.VolleyUtil;
import com.mirito.wtkt.widget.SelectPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyBasicFragment extends BaseFragmentPage {

    /**
     * Used only as the log tag in the LogUtil calls below.
     */
    private String TAG = "ApplyBasicFragment";

    /**
     * Set in initActivity by casting the host activity. It is used to build popups and to call
     * jumpToLoanPage once every section is saved.
     */
    private ApplyActivity mActivity;
    /**
     * The application object. It supplies the user info, the database session and raw db, the
     * version bean, shared-preference access and the Gson instance used for parsing.
     */
    private AppContext mAppContext;

    /**
     * Inflated in onCreateView. Every findViewById in initView and every popup anchor reads from
     * it, so initView must run after onCreateView.
     */
    private View contentView;
    private String userId;
    // ---------------个人信息-------------------
    private EditText mExtQraduateInstitutions;
    private EditText mExtHomeAddressDetail;
    private EditText mExtLiveAddressDetail;
    private EditText mExtWeixinNum;
    private EditText mExtQQNum;
    private EditText mExtEmailNum;
    private RadioGroup mRgEducationLevel;
    private RadioButton mRbEducationFirst;
    private RadioButton mRbEducationSecond;
    private RadioButton mRbEducationOther;
    private RadioGroup mRgMaritals;
    private RadioButton mRbMaritalsFirst;
    private RadioButton mRbMaritalsSecond;
    private RadioButton mRbMaritalsOther;
    private TextView mTvHomeProvince;
    private TextView mTvHomeCity;
    private TextView mTvLiveProvince;
    private TextView mTvLiveCity;

    private Button mBtnBasicPersonalKept;


    // -------------------------工作信息------------------------
    private EditText mExtUnitName;
    private EditText mExtUnitPosition;
    private RadioGroup mRgCompanyType;
    private RadioButton mRbCompanyTypeFirst;
    private RadioButton mRbCompanyTypeSecond;
    private RadioButton mRbCompanyTypeOther;
    private RadioGroup mRgIncomeStream;
    private RadioButton mRbIncomeStreamFirst;
    private RadioButton mRbIncomeStreamSecond;
    private RadioButton mRbIncomeStreamOther;

    private Button mBtnBasicJobKept;

    // ---------------------亲属关系------------------
    private EditText mExtRelativesContacts;
    private EditText mExtRelativesPhoneNum;
    private RadioGroup mRgRelatives;
    private RadioButton mRbRelativesFirst;
    private RadioButton mRbRelativesSecond;
    private RadioButton mRbRelativesOther;

    private EditText mExtOtherContacts1;
    private EditText mExtOtherPhoneNum1;
    private RadioGroup mRgRelationship;
    private RadioButton mRbRelationshipFirst;
    private RadioButton mRbRelationshipSecond;
    private RadioButton mRbRelationshipOther;

    private EditText mExtOtherContacts2;
    private EditText mExtOtherPhoneNum2;
    private RadioGroup mRgRelationshipTwo;
    private RadioButton mRbRelationshipTwoFirst;
    private RadioButton mRbRelationshipTwoSecond;
    private RadioButton mRbRelationshipTwoOther;

    private Button mBtnBasicFamilyKept;

    /**
     * Per-section saved flags. True means the section is stored and its inputs are locked. They
     * are set by initApplyData and by a successful save response, and cleared when the section's
     * button is pressed to edit again.
     */
    public boolean isPersonalKept = false;
    public boolean isJobKept = false;
    public boolean isFamilyKept = false;
    /**
     * Progress counters for the option-list fetches. sumQuquest counts requests sent and
     * netQuquest counts requests finished (success or error). checkFinish closes the dialog when
     * the two match. Example: both fetches are sent, so sum is 2; the first reply makes net 1 and
     * the dialog stays; the second makes net 2 and the dialog closes.
     */
    private int netQuquest = 0;
    private int sumQuquest = 0;
    /**
     * Every select* id uses 0 to mean nothing is chosen. The keptBasic* validators reject 0, and
     * the popup dismiss handler reads 0 as a popup closed without a pick.
     */
    private Long selectMaritalsId = 0l; //婚姻状态
    private Long selectEducationId = 0l;// 学历ID
    private Long selectHomeProvinceId = 0l;//省份ID
    private Long selectLiveProvinceId = 0l;//省份ID
    private Long selectHomeCityId = 0l;//城市ID
    private Long selectLiveCityId = 0l;//城市ID
    private Long selectCompanyTypeId = 0l;// 公司ID
    private Long selectIncomeId = 0l;// 收入来源ID
    private Long selectRelativesId = 0l;// 关系ID
    private Long selectRelationshipId1 = 0l;//关系ID1
    private Long selectRelationshipId2 = 0l;//关系ID2

    /**
     * The option lists, filled either from a database cursor or from a parsed network reply. The
     * order of entries decides which radio button shows which entry: index 0 is the first button,
     * index 1 the second, and index 2 or beyond goes to the third.
     */
    private ArrayList<ApplyBasicBean> educationsArrays;
    private ArrayList<ApplyBasicBean> maritalsArrays;
    private ArrayList<ApplyBasicBean> provinceArrays;
    private ArrayList<ApplyBasicBean> cityArrays;
    private ArrayList<ApplyBasicBean> companyTypesArrays;
    private ArrayList<ApplyBasicBean> incomeArrays;
    private ArrayList<ApplyBasicBean> relativesArrays;
    private ArrayList<ApplyBasicBean> relationshipArrays;
    /**
     * Every city, each carrying its province id and province name. The list is filled alongside
     * the province list.
     */
    private ArrayList<ProvinceCityBean> provinceCityArrays;

    private EducationsDao educationsDao;
    private MaritalsDao maritalsDao;
    private CompanyTypesDao companyTypesDao;
    private IncomeDao incomeDao;
    private RelativesDao relativesDao;
    private RelationshipDao relationshipDao;
    private ProvinceDao provinceDao;
    private ProvinceCityDao provinceCityDao;

    /**
     * Found from selectHomeCityId (and, for the next field, selectLiveCityId) in
     * showProvinceCityView. One lookup fills both the province and the city labels.
     */
    private ProvinceCityBean mHomeProvinceCity;
    private ProvinceCityBean mLiveProvinceCity;

    /**
     * One popup shared by every picker. It is created on first use, and each opening replaces its
     * data and item callback; only selectOtherLevel replaces its dismiss listener.
     */
    private SelectPopupWindow mSelectPopupWindow;

    /**
     * The ids held before an overflow popup opened. The matching select* id is cleared to 0 at
     * that moment, so these values let the dismiss handler restore the earlier choice when no item
     * is picked.
     */
    private Long lastEducationId = 0l;
    private Long lastMaritalsId = 0l;
    private Long lastCompanyTypeId = 0l;
    private Long lastIncomeId = 0l;
    private Long lastRelativesId = 0l;
    private Long lastRelationshipId1 = 0l;
    private Long lastRelationshipId2 = 0l;
    /**
     * List sizes cached by the show* methods. The radio listeners read these, so until a list has
     * been shown they stay 0 and pressing a button sets no id.
     */
    private int educationsSize = 0, maritalsSize = 0, companyTypesSize = 0, incomeSize = 0, relativesSize = 0, relationshipSize = 0;

    /**
     * Gates all three save/edit buttons. refreshUserData sets it to false when the user's period
     * status is 1 or 2, and then the buttons do nothing.
     */
    private boolean isGloadEdit = false;
    /**
     * Stops a second base-list request while one is pending or after one succeeded. Several
     * initDb* methods can each call getUserBaseNet when their table is empty.
     */
    private boolean isUserBaseNet = false;


    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static ApplyBasicFragment newInstance() {
        return new ApplyBasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        contentView = inflater.inflate(R.layout.fragment_apply_basic, container, false);
        return contentView;
    }

    @Override
    protected String getTitle() {
        // Returns the class's simple name, "ApplyBasicFragment".
        return getClass().getSimpleName();
    }

    @Override
    protected void initActivity() {
        // The cast assumes the host is ApplyActivity; any other host throws ClassCastException
        // here.
        mActivity = (ApplyActivity) getActivity();
        mAppContext = (AppContext) mActivity.getApplicationContext();
    }

    @Override
    protected void initView() {
        mBtnBasicPersonalKept = (Button) contentView.findViewById(R.id.btn_basic_personal_kept);
        mRgEducationLevel = (RadioGroup) contentView.findViewById(R.id.rgroub_education_level);
        mRbEducationFirst = (RadioButton) contentView.findViewById(R.id.rb_education_level_undergraduate);
        mRbEducationSecond = (RadioButton) contentView.findViewById(R.id.rb_education_level_specialty);
        mRbEducationOther = (RadioButton) contentView.findViewById(R.id.rb_education_level_other);
        mRgEducationLevel.setVisibility(View.INVISIBLE);
        mRgMaritals = (RadioGroup) contentView.findViewById(R.id.rgroub_maritals);
        mRbMaritalsFirst = (RadioButton) contentView.findViewById(R.id.rb_maritals_first);
        mRbMaritalsSecond = (RadioButton) contentView.findViewById(R.id.rb_maritals_second);
        mRbMaritalsOther = (RadioButton) contentView.findViewById(R.id.rb_maritals_other);
        mRgMaritals.setVisibility(View.INVISIBLE);
        mTvHomeProvince = (TextView) contentView.findViewById(R.id.tv_home_address_province);
        mTvHomeCity = (TextView) contentView.findViewById(R.id.tv_home_address_city);
        mTvLiveProvince = (TextView) contentView.findViewById(R.id.tv_live_address_province);
        mTvLiveCity = (TextView) contentView.findViewById(R.id.tv_live_address_city);
        mExtQraduateInstitutions = (EditText) contentView.findViewById(R.id.ext_graduate_institutions);
        mExtHomeAddressDetail = (EditText) contentView.findViewById(R.id.ext_home_address_detail);
        mExtLiveAddressDetail = (EditText) contentView.findViewById(R.id.ext_live_address_detail);
        mExtWeixinNum = (EditText) contentView.findViewById(R.id.ext_weixin_num);
        mExtQQNum = (EditText) contentView.findViewById(R.id.ext_qq_num);
        mExtEmailNum = (EditText) contentView.findViewById(R.id.ext_email_address);


        mBtnBasicJobKept = (Button) contentView.findViewById(R.id.btn_basic_job_kept);
        mRgCompanyType = (RadioGroup) contentView.findViewById(R.id.rgroub_company_type);
        mRbCompanyTypeFirst = (RadioButton) contentView.findViewById(R.id.rb_company_type_first);
        mRbCompanyTypeSecond = (RadioButton) contentView.findViewById(R.id.rb_company_type_second);
        mRbCompanyTypeOther = (RadioButton) contentView.findViewById(R.id.rb_company_type_other);
        mRgCompanyType.setVisibility(View.INVISIBLE);
        mRgIncomeStream = (RadioGroup) contentView.findViewById(R.id.rgroub_income_stream);
        mRbIncomeStreamFirst = (RadioButton) contentView.findViewById(R.id.rb_income_stream_first);
        mRbIncomeStreamSecond = (RadioButton) contentView.findViewById(R.id.rb_income_stream_second);
        mRbIncomeStreamOther = (RadioButton) contentView.findViewById(R.id.rb_income_stream_other);
        mRgIncomeStream.setVisibility(View.INVISIBLE);

        mExtUnitName = (EditText) contentView.findViewById(R.id.ext_unit_name);
        mExtUnitPosition = (EditText) contentView.findViewById(R.id.ext_unit_position);

        mBtnBasicFamilyKept = (Button) contentView.findViewById(R.id.btn_basic_family_kept);
        mRgRelatives = (RadioGroup) contentView.findViewById(R.id.rgroub_relatives);
        mRbRelativesFirst = (RadioButton) contentView.findViewById(R.id.rb_relatives_first);
        mRbRelativesSecond = (RadioButton) contentView.findViewById(R.id.rb_relatives_second);
        mRbRelativesOther = (RadioButton) contentView.findViewById(R.id.rb_relatives_other);
        mRgRelatives.setVisibility(View.INVISIBLE);

        mRgRelationship = (RadioGroup) contentView.findViewById(R.id.rgroub_relationship);
        mRbRelationshipFirst = (RadioButton) contentView.findViewById(R.id.rb_relationship_first);
        mRbRelationshipSecond = (RadioButton) contentView.findViewById(R.id.rb_relationship_second);
        mRbRelationshipOther = (RadioButton) contentView.findViewById(R.id.rb_relationship_other);
        mRgRelationship.setVisibility(View.INVISIBLE);

        mRgRelationshipTwo = (RadioGroup) contentView.findViewById(R.id.rgroub_relationship_two);
        mRbRelationshipTwoFirst = (RadioButton) contentView.findViewById(R.id.rb_relationship_two_first);
        mRbRelationshipTwoSecond = (RadioButton) contentView.findViewById(R.id.rb_relationship_two_second);
        mRbRelationshipTwoOther = (RadioButton) contentView.findViewById(R.id.rb_relationship_two_other);
        mRgRelationshipTwo.setVisibility(View.INVISIBLE);

        mExtRelativesContacts = (EditText) contentView.findViewById(R.id.ext_relatives_contacts);
        mExtRelativesPhoneNum = (EditText) contentView.findViewById(R.id.ext_relatives_phone_num);
        mExtOtherContacts1 = (EditText) contentView.findViewById(R.id.ext_other_contacts1);
        mExtOtherPhoneNum1 = (EditText) contentView.findViewById(R.id.ext_phone_num_other1);
        mExtOtherContacts2 = (EditText) contentView.findViewById(R.id.ext_other_contacts2);
        mExtOtherPhoneNum2 = (EditText) contentView.findViewById(R.id.ext_phone_num_other2);

    }

    @Override
    protected void initData() {
        refreshUserData();
    }

    /**
     * Sets isGloadEdit from the current user's period status: 1 or 2 locks editing, and any other
     * value allows it. Example: status 3 makes isGloadEdit true. With no user the flag keeps its
     * previous value, which starts as false.
     */
    public void refreshUserData() {
        if (mAppContext.getUserInfo() != null) {
            UserInfo mUser = mAppContext.getUserInfo();
            if (mUser.getPeriodStatus() == 1 || mUser.getPeriodStatus() == 2) {
                isGloadEdit = false;

            } else {
                isGloadEdit = true;
            }
        }
    }

    /**
     * Disables the three save/edit buttons only; it does not change the text fields or radio
     * buttons.
     */
    public void refreshAllEnablefalse() {
        mBtnBasicPersonalKept.setEnabled(false);
        mBtnBasicJobKept.setEnabled(false);
        mBtnBasicFamilyKept.setEnabled(false);
    }

    @Override
    protected void setListener() {
        mTvHomeProvince.setOnClickListener(this);
        mTvHomeCity.setOnClickListener(this);
        mTvLiveProvince.setOnClickListener(this);
        mTvLiveCity.setOnClickListener(this);

        mBtnBasicPersonalKept.setOnClickListener(this);
        mBtnBasicJobKept.setOnClickListener(this);
        mBtnBasicFamilyKept.setOnClickListener(this);

        mRbEducationOther.setOnClickListener(this);
        // Maps the checked education button to an entry id. Indices 0 and 1 are used only when the
        // list is long enough. With more than 3 entries, choosing the first or second button
        // resets the third button's label to the generic "other" text, because it may still show
        // an earlier popup pick. The third button sets an id here only when there are exactly 3
        // entries. With more, onClick opens the popup instead. Example: with 5 entries, the second
        // button selects entry 1's id.
        mRgEducationLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_education_level_undergraduate:
                        if (educationsSize > 3) {
                            mRbEducationOther.setText(getString(R.string.other));
                        }
                        if (educationsSize > 0) {
                            selectEducationId = educationsArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_education_level_specialty:
                        if (educationsSize > 3) {
                            mRbEducationOther.setText(getString(R.string.other));
                        }
                        if (educationsSize > 1) {
                            selectEducationId = educationsArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_education_level_other:
                        if (educationsSize == 3) {
                            selectEducationId = educationsArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mRbMaritalsOther.setOnClickListener(this);
        // The same index mapping as the education group, applied to the marital list and
        // selectMaritalsId.
        mRgMaritals.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_maritals_first:
                        if (maritalsSize > 3) {
                            mRbMaritalsOther.setText(getString(R.string.other));
                        }
                        if (maritalsSize > 0) {
                            selectMaritalsId = maritalsArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_maritals_second:
                        if (maritalsSize > 3) {
                            mRbMaritalsOther.setText(getString(R.string.other));
                        }
                        if (maritalsSize > 1) {
                            selectMaritalsId = maritalsArrays.get(1).getId();
                        }
                        break;

                    case R.id.rb_maritals_other:
                        if (maritalsSize == 3) {
                            selectMaritalsId = maritalsArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mRbCompanyTypeOther.setOnClickListener(this);

        // The same mapping for company types. The chosen id later decides, through its name,
        // whether the income and unit fields are required.
        mRgCompanyType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_company_type_first:
                        if (companyTypesSize > 3) {
                            mRbCompanyTypeOther.setText(getString(R.string.other));
                        }
                        if (companyTypesSize > 0) {
                            selectCompanyTypeId = companyTypesArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_company_type_second:
                        if (companyTypesSize > 3) {
                            mRbCompanyTypeOther.setText(getString(R.string.other));
                        }
                        if (companyTypesSize > 1) {
                            selectCompanyTypeId = companyTypesArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_company_type_other:
                        if (companyTypesSize == 3) {
                            selectCompanyTypeId = companyTypesArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mRbIncomeStreamOther.setOnClickListener(this);

        // The same mapping for the income list and selectIncomeId.
        mRgIncomeStream.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_income_stream_first:
                        if (incomeSize > 3) {
                            mRbIncomeStreamOther.setText(getString(R.string.other));
                        }
                        if (incomeSize > 0) {
                            selectIncomeId = incomeArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_income_stream_second:
                        if (incomeSize > 3) {
                            mRbIncomeStreamOther.setText(getString(R.string.other));
                        }
                        if (incomeSize > 1) {
                            selectIncomeId = incomeArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_income_stream_other:
                        if (incomeSize == 3) {
                            selectIncomeId = incomeArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mRbRelativesOther.setOnClickListener(this);
        // The same mapping for the relatives list, which feeds the first contact's relation.
        mRgRelatives.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_relatives_first:
                        if (relativesSize > 3) {
                            mRbRelativesOther.setText(getString(R.string.other));
                        }
                        if (relativesSize > 0) {
                            selectRelativesId = relativesArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_relatives_second:
                        if (relativesSize > 3) {
                            mRbRelativesOther.setText(getString(R.string.other));
                        }
                        if (relativesSize > 1) {
                            selectRelativesId = relativesArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_relatives_other:
                        if (relativesSize == 3) {
                            selectRelativesId = relativesArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mRbRelationshipOther.setOnClickListener(this);

        // The first "other contact" group. It shares relationshipArrays and relationshipSize with
        // the second group but writes only selectRelationshipId1.
        mRgRelationship.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_relationship_first:
                        if (relationshipSize > 3) {
                            mRbRelationshipOther.setText(getString(R.string.other));
                        }
                        if (relationshipSize > 0) {
                            selectRelationshipId1 = relationshipArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_relationship_second:
                        if (relationshipSize > 3) {
                            mRbRelationshipOther.setText(getString(R.string.other));
                        }
                        if (relationshipSize > 1) {
                            selectRelationshipId1 = relationshipArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_relationship_other:
                        if (relationshipSize == 3) {
                            selectRelationshipId1 = relationshipArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mRbRelationshipTwoOther.setOnClickListener(this);

        // The second "other contact" group. It reads the same shared relationship list and writes
        // only selectRelationshipId2.
        mRgRelationshipTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_relationship_two_first:
                        if (relationshipSize > 3) {
                            mRbRelationshipTwoOther.setText(getString(R.string.other));
                        }
                        if (relationshipSize > 0) {
                            selectRelationshipId2 = relationshipArrays.get(0).getId();
                        }
                        break;
                    case R.id.rb_relationship_two_second:
                        if (relationshipSize > 3) {
                            mRbRelationshipTwoOther.setText(getString(R.string.other));
                        }
                        if (relationshipSize > 1) {
                            selectRelationshipId2 = relationshipArrays.get(1).getId();
                        }
                        break;
                    case R.id.rb_relationship_two_other:
                        if (relationshipSize == 3) {
                            selectRelationshipId2 = relationshipArrays.get(2).getId();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_basic_personal_kept:
                // When editing is allowed, a kept section is unlocked locally with no network
                // call, and an unkept section is validated and submitted. When isGloadEdit is
                // false the press is ignored.
                if (isGloadEdit) {
                    if (isPersonalKept) {
                        isPersonalKept = !isPersonalKept;
                        refreshPersonalView(false);
                    } else {
                        keptBasicPersonal();
                    }

                }
                break;

            case R.id.rb_education_level_other:
                // The popup opens only when the list has more than 3 entries; with exactly 3 the
                // third button is a normal choice. The current id is saved and then cleared, so a
                // dismiss without a pick (id still 0) restores lastEducationId.
                if (educationsSize > 3) {
                    lastEducationId = selectEducationId;
                    selectEducationId = 0l;
                    selectOtherLevel(0);
                }
                break;

            case R.id.tv_home_address_province:
                selectProvince(0);
                break;
            case R.id.tv_home_address_city:
                // The city picker requires the province label to have text, since the city list is
                // loaded for the chosen province id.
                if (TextUtils.isEmpty(mTvHomeProvince.getText().toString())) {
                    showToast("请先选择省");
                } else {
                    selectCity(0);
                }
                break;
            case R.id.tv_live_address_province:
                selectProvince(1);
                break;
            case R.id.tv_live_address_city:
                if (TextUtils.isEmpty(mTvLiveProvince.getText().toString())) {
                    showToast("请先选择省");
                } else {
                    selectCity(1);
                }
                break;
            case R.id.rb_maritals_other:
                // The same save, clear and open sequence as the education "other" button, using
                // state 1.
                if (maritalsSize > 3) {
                    lastMaritalsId = selectMaritalsId;
                    selectMaritalsId = 0l;
                    selectOtherLevel(1);
                }
                break;

            case R.id.btn_basic_job_kept:
                // Same toggle as the personal section, for the job section.
                if (isGloadEdit) {
                    if (isJobKept) {
                        isJobKept = !isJobKept;
                        refreshJobView(false);
                    } else {
                        keptBasicJob();
                    }

                }
                break;

            case R.id.rb_company_type_other:
                // Company types use state 2.
                if (companyTypesSize > 3) {
                    lastCompanyTypeId = selectCompanyTypeId;
                    selectCompanyTypeId = 0l;
                    selectOtherLevel(2);
                }
                break;

            case R.id.rb_income_stream_other:
                // Income uses state 3.
                if (incomeSize > 3) {
                    lastIncomeId = selectIncomeId;
                    selectIncomeId = 0l;
                    selectOtherLevel(3);
                }
                break;

            case R.id.rb_relatives_other:
                // Relatives use state 4.
                if (relativesSize > 3) {
                    lastRelativesId = selectRelativesId;
                    selectRelativesId = 0l;
                    selectOtherLevel(4);
                }
                break;

            case R.id.rb_relationship_other:
                // Contact 1 uses state 5 and the shared relationship list.
                if (relationshipSize > 3) {
                    lastRelationshipId1 = selectRelationshipId1;
                    selectRelationshipId1 = 0l;
                    selectOtherLevel(5);
                }
                break;

            case R.id.rb_relationship_two_other:
                // Contact 2 uses state 6 and the same list, with its own last and select ids.
                if (relationshipSize > 3) {
                    lastRelationshipId2 = selectRelationshipId2;
                    selectRelationshipId2 = 0l;
                    selectOtherLevel(6);
                }
                break;

            case R.id.btn_basic_family_kept:
                // Same toggle as the personal section, for the contacts section.
                if (isGloadEdit) {
                    if (isFamilyKept) {
                        isFamilyKept = !isFamilyKept;
                        refreshFamilyView(false);
                    } else {
                        keptBasicFamily();
                    }

                }
                break;
        }

    }

    /**
     * Prefills each section only if its marker field is present: the graduate text for personal, a
     * company type above 0 for job, the first contact name for contacts. Each prefilled section is
     * marked kept and locked without a jump. Ids are widened to long here. getData always runs
     * last, so the lists load after the ids are set and the show* methods can check the matching
     * buttons. A null applyData just loads the lists.
     */
    public void initApplyData(ApplyInfo applyData) {
        if (applyData != null) {
            if (!TextUtils.isEmpty(applyData.getGraduate())) {
                isPersonalKept = true;
                mExtQraduateInstitutions.setText(applyData.getGraduate());
                mExtHomeAddressDetail.setText(applyData.getFamilyAddr());
                mExtLiveAddressDetail.setText(applyData.getLiveAddr());
                mExtWeixinNum.setText(applyData.getWeixin());
                mExtQQNum.setText(applyData.getQQ());
                mExtEmailNum.setText(applyData.getEmail());
                selectEducationId = (long) applyData.getEducationId();
                selectMaritalsId = (long) applyData.getMaritalId();
                // Only city ids are stored; the province labels and province ids are derived from
                // them later in showProvinceCityView.
                selectHomeCityId = (long) applyData.getFamilyCity();
                selectLiveCityId = (long) applyData.getLiveCity();
                refreshPersonalView(false);
            }
            if (applyData.getCompanyType() > 0) {
                isJobKept = true;
                mExtUnitName.setText(applyData.getCompanyName());
                mExtUnitPosition.setText(applyData.getJobs());
                selectIncomeId = (long) applyData.getIncome();
                selectCompanyTypeId = (long) applyData.getCompanyType();
                refreshJobView(false);
            }
            if (!TextUtils.isEmpty(applyData.getContactName1())) {
                isFamilyKept = true;
                mExtRelativesContacts.setText(applyData.getContactName1());
                mExtRelativesPhoneNum.setText(applyData.getContactMobile1());
                mExtOtherContacts1.setText(applyData.getContactName2());
                mExtOtherPhoneNum1.setText(applyData.getContactMobile2());
                mExtOtherContacts2.setText(applyData.getContactName3());
                mExtOtherPhoneNum2.setText(applyData.getContactMobile3());
                selectRelativesId = (long) applyData.getContactRelation1();
                selectRelationshipId1 = (long) applyData.getContactRelation2();
                selectRelationshipId2 = (long) applyData.getContactRelation3();
                refreshFamilyView(false);
            }
        }
        getData();
    }

    /**
     * Allocates fresh empty lists on every call, so a repeat call does not append to old entries.
     * It then binds each DAO from the session before any table is read or written.
     */
    private void getData() {
        maritalsArrays = new ArrayList<ApplyBasicBean>();
        maritalsDao = mAppContext.daoSession.getMaritalsDao();
        educationsArrays = new ArrayList<ApplyBasicBean>();
        educationsDao = mAppContext.daoSession.getEducationsDao();
        companyTypesArrays = new ArrayList<ApplyBasicBean>();
        companyTypesDao = mAppContext.daoSession.getCompanyTypesDao();
        relativesArrays = new ArrayList<ApplyBasicBean>();
        relativesDao = mAppContext.daoSession.getRelativesDao();
        relationshipArrays = new ArrayList<ApplyBasicBean>();
        relationshipDao = mAppContext.daoSession.getRelationshipDao();
        incomeArrays = new ArrayList<ApplyBasicBean>();
        incomeDao = mAppContext.daoSession.getIncomeDao();
        provinceArrays = new ArrayList<ApplyBasicBean>();
        provinceDao = mAppContext.daoSession.getProvinceDao();
        provinceCityArrays = new ArrayList<ProvinceCityBean>();
        provinceCityDao = mAppContext.daoSession.getProvinceCityDao();
        initDbBaseData(); // 从本地数据库获取基本信息
        initProvincesCitiesData();
    }

    /**
     * Keys of the arrays in the base-list reply. They also serve as the tableName tags that
     * addBaseDataTodb compares against.
     */
    public static final String Maritals = "maritals";
    public static final String Educations = "educations";
    public static final String CompanyTypes = "company_types";
    public static final String Relatives = "relatives_contacts";
    public static final String Relationship = "other_contacts";
    public static final String Income = "incomes";
    public static final String Areas = "areas";

    /**
     * Fetches from the network when no version was ever stored (null), or when the server reports
     * a non-empty version that differs. An empty server version keeps the local tables. Example:
     * stored "3" and server "4" leads to a fetch; stored "3" and server "" reads the database. A
     * fetch returns early, and the lists are then drawn from the handler.
     */
    private void initDbBaseData() {
        String baseVion = mAppContext.getSpfString(mAppContext.USER_BASE_CONF);
        String serverVersion = mAppContext.versionBean.getUserBaseVersion();
        LogUtil.i(TAG, "======baseVion=====" + baseVion);
        LogUtil.i(TAG, "======serverVersion====" + serverVersion);
        if (baseVion == null || (!TextUtils.isEmpty(serverVersion) && !baseVion.equals(serverVersion))) {
            getUserBaseNet();
            return;
        }
        // Each reader fills its list from its table and draws its group. An empty table falls back
        // to getUserBaseNet, which sends at most one request thanks to isUserBaseNet.
        initDbMaritalsData();
        initDbEducationsData();
        initDbWorkStateData();
        initDbRelativesData();
        initDbRelationshipData();
        initDbIncomeStreamData();
    }

    /**
     * Parses and stores all six lists on a worker thread so the database writes stay off the main
     * thread. Message 2 then hands the redraw and the version save back to mHandler. A key missing
     * from the reply gives null, and that table is left untouched.
     */
    protected void showBaseData(final JSONObject response) {
        new Thread() {
            @Override
            public void run() {
                addBaseDataTodb(response.optJSONArray(Educations), Educations);
                addBaseDataTodb(response.optJSONArray(Maritals), Maritals);
                addBaseDataTodb(response.optJSONArray(CompanyTypes), CompanyTypes);
                addBaseDataTodb(response.optJSONArray(Income), Income);
                addBaseDataTodb(response.optJSONArray(Relatives), Relatives);
                addBaseDataTodb(response.optJSONArray(Relationship), Relationship);
                mHandler.sendEmptyMessage(2);
            }
        }.start();

    }

    /**
     * A null array returns at once, so the area version is not saved and a later load fetches
     * again. Otherwise a worker thread empties both area tables and inserts each province, then
     * each of its cities tagged with that province's id and name, into the tables and the lists.
     * Message 1 is sent only if parsing finishes; an exception stops the loop and skips the
     * version save.
     */
    protected void addAreaDataTodb(final JSONArray optionArray) {
        if (optionArray == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                ApplyBasicBean provinceBean = null;
                CityBean cityBean = null;
                ProvinceCityBean provinceCityBean = null;
                try {
                    provinceDao.truncateTable(provinceDao.getDatabase(), true);
                    provinceCityDao.truncateTable(provinceCityDao.getDatabase(), true);
                    int length = optionArray.length();
                    AreaBean areaBean = null;
                    ArrayList<CityBean> cities = null;
                    int size = 0;
                    Long provinceId = 0l;
                    String provinceName = "";
                    for (int i = 0; i < length; i++) {
                        areaBean = mAppContext.mGson.fromJson(optionArray.get(i).toString(), AreaBean.class);
                        provinceId = areaBean.getId();
                        provinceName = areaBean.getName();
                        provinceBean = new ApplyBasicBean(provinceId, provinceName);
                        provinceDao.insert(provinceBean);
                        provinceArrays.add(provinceBean);

                        cities = areaBean.getCities();
                        size = cities.size();
                        for (int j = 0; j < size; j++) {
                            cityBean = cities.get(j);
                            provinceCityBean = new ProvinceCityBean(cityBean.getId(), cityBean.getName(), provinceId, provinceName);
                            provinceCityDao.insert(provinceCityBean);
                            provinceCityArrays.add(provinceCityBean);
                        }
                    }
                    mHandler.sendEmptyMessage(1);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Runs on the caller's thread, which is the worker from showBaseData. tableName picks the
     * table to empty first and the list and table that receive each Gson-parsed entry. A name
     * matching none of the six leaves every table untouched, and its parsed entries are dropped.
     * An exception partway leaves the table holding only the entries inserted so far.
     */
    protected void addBaseDataTodb(JSONArray optionArray, String tableName) {
        if (optionArray == null) {
            return;
        }
        try {
            if (tableName.equals(Maritals)) {
                maritalsDao.truncateTable(maritalsDao.getDatabase(), true);
            } else if (tableName.equals(CompanyTypes)) {
                companyTypesDao.truncateTable(companyTypesDao.getDatabase(), true);
            } else if (tableName.equals(Educations)) {
                educationsDao.truncateTable(educationsDao.getDatabase(), true);
            } else if (tableName.equals(Relatives)) {
                relativesDao.truncateTable(relativesDao.getDatabase(), true);
            } else if (tableName.equals(Relationship)) {
                relationshipDao.truncateTable(relationshipDao.getDatabase(), true);
            } else if (tableName.equals(Income)) {
                incomeDao.truncateTable(incomeDao.getDatabase(), true);
            }
            int length = optionArray.length();
            ApplyBasicBean bean;
            for (int i = 0; i < length; i++) {
                bean = mAppContext.mGson.fromJson(optionArray.get(i).toString(), ApplyBasicBean.class);
                if (tableName.equals(Maritals)) {
                    maritalsDao.insert(bean);
                    maritalsArrays.add(bean);
                } else if (tableName.equals(CompanyTypes)) {
                    companyTypesDao.insert(bean);
                    companyTypesArrays.add(bean);
                } else if (tableName.equals(Educations)) {
                    educationsDao.insert(bean);
                    educationsArrays.add(bean);
                } else if (tableName.equals(Relatives)) {
                    relativesDao.insert(bean);
                    relativesArrays.add(bean);
                } else if (tableName.equals(Relationship)) {
                    relationshipDao.insert(bean);
                    relationshipArrays.add(bean);
                } else if (tableName.equals(Income)) {
                    incomeDao.insert(bean);
                    incomeArrays.add(bean);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the group, caches the size and labels the buttons. With more than 3 entries: the first
     * two entries plus the generic "other" label, with the rest reached through the popup. With
     * exactly 3: one entry per button. With 2: the third button is hidden. With 1 or 0: all three
     * buttons are hidden. The stored id is then mapped onto a button.
     */
    private void showEducations() {
        mRgEducationLevel.setVisibility(View.VISIBLE);
        educationsSize = educationsArrays.size();
        if (educationsSize > 3) {
            mRbEducationFirst.setText(educationsArrays.get(0).getName());
            mRbEducationSecond.setText(educationsArrays.get(1).getName());
            mRbEducationOther.setText(getString(R.string.other));
        } else if (educationsSize == 3) {
            mRbEducationFirst.setText(educationsArrays.get(0).getName());
            mRbEducationSecond.setText(educationsArrays.get(1).getName());
            mRbEducationOther.setText(educationsArrays.get(2).getName());
        } else if (educationsSize == 2) {
            mRbEducationFirst.setVisibility(View.VISIBLE);
            mRbEducationSecond.setVisibility(View.VISIBLE);
            mRbEducationOther.setVisibility(View.GONE);
            mRbEducationFirst.setText(educationsArrays.get(0).getName());
            mRbEducationSecond.setText(educationsArrays.get(1).getName());
        } else if (educationsSize == 1) {
            mRbEducationFirst.setVisibility(View.GONE);
            mRbEducationSecond.setVisibility(View.GONE);
            mRbEducationOther.setVisibility(View.GONE);
            mRbEducationFirst.setText(educationsArrays.get(0).getName());
        } else if (educationsSize == 0) {
            mRbEducationFirst.setVisibility(View.GONE);
            mRbEducationSecond.setVisibility(View.GONE);
            mRbEducationOther.setVisibility(View.GONE);
        }
        refreshEducationSelectView(selectEducationId);

    }

    /**
     * getPosition turns the id into a list index. Index 0 or 1 checks the first or second button.
     * Any index above 1 checks the third button, shows that entry's name and writes the id back;
     * this restores selectEducationId when called with lastEducationId after a cancelled popup.
     * Example: ids [5,6,7,8] and state 8 give index 3, so the third button shows entry 3's name.
     * An id not in the list, including 0, checks nothing.
     */
    protected void refreshEducationSelectView(long state) {
        int position = getPosition(educationsArrays, state);
        if (position == 0) {
            mRbEducationFirst.setChecked(true);
        } else if (position == 1) {
            mRbEducationSecond.setChecked(true);
        } else if (position > 1) {
            mRbEducationOther.setChecked(true);
            mRbEducationOther.setText(educationsArrays.get(position).getName());
            selectEducationId = state;
        }
    }

    /**
     * The same sizing rules as showEducations, for the marital group.
     */
    private void showMaritals() {
        mRgMaritals.setVisibility(View.VISIBLE);
        maritalsSize = maritalsArrays.size();
        if (maritalsSize > 3) {
            mRbMaritalsFirst.setText(maritalsArrays.get(0).getName());
            mRbMaritalsSecond.setText(maritalsArrays.get(1).getName());
            mRbMaritalsOther.setText(getString(R.string.other));
        } else if (maritalsSize == 3) {
            mRbMaritalsFirst.setText(maritalsArrays.get(0).getName());
            mRbMaritalsSecond.setText(maritalsArrays.get(1).getName());
            mRbMaritalsOther.setText(maritalsArrays.get(2).getName());
        } else if (maritalsSize == 2) {
            mRbMaritalsFirst.setVisibility(View.VISIBLE);
            mRbMaritalsSecond.setVisibility(View.VISIBLE);
            mRbMaritalsOther.setVisibility(View.GONE);
            mRbMaritalsFirst.setText(maritalsArrays.get(0).getName());
            mRbMaritalsSecond.setText(maritalsArrays.get(1).getName());
        } else if (maritalsSize == 1) {
            mRbMaritalsFirst.setVisibility(View.GONE);
            mRbMaritalsSecond.setVisibility(View.GONE);
            mRbMaritalsOther.setVisibility(View.GONE);
            mRbMaritalsFirst.setText(maritalsArrays.get(0).getName());
        } else if (maritalsSize == 0) {
            mRbMaritalsFirst.setVisibility(View.GONE);
            mRbMaritalsSecond.setVisibility(View.GONE);
            mRbMaritalsOther.setVisibility(View.GONE);
        }
        refreshMaritalsSelectView(selectMaritalsId);
    }

    /**
     * The same index-to-button mapping as refreshEducationSelectView, writing selectMaritalsId.
     */
    protected void refreshMaritalsSelectView(long state) {
        int position = getPosition(maritalsArrays, state);
        if (position == 0) {
            mRbMaritalsFirst.setChecked(true);
        } else if (position == 1) {
            mRbMaritalsSecond.setChecked(true);
        } else if (position > 1) {
            mRbMaritalsOther.setChecked(true);
            mRbMaritalsOther.setText(maritalsArrays.get(position).getName());
            selectMaritalsId = state;
        }
    }

    /**
     * The same sizing, except that a single entry keeps the first button visible.
     */
    private void showCompanyTypes() {

        mRgCompanyType.setVisibility(View.VISIBLE);
        companyTypesSize = companyTypesArrays.size();
        if (companyTypesSize > 3) {
            mRbCompanyTypeFirst.setText(companyTypesArrays.get(0).getName());
            mRbCompanyTypeSecond.setText(companyTypesArrays.get(1).getName());
            mRbCompanyTypeOther.setText(getString(R.string.other));
        } else if (companyTypesSize == 3) {
            mRbCompanyTypeFirst.setText(companyTypesArrays.get(0).getName());
            mRbCompanyTypeSecond.setText(companyTypesArrays.get(1).getName());
            mRbCompanyTypeOther.setText(companyTypesArrays.get(2).getName());
        } else if (companyTypesSize == 2) {
            mRbCompanyTypeFirst.setVisibility(View.VISIBLE);
            mRbCompanyTypeSecond.setVisibility(View.VISIBLE);
            mRbCompanyTypeOther.setVisibility(View.GONE);
            mRbCompanyTypeFirst.setText(companyTypesArrays.get(0).getName());
            mRbCompanyTypeSecond.setText(companyTypesArrays.get(1).getName());
        } else if (companyTypesSize == 1) {
            mRbCompanyTypeFirst.setVisibility(View.VISIBLE);
            mRbCompanyTypeSecond.setVisibility(View.GONE);
            mRbCompanyTypeOther.setVisibility(View.GONE);
            mRbCompanyTypeFirst.setText(companyTypesArrays.get(0).getName());
        } else if (companyTypesSize == 0) {
            mRbCompanyTypeFirst.setVisibility(View.GONE);
            mRbCompanyTypeSecond.setVisibility(View.GONE);
            mRbCompanyTypeOther.setVisibility(View.GONE);
        }
        refreshCompanyTypesSelectView(selectCompanyTypeId);
    }

    /**
     * Index 0 or 1 checks the first or second button; a higher index labels and checks the third
     * button and stores the id.
     */
    protected void refreshCompanyTypesSelectView(long state) {
        int position = getPosition(companyTypesArrays, state);
        if (position == 0) {
            mRbCompanyTypeFirst.setChecked(true);
        } else if (position == 1) {
            mRbCompanyTypeSecond.setChecked(true);
        } else if (position > 1) {
            mRbCompanyTypeOther.setChecked(true);
            mRbCompanyTypeOther.setText(companyTypesArrays.get(position).getName());
            selectCompanyTypeId = state;
        }
    }

    /**
     * Same sizing as showCompanyTypes, for income; one entry keeps the first button visible.
     */
    private void showIncomes() {

        mRgIncomeStream.setVisibility(View.VISIBLE);
        incomeSize = incomeArrays.size();
        if (incomeSize > 3) {
            mRbIncomeStreamFirst.setText(incomeArrays.get(0).getName());
            mRbIncomeStreamSecond.setText(incomeArrays.get(1).getName());
            mRbIncomeStreamOther.setText(getString(R.string.other));
        } else if (incomeSize == 3) {
            mRbIncomeStreamFirst.setText(incomeArrays.get(0).getName());
            mRbIncomeStreamSecond.setText(incomeArrays.get(1).getName());
            mRbIncomeStreamOther.setText(incomeArrays.get(2).getName());
        } else if (incomeSize == 2) {
            mRbIncomeStreamFirst.setVisibility(View.VISIBLE);
            mRbIncomeStreamSecond.setVisibility(View.VISIBLE);
            mRbIncomeStreamOther.setVisibility(View.GONE);
            mRbIncomeStreamFirst.setText(incomeArrays.get(0).getName());
            mRbIncomeStreamSecond.setText(incomeArrays.get(1).getName());
        } else if (incomeSize == 1) {
            mRbIncomeStreamFirst.setVisibility(View.VISIBLE);
            mRbIncomeStreamSecond.setVisibility(View.GONE);
            mRbIncomeStreamOther.setVisibility(View.GONE);
            mRbIncomeStreamFirst.setText(incomeArrays.get(0).getName());
        } else if (incomeSize == 0) {
            mRbIncomeStreamFirst.setVisibility(View.GONE);
            mRbIncomeStreamSecond.setVisibility(View.GONE);
            mRbIncomeStreamOther.setVisibility(View.GONE);
        }
        refreshIncomeSelectView(selectIncomeId);
    }

    /**
     * The same mapping for income, writing selectIncomeId when the id sits past index 1.
     */
    protected void refreshIncomeSelectView(long state) {
        int position = getPosition(incomeArrays, state);
        if (position == 0) {
            mRbIncomeStreamFirst.setChecked(true);
        } else if (position == 1) {
            mRbIncomeStreamSecond.setChecked(true);
        } else if (position > 1) {
            mRbIncomeStreamOther.setChecked(true);
            mRbIncomeStreamOther.setText(incomeArrays.get(position).getName());
            selectIncomeId = state;
        }
    }

    /**
     * Same sizing as showCompanyTypes, for the relatives group.
     */
    private void showRelatives() {
        mRgRelatives.setVisibility(View.VISIBLE);
        relativesSize = relativesArrays.size();
        if (relativesSize > 3) {
            mRbRelativesFirst.setText(relativesArrays.get(0).getName());
            mRbRelativesSecond.setText(relativesArrays.get(1).getName());
            mRbRelativesOther.setText(getString(R.string.other));
        } else if (relativesSize == 3) {
            mRbRelativesFirst.setText(relativesArrays.get(0).getName());
            mRbRelativesSecond.setText(relativesArrays.get(1).getName());
            mRbRelativesOther.setText(relativesArrays.get(2).getName());
        } else if (relativesSize == 2) {
            mRbRelativesFirst.setVisibility(View.VISIBLE);
            mRbRelativesSecond.setVisibility(View.VISIBLE);
            mRbRelativesOther.setVisibility(View.GONE);
            mRbRelativesFirst.setText(relativesArrays.get(0).getName());
            mRbRelativesSecond.setText(relativesArrays.get(1).getName());
        } else if (relativesSize == 1) {
            mRbRelativesFirst.setVisibility(View.VISIBLE);
            mRbRelativesSecond.setVisibility(View.GONE);
            mRbRelativesOther.setVisibility(View.GONE);
            mRbRelativesFirst.setText(relativesArrays.get(0).getName());
        } else if (relativesSize == 0) {
            mRbRelativesFirst.setVisibility(View.GONE);
            mRbRelativesSecond.setVisibility(View.GONE);
            mRbRelativesOther.setVisibility(View.GONE);
        }
        refreshRelativesSelectView(selectRelativesId);

    }

    /**
     * The same mapping for relatives, writing selectRelativesId for indices past 1.
     */
    protected void refreshRelativesSelectView(long state) {
        int position = getPosition(relativesArrays, state);
        if (position == 0) {
            mRbRelativesFirst.setChecked(true);
        } else if (position == 1) {
            mRbRelativesSecond.setChecked(true);
        } else if (position > 1) {
            mRbRelativesOther.setChecked(true);
            mRbRelativesOther.setText(relativesArrays.get(position).getName());
            selectRelativesId = state;
        }
    }

    /**
     * Both contact groups are labelled from the one relationship list under the same size rules.
     * Each group is then checked from its own id.
     */
    private void showRelationShip() {
        mRgRelationshipTwo.setVisibility(View.VISIBLE);
        mRgRelationship.setVisibility(View.VISIBLE);
        relationshipSize = relationshipArrays.size();
        if (relationshipSize > 3) {
            mRbRelationshipFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipSecond.setText(relationshipArrays.get(1).getName());
            mRbRelationshipOther.setText(getString(R.string.other));
            mRbRelationshipTwoFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipTwoSecond.setText(relationshipArrays.get(1).getName());
            mRbRelationshipTwoOther.setText(getString(R.string.other));
        } else if (relationshipSize == 3) {
            mRbRelationshipFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipSecond.setText(relationshipArrays.get(1).getName());
            mRbRelationshipOther.setText(relationshipArrays.get(2).getName());
            mRbRelationshipTwoFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipTwoSecond.setText(relationshipArrays.get(1).getName());
            mRbRelationshipTwoOther.setText(relationshipArrays.get(2).getName());
        } else if (relationshipSize == 2) {
            mRbRelationshipFirst.setVisibility(View.VISIBLE);
            mRbRelationshipSecond.setVisibility(View.VISIBLE);
            mRbRelationshipOther.setVisibility(View.GONE);
            mRbRelationshipFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipSecond.setText(relationshipArrays.get(1).getName());
            mRbRelationshipTwoFirst.setVisibility(View.VISIBLE);
            mRbRelationshipTwoSecond.setVisibility(View.VISIBLE);
            mRbRelationshipTwoOther.setVisibility(View.GONE);
            mRbRelationshipTwoFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipTwoSecond.setText(relationshipArrays.get(1).getName());
        } else if (relationshipSize == 1) {
            mRbRelationshipFirst.setVisibility(View.VISIBLE);
            mRbRelationshipSecond.setVisibility(View.GONE);
            mRbRelationshipOther.setVisibility(View.GONE);
            mRbRelationshipFirst.setText(relationshipArrays.get(0).getName());
            mRbRelationshipTwoFirst.setVisibility(View.VISIBLE);
            mRbRelationshipTwoSecond.setVisibility(View.GONE);
            mRbRelationshipTwoOther.setVisibility(View.GONE);
            mRbRelationshipTwoFirst.setText(relationshipArrays.get(0).getName());
        } else if (relationshipSize == 0) {
            mRbRelationshipFirst.setVisibility(View.GONE);
            mRbRelationshipSecond.setVisibility(View.GONE);
            mRbRelationshipOther.setVisibility(View.GONE);
            mRbRelationshipTwoFirst.setVisibility(View.GONE);
            mRbRelationshipTwoSecond.setVisibility(View.GONE);
            mRbRelationshipTwoOther.setVisibility(View.GONE);
        }
        refreshRelationship1SelectView(selectRelationshipId1);
        refreshRelationship2SelectView(selectRelationshipId2);
    }

    /**
     * Maps selectRelationshipId1's position onto the first contact group's buttons, as in the
     * other refresh methods.
     */
    protected void refreshRelationship1SelectView(long state) {
        int position = getPosition(relationshipArrays, state);
        if (position == 0) {
            mRbRelationshipFirst.setChecked(true);
        } else if (position == 1) {
            mRbRelationshipSecond.setChecked(true);
        } else if (position > 1) {
            mRbRelationshipOther.setChecked(true);
            mRbRelationshipOther.setText(relationshipArrays.get(position).getName());
            selectRelationshipId1 = lastRelationshipId1;
        }
    }

    /**
     * Maps a position onto the second contact group's buttons.
     */
    protected void refreshRelationship2SelectView(long state) {
        int position = getPosition(relationshipArrays, state);
        if (position == 0) {
            mRbRelationshipTwoFirst.setChecked(true);
        } else if (position == 1) {
            mRbRelationshipTwoSecond.setChecked(true);
        } else if (position > 1) {
            mRbRelationshipTwoOther.setChecked(true);
            mRbRelationshipTwoOther.setText(relationshipArrays.get(position).getName());
            selectRelationshipId2 = lastRelationshipId2;
        }
    }

    /**
     * Looks up each non-zero city id in the city table. A match fills the province and city labels
     * and sets the province id, which selectCity needs to list that province's cities. No match
     * leaves the labels unchanged.
     */
    private void showProvinceCityView() {
        if (selectHomeCityId != 0) {
            mHomeProvinceCity = provinceCityDao.getProvinceCityBean(selectHomeCityId);
            if (mHomeProvinceCity != null) {
                mTvHomeProvince.setText(mHomeProvinceCity.getProvinceName());
                mTvHomeCity.setText(mHomeProvinceCity.getName());
                selectHomeProvinceId = mHomeProvinceCity.getProvinceId();
            }


        }
        if (selectLiveCityId != 0) {
            mLiveProvinceCity = provinceCityDao.getProvinceCityBean(selectLiveCityId);
            if (mLiveProvinceCity != null) {
                mTvLiveProvince.setText(mLiveProvinceCity.getProvinceName());
                mTvLiveCity.setText(mLiveProvinceCity.getName());
                selectLiveProvinceId = mLiveProvinceCity.getProvinceId();
            }
        }
    }

    /**
     * Reads the whole table ordered by its id column with Android's LOCALIZED collation. Column 0
     * is the id and column 1 the name. Rows are read by position from 0 to count minus one. A
     * non-empty table fills the list and draws the group; an empty one falls back to the network.
     */
    private void initDbMaritalsData() {
        String orderSql = MaritalsDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(maritalsDao.getTablename(), maritalsDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean maritalsBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                maritalsBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                maritalsArrays.add(maritalsBean);
            }
            showMaritals();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Same read as the marital table, for the education table; a non-empty table draws the
     * education group.
     */
    private void initDbEducationsData() {
        String orderSql = MaritalsDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(educationsDao.getTablename(), educationsDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean educationsBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                educationsBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                educationsArrays.add(educationsBean);
            }
            showEducations();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Reads the company-type table into companyTypesArrays, or falls back to the network when it
     * is empty.
     */
    private void initDbWorkStateData() {
        String orderSql = CompanyTypesDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(companyTypesDao.getTablename(), companyTypesDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean workBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                workBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                companyTypesArrays.add(workBean);
            }
            showCompanyTypes();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Reads the relatives table, or falls back to the network when it is empty.
     */
    private void initDbRelativesData() {
        String orderSql = RelativesDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(relativesDao.getTablename(), relativesDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean relativesBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                relativesBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                relativesArrays.add(relativesBean);
            }
            showRelatives();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Reads the relationship list, which feeds both "other contact" groups.
     */
    private void initDbRelationshipData() {
        String orderSql = RelationshipDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(relationshipDao.getTablename(), relationshipDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean relationshipBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                relationshipBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                relationshipArrays.add(relationshipBean);
            }
            showRelationShip();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Reads the income table, or falls back to the network when it is empty.
     */
    private void initDbIncomeStreamData() {
        String orderSql = IncomeDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(incomeDao.getTablename(), incomeDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean incomeBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                incomeBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                incomeArrays.add(incomeBean);
            }
            showIncomes();
        } else {
            getUserBaseNet();
        }
    }

    /**
     * Uses the same version rule as initDbBaseData, with the area version stored under AREA_CONF.
     * Provinces are read with no empty-table fallback. Cities are read next: an empty city table
     * triggers the network fetch.
     */
    private void initProvincesCitiesData() {
        String baseVion = mAppContext.getSpfString(mAppContext.AREA_CONF);
        String serverVersion = mAppContext.versionBean.getAreaVersion();
        LogUtil.i(TAG, "======areaVersion=====" + baseVion);
        LogUtil.i(TAG, "======serverVersion====" + serverVersion);
        if (baseVion == null || (!TextUtils.isEmpty(serverVersion) && !baseVion.equals(serverVersion))) {
            getProvincesCitiesNet();
            return;
        }
        String orderSql = ProvinceDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursor = mAppContext.db.query(provinceDao.getTablename(), provinceDao.getAllColumns(), null, null, null, null, orderSql);
        cursor.moveToFirst();
        int size = cursor.getCount();
        ApplyBasicBean provinceBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursor.moveToPosition(i);
                provinceBean = new ApplyBasicBean(cursor.getLong(0), cursor.getString(1));
                provinceArrays.add(provinceBean);
            }
        }

        String orderSqlCity = ProvinceCityDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        Cursor cursorCity = mAppContext.db.query(provinceCityDao.getTablename(), provinceCityDao.getAllColumns(), null, null, null, null, orderSqlCity);
        cursorCity.moveToFirst();
        size = cursorCity.getCount();
        ProvinceCityBean provinceCityBean = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                cursorCity.moveToPosition(i);
                // City rows hold the id, name, province id and province name in columns 0 to 3,
                // matching the ProvinceCityBean constructor order.
                provinceCityBean = new ProvinceCityBean(cursorCity.getLong(0), cursorCity.getString(1), cursorCity.getLong(2), cursorCity.getString(3));
                provinceCityArrays.add(provinceCityBean);
            }
            // The address labels are filled only when a home city id is set; showProvinceCityView
            // then fills both the home and the live labels.
            if (selectHomeCityId != 0 && selectHomeCityId != null) {
                showProvinceCityView();
            }
        } else {
            getProvincesCitiesNet();
        }
    }

    /**
     * Opens the overflow list for one group (state codes as in onClick). The dismiss listener is
     * replaced each time. If the group's id is still 0 and an earlier id exists, the earlier
     * choice is restored on dismiss. A pick puts the entry's name on the third button and stores
     * its id.
     */
    protected void selectOtherLevel(final int state) {
        if (mSelectPopupWindow == null) {
            mSelectPopupWindow = new SelectPopupWindow(mActivity);
        }
        mSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (state) {
                    case 0:
                        if (selectEducationId == 0 && lastEducationId != 0) {
                            refreshEducationSelectView(lastEducationId);
                        }
                        break;
                    case 1:
                        if (selectMaritalsId == 0 && lastMaritalsId != 0) {
                            refreshMaritalsSelectView(lastMaritalsId);
                        }
                        break;
                    case 2:
                        if (selectCompanyTypeId == 0 && lastCompanyTypeId != 0) {
                            refreshCompanyTypesSelectView(lastCompanyTypeId);
                        }
                        break;
                    case 3:
                        if (selectIncomeId == 0 && lastIncomeId != 0) {
                            refreshIncomeSelectView(lastIncomeId);
                        }
                        break;
                    case 4:
                        if (selectRelativesId == 0 && lastRelativesId != 0) {
                            refreshRelativesSelectView(lastRelativesId);
                        }
                        break;
                    case 5:
                        if (selectRelationshipId1 == 0 && lastRelationshipId1 != 0) {
                            refreshRelationship1SelectView(lastRelationshipId1);
                        }
                        break;
                    case 6:
                        if (selectRelationshipId2 == 0 && lastRelationshipId2 != 0) {
                            refreshRelationship2SelectView(lastRelationshipId2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Picks the list for the state code; contact 1 and contact 2 share relationshipArrays. An
        // unknown code leaves arrays null.
        ArrayList<ApplyBasicBean> arrays = null;
        switch (state) {
            case 0:
                arrays = educationsArrays;
                break;
            case 1:
                arrays = maritalsArrays;
                break;
            case 2:
                arrays = companyTypesArrays;
                break;
            case 3:
                arrays = incomeArrays;
                break;
            case 4:
                arrays = relativesArrays;
                break;
            case 5:
                arrays = relationshipArrays;
                break;
            case 6:
                arrays = relationshipArrays;
                break;
            default:
                break;
        }
        mSelectPopupWindow.setData(arrays, 2, new PopWindowSelect() {
            @Override
            public void onItemSelected(int position, ApplyBasicBean bean) {
                switch (state) {
                    case 0:
                        mRbEducationOther.setText(bean.getName());
                        selectEducationId = bean.getId();
                        break;
                    case 1:
                        mRbMaritalsOther.setText(bean.getName());
                        selectMaritalsId = bean.getId();
                        break;
                    case 2:
                        mRbCompanyTypeOther.setText(bean.getName());
                        selectCompanyTypeId = bean.getId();
                        break;
                    case 3:
                        mRbIncomeStreamOther.setText(bean.getName());
                        selectIncomeId = bean.getId();
                        break;
                    case 4:
                        mRbRelativesOther.setText(bean.getName());
                        selectRelativesId = bean.getId();
                        break;
                    case 5:
                        mRbRelationshipOther.setText(bean.getName());
                        selectRelationshipId1 = bean.getId();
                        break;
                    case 6:
                        mRbRelationshipTwoOther.setText(bean.getName());
                        selectRelationshipId2 = bean.getId();
                        break;
                    default:
                        break;
                }
            }

        });

        // Shown only if not already open. The education "other" button serves only as the anchor
        // that supplies the window token; the popup is placed at the bottom centre of the window.
        if (!mSelectPopupWindow.isShowing()) {
            mSelectPopupWindow.showAtLocation((View) contentView.findViewById(R.id.rb_education_level_other), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * State 0 targets the home address and any other value the live address. Picking a province
     * clears that address's city label and id, since the earlier city may belong to another
     * province.
     */
    private void selectProvince(final int state) {
        if (mSelectPopupWindow == null) {
            mSelectPopupWindow = new SelectPopupWindow(mActivity);
        }
        mSelectPopupWindow.setData(provinceArrays, 0,
                new PopWindowSelect() {
                    @Override
                    public void onItemSelected(int position, ApplyBasicBean city) {
                        if (state == 0) {
                            mTvHomeProvince.setText(city.getName());
                            selectHomeProvinceId = city.getId();
                            mTvHomeCity.setText("");
                            selectHomeCityId = 0l;
                        } else {
                            mTvLiveProvince.setText(city.getName());
                            selectLiveProvinceId = city.getId();
                            mTvLiveCity.setText("");
                            selectLiveCityId = 0l;
                        }
                    }
                });
        if (!mSelectPopupWindow.isShowing()) {
            mSelectPopupWindow.showAtLocation((View) contentView.findViewById(R.id.rb_education_level_other), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Loads the cities of the selected province from the DAO on every opening, using the province
     * id set by selectProvince or by showProvinceCityView.
     */
    private void selectCity(final int state) {
        if (mSelectPopupWindow == null) {
            mSelectPopupWindow = new SelectPopupWindow(mActivity);
        }
        if (state == 0) {
            cityArrays = provinceCityDao.getCityArray(selectHomeProvinceId);
        } else {
            cityArrays = provinceCityDao.getCityArray(selectLiveProvinceId);
        }

        mSelectPopupWindow.setData(cityArrays, 0,
                new PopWindowSelect() {
                    @Override
                    public void onItemSelected(int position, ApplyBasicBean city) {
                        if (state == 0) {
                            mTvHomeCity.setText(city.getName());
                            selectHomeCityId = city.getId();
                        } else {
                            mTvLiveCity.setText(city.getName());
                            selectLiveCityId = city.getId();
                        }
                    }
                });
        if (!mSelectPopupWindow.isShowing()) {
            mSelectPopupWindow.showAtLocation((View) contentView.findViewById(R.id.rb_education_level_other), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The button label shows edit when the section is kept and keep otherwise, and the inputs are
     * enabled only while the section is not kept. isJump is true only after a successful save.
     * Example: personal and job already kept and contacts just saved leads to jumpToLoanPage.
     */
    protected void refreshPersonalView(boolean isJump) {
        if (isPersonalKept) {
            mBtnBasicPersonalKept.setText(getString(R.string.edit));
        } else {
            mBtnBasicPersonalKept.setText(getString(R.string.kept));
        }
        mExtQraduateInstitutions.setEnabled(!isPersonalKept);
        mExtHomeAddressDetail.setEnabled(!isPersonalKept);
        mExtLiveAddressDetail.setEnabled(!isPersonalKept);
        mExtWeixinNum.setEnabled(!isPersonalKept);
        mExtQQNum.setEnabled(!isPersonalKept);
        mExtEmailNum.setEnabled(!isPersonalKept);
        mRbEducationFirst.setEnabled(!isPersonalKept);
        mRbEducationSecond.setEnabled(!isPersonalKept);
        mRbEducationOther.setEnabled(!isPersonalKept);
        mRbMaritalsFirst.setEnabled(!isPersonalKept);
        mRbMaritalsSecond.setEnabled(!isPersonalKept);
        mRbMaritalsOther.setEnabled(!isPersonalKept);
        mTvHomeProvince.setEnabled(!isPersonalKept);
        mTvHomeCity.setEnabled(!isPersonalKept);
        mTvLiveProvince.setEnabled(!isPersonalKept);
        mTvLiveCity.setEnabled(!isPersonalKept);
        if (isJump && isPersonalKept && isJobKept && isFamilyKept) {
            mActivity.jumpToLoanPage();
        }
    }

    /**
     * Same locking and jump rule as refreshPersonalView, applied to the job inputs.
     */
    protected void refreshJobView(boolean isJump) {
        if (isJobKept) {
            mBtnBasicJobKept.setText(getString(R.string.edit));
        } else {
            mBtnBasicJobKept.setText(getString(R.string.kept));
        }
        mExtUnitName.setEnabled(!isJobKept);
        mExtUnitPosition.setEnabled(!isJobKept);
        mRbCompanyTypeFirst.setEnabled(!isJobKept);
        mRbCompanyTypeSecond.setEnabled(!isJobKept);
        mRbCompanyTypeOther.setEnabled(!isJobKept);
        mRbIncomeStreamFirst.setEnabled(!isJobKept);
        mRbIncomeStreamSecond.setEnabled(!isJobKept);
        mRbIncomeStreamOther.setEnabled(!isJobKept);
        if (isJump && isPersonalKept && isJobKept && isFamilyKept) {
            mActivity.jumpToLoanPage();
        }
    }

    /**
     * Same locking and jump rule, applied to the contact names, phone numbers and the three
     * relation groups.
     */
    protected void refreshFamilyView(boolean isJump) {
        if (isFamilyKept) {
            mBtnBasicFamilyKept.setText(getString(R.string.edit));
        } else {
            mBtnBasicFamilyKept.setText(getString(R.string.kept));
        }
        mExtRelativesContacts.setEnabled(!isFamilyKept);
        mExtRelativesPhoneNum.setEnabled(!isFamilyKept);
        mExtOtherContacts1.setEnabled(!isFamilyKept);
        mExtOtherPhoneNum1.setEnabled(!isFamilyKept);
        mExtOtherContacts2.setEnabled(!isFamilyKept);
        mExtOtherPhoneNum2.setEnabled(!isFamilyKept);

        mRbRelativesFirst.setEnabled(!isFamilyKept);
        mRbRelativesSecond.setEnabled(!isFamilyKept);
        mRbRelativesOther.setEnabled(!isFamilyKept);
        mRbRelationshipFirst.setEnabled(!isFamilyKept);
        mRbRelationshipSecond.setEnabled(!isFamilyKept);
        mRbRelationshipOther.setEnabled(!isFamilyKept);
        mRbRelationshipTwoFirst.setEnabled(!isFamilyKept);
        mRbRelationshipTwoOther.setEnabled(!isFamilyKept);
        mRbRelationshipTwoSecond.setEnabled(!isFamilyKept);
        if (isJump && isPersonalKept && isJobKept && isFamilyKept) {
            mActivity.jumpToLoanPage();
        }
    }

    /**
     * Closes the progress dialog only when every list request sent has finished. Example: sum 2
     * and net 1 keeps it open.
     */
    protected void checkFinish() {
        LogUtil.i(TAG, "======sumQuquest==========" + sumQuquest + "==netQuquest====" + netQuquest);
        if (netQuquest == sumQuquest) {
            closeProgressDialog();
            return;
        }
    }

    /**
     * Created on the thread that builds the fragment, normally the main thread, so handleMessage
     * can touch views. Message 1 follows area storage: it saves the area version and fills the
     * address labels. Message 2 follows base-list storage: it saves the base version and redraws
     * all six groups. The versions are saved only here, after the data has been stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mAppContext.editSpfString(mAppContext.AREA_CONF,
                            mAppContext.versionBean.getAreaVersion());
                    showProvinceCityView();
                    break;

                case 2:
                    mAppContext.editSpfString(mAppContext.USER_BASE_CONF,
                            mAppContext.versionBean.getUserBaseVersion());
                    showMaritals();
                    showCompanyTypes();
                    showEducations();
                    showRelatives();
                    showRelationShip();
                    showIncomes();
                    break;
            }
        }
    };

    /**
     * Linear scan returning the first index whose id equals the given one, or -1 if none does.
     * Example: ids [3,7,9] and id 9 give 2.
     */
    private int getPosition(ArrayList<ApplyBasicBean> arrays, long id) {
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            if (arrays.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks a request as pending, counts it and shows the dialog. A success code hands the reply
     * to showBaseData and leaves the guard set, so no further fetch is made while this fragment
     * lives. Any other code, or a network error, clears the guard so a later load can retry.
     */
    private void getUserBaseNet() {
        if (isUserBaseNet) return;
        isUserBaseNet = true;
        sumQuquest++;
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.GET_APPLY_BASE_OPT);
        // The signature covers every entry already in the map, so any field must be put in before
        // getSign runs; "sign" is added only afterwards.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonOject = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonOject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The counter is bumped before the error code is checked, so the dialog
                        // closes even when the server reports failure.
                        netQuquest++;
                        checkFinish();
                        LogUtil.i(TAG, "======获取所有基本列表============" + response);
                        int errorCode = response.optInt(NetAddressUtils.ERROR);
                        if (errorCode == NetAddressUtils.SUCCESSCODE) {
                            showBaseData(response);
                        } else {
                            isUserBaseNet = false;
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        netQuquest++;
                        checkFinish();
                        isUserBaseNet = false;
                        LogUtil.e(TAG, "======获取所有基本列表=====失败===网络错误==" + error.getMessage());
                    }
                });
        // Turns off Volley's response cache for this request.
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    /**
     * Has no pending guard like getUserBaseNet, so each call sends a request and raises
     * sumQuquest. A non-success reply is only logged, and the area version stays unsaved.
     */
    private void getProvincesCitiesNet() {
        showProgressDialog(getString(R.string.send_net_data), false);
        sumQuquest++;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.GET_PROVINCESCITIES_OPT);
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonOject = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonOject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        netQuquest++;
                        checkFinish();
                        int errorCode = response.optInt(NetAddressUtils.ERROR);
                        if (errorCode == NetAddressUtils.SUCCESSCODE) {
                            LogUtil.i(TAG, "======获取省市列表=======成功=====" + response);
                            JSONArray arr;
                            try {
                                // Reads the "areas" array from the reply; a missing key gives
                                // null, and addAreaDataTodb then returns without storing anything.
                                arr = response.optJSONArray("areas");
                                addAreaDataTodb(arr);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                        } else {
                            LogUtil.i(TAG, "======获取省市列表=======失败=====" + response);
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        netQuquest++;
                        checkFinish();
                        LogUtil.e(TAG, "======获取省市列表======失败===网络错误==" + error.getMessage());
                    }
                });
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    // 提交个人信息
    private void keptBasicPersonal() {
        // Needs a logged-in user. The checks run in order and stop at the first failure with a
        // toast. The email field must pass StringUtils.isEmail. Only the city ids are sent, not
        // the province ids. On success the section is marked kept and locked, and the jump check
        // runs. A server failure shows the server's msg; a network error only closes the dialog.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        userId = mAppContext.getUserInfo().getUserId();
        if (selectEducationId == 0l) {
            showToast("请选择文化程度");
            return;
        }
        if (selectMaritalsId == 0l) {
            showToast("请选择婚姻状况");
            return;
        }
        if (TextUtils.isEmpty(mExtQraduateInstitutions.getText().toString())) {
            showToast("请填写毕业院校");
            return;
        }
        if (TextUtils.isEmpty(mTvHomeProvince.getText().toString())
                || TextUtils.isEmpty(mTvHomeCity.getText().toString())
                || TextUtils.isEmpty(mExtHomeAddressDetail.getText().toString())) {
            showToast("请填写家庭地址");
            return;
        }
        if (TextUtils.isEmpty(mTvLiveProvince.getText().toString())
                || TextUtils.isEmpty(mTvLiveCity.getText().toString())
                || TextUtils.isEmpty(mExtLiveAddressDetail.getText().toString())) {
            showToast("请填写居住地址");
            return;
        }
        if (TextUtils.isEmpty(mExtWeixinNum.getText().toString())) {
            showToast("请填写微信");
            return;
        }
        if (TextUtils.isEmpty(mExtQQNum.getText().toString())) {
            showToast("请填写QQ");
            return;
        }
        if (!StringUtils.isEmail(mExtEmailNum.getText().toString())) {
            showToast("请填写正确的邮箱地址");
            return;
        }

        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_APPLY_BASIC_OPT);
        map.put("user_id", userId);
        map.put("edu_id", selectEducationId);
        map.put("graduate", mExtQraduateInstitutions.getText().toString());
        map.put("marital_id", selectMaritalsId);
        map.put("family_city", selectHomeCityId);
        map.put("family_addr", mExtHomeAddressDetail.getText().toString());
        map.put("live_city", selectLiveCityId);
        map.put("live_addr", mExtLiveAddressDetail.getText().toString());
        map.put("weixin", mExtWeixinNum.getText().toString());
        map.put("qq", mExtQQNum.getText().toString());
        map.put("email", mExtEmailNum.getText().toString());

        // The same signing rule as the list requests: the signature covers every form field put in
        // above.
        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonOject = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonOject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgressDialog();
                        LogUtil.i(TAG, "======提交基本信息========" + response);
                        int errorCode = response.optInt(NetAddressUtils.ERROR);
                        if (errorCode == NetAddressUtils.SUCCESSCODE) {
                            isPersonalKept = true;
                            refreshPersonalView(true);
                            showToast("保存成功");
                        } else {
                            showToast("保存失败:" + response.optString("msg"));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        LogUtil.e(TAG, "======提交基本信息======失败===网络错误==" + error.getMessage());
                    }
                });
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    // 工作资料
    private void keptBasicJob() {
        // Only the company type is always required. Unless its stored name, looked up through the
        // DAO, equals the literal 待业, the income, unit name and position are also required. All
        // four fields are sent either way, so skipped ones go as 0 or empty text.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        userId = mAppContext.getUserInfo().getUserId();
        if (selectCompanyTypeId == 0l) {
            showToast("请选择工作单位");
            return;
        }
        String companyTypeName = companyTypesDao.getNameById(selectCompanyTypeId);
        LogUtil.i(TAG, "======selectCompanyTypeId==========" + selectCompanyTypeId);
        LogUtil.i(TAG, "======name==========" + companyTypeName);
        if (!"待业".equals(companyTypeName)) {
            if (selectIncomeId == 0l) {
                showToast("请选择收入来源");
                return;
            }

            if (TextUtils.isEmpty(mExtUnitName.getText().toString())) {
                showToast("请填写单位名称");
                return;
            }
            if (TextUtils.isEmpty(mExtUnitPosition.getText().toString())) {
                showToast("请填写单位职务");
                return;
            }
        }
        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_APPLY_JOB_OPT);
        map.put("user_id", userId);
        map.put("company_type", selectCompanyTypeId);
        map.put("company_name", mExtUnitName.getText().toString());
        map.put("jobs", mExtUnitPosition.getText().toString());
        map.put("income_source", selectIncomeId);

        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonOject = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonOject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success marks the job section kept and runs the jump check; failure
                        // leaves it editable.
                        closeProgressDialog();
                        LogUtil.i(TAG, "======提交工作资料===========" + response);
                        int errorCode = response.optInt(NetAddressUtils.ERROR);
                        if (errorCode == NetAddressUtils.SUCCESSCODE) {
                            isJobKept = true;
                            refreshJobView(true);
                            showToast("保存成功");
                        } else {
                            showToast("保存失败:" + response.optString("msg"));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        LogUtil.e(TAG, "======提交工作资料======失败===网络错误==" + error.getMessage());
                    }
                });
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    // 提交基本家庭资料
    private void keptBasicFamily() {
        // Needs all three relation ids to be non-zero, all three names to be non-empty and all
        // three phone numbers to pass StringUtils.isPhoneNumber, checked in that order. The
        // relatives group supplies relation 1, and the two "other" groups supply relations 2 and
        // 3.
        if (mAppContext.getUserInfo() == null) {
            showToast("请重新登录");
            return;
        }
        userId = mAppContext.getUserInfo().getUserId();
        if (selectRelativesId == 0l) {
            showToast("请选择亲属联系人");
            return;
        }
        if (selectRelationshipId1 == 0l) {
            showToast("请选择其它联系人1");
            return;
        }
        if (selectRelationshipId2 == 0l) {
            showToast("请选择其它联系人2");
            return;
        }
        if (TextUtils.isEmpty(mExtRelativesContacts.getText().toString())) {
            showToast("请填写亲属联系人");
            return;
        }
        if (!StringUtils.isPhoneNumber(mExtRelativesPhoneNum.getText().toString())) {
            showToast("请填写正确的亲属联系人手机号");
            return;
        }

        if (TextUtils.isEmpty(mExtOtherContacts1.getText().toString())) {
            showToast("请填写其它联系人1");
            return;
        }
        if (!StringUtils.isPhoneNumber(mExtOtherPhoneNum1.getText().toString())) {
            showToast("请填写正确的其它联系人1手机号");
            return;
        }
        if (TextUtils.isEmpty(mExtOtherContacts2.getText().toString())) {
            showToast("请填写其它联系人2");
            return;
        }
        if (!StringUtils.isPhoneNumber(mExtOtherPhoneNum2.getText().toString())) {
            showToast("请填写正确的其它联系人2手机号");
            return;
        }


        showProgressDialog(getString(R.string.send_net_data), false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("opt", NetAddressUtils.SEND_APPLY_FAMILY_OPT);
        map.put("user_id", userId);
        map.put("contact_name1", mExtRelativesContacts.getText().toString());
        map.put("contact_relation1", selectRelativesId);
        map.put("contact_mobile1", mExtRelativesPhoneNum.getText().toString());
        map.put("contact_name2", mExtOtherContacts1.getText().toString());
        map.put("contact_relation2", selectRelationshipId1);
        map.put("contact_mobile2", mExtOtherPhoneNum1.getText().toString());
        map.put("contact_name3", mExtOtherContacts2.getText().toString());
        map.put("contact_relation3", selectRelationshipId2);
        map.put("contact_mobile3", mExtOtherPhoneNum2.getText().toString());


        String sign = NetAddressUtils.getSign(map);
        map.put("sign", sign);
        JSONObject jsonOject = new JSONObject(map);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://203.0.113.10:19780/edu/app/services", jsonOject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success marks the contacts section kept and runs the jump check, which
                        // may open the loan page.
                        closeProgressDialog();
                        LogUtil.i(TAG, "======提交联系人资料========" + response);
                        int errorCode = response.optInt(NetAddressUtils.ERROR);
                        if (errorCode == NetAddressUtils.SUCCESSCODE) {
                            isFamilyKept = true;
                            refreshFamilyView(true);
                            showToast("保存成功");
                        } else {
                            showToast("保存失败:" + response.optString("msg"));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        LogUtil.e(TAG, "======提交联系人资料======失败===网络错误==" + error.getMessage());
                    }
                });
        jsonRequest.setShouldCache(false);
        VolleyUtil.mRequestQueue.add(jsonRequest);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "+++++++onDestroy++++++++++");
        super.onDestroy();
        if (mSelectPopupWindow != null) {
            mSelectPopupWindow = null;
        }
    }

}
