/*
 * Shows and submits the loan step of an application: agency, branch, course, installment term,
 * amount and an optional attendee who is not the applicant. The agency name and id come from the
 * fragment arguments. Tapping the branch field loads branches, and choosing a course loads its
 * installment periods into up to three radio buttons, with a popup for any beyond the second. A
 * chosen period plus an amount triggers a detail request whose answer fills the per-installment
 * amount rows. The selection ids are shared fields where 0 means nothing chosen, and keptLoanNet
 * checks them before it posts the whole form and hands control back to ApplyActivity.
 */
package com.mirito.wtkt.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.mirito.wtkt.bean.BidInfo;
import com.mirito.wtkt.bean.PeriodAprBean;
import com.mirito.wtkt.bean.PeriodBean;
import com.mirito.wtkt.bean.UserInfo;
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

/**
 * Views registered with setOnClickListener(this) all land in onClick below, so the base page type
 * acts as the click listener; loading a saved bid into the view goes through initBidData instead
 * of the click path.
 */
public class ApplyLoanFragment extends BaseFragmentPage
{
	/**
	 * Host activity, cast once in initActivity; its bidId, isLoanFinish and isBasicFinish fields
	 * are read and written here, so other pages of the same activity see what this page sets.
	 */
	private ApplyActivity mActivity;
	private AppContext mAppContext;
	/**
	 * Root view inflated in onCreateView; initView finds every widget through it, so initView can
	 * only run after onCreateView has assigned it, and selectPop anchors its popup to a view
	 * inside it.
	 */
	private View contentView;
	private CheckBox mCheckBoxNoApplicantTrain;																			//非申请人培训
	private TextView mTvInstitutionName;																				//机构名称
	private TextView mTvBranchInstitutionName;																			//分支机构名称
	private TextView mTvCourseName;																						//课程名称
	private TextView mTvRepaymentMethodHint;																			//还款方式提示语
	private TextView mTvLoanKept;																						//暂时保存下一步
	private TextView mTvAttendees;																						//参教人
	private RadioGroup mRgInstallmentTerm;																				//分期期限组
	/**
	 * Hidden radio button that selectPop's item callback checks to clear the visible term choice
	 * when the branch or course changes, because a RadioGroup cannot be left with nothing checked
	 * simply by unchecking one button.
	 */
	private RadioButton mRbInstallmentTermGone;																			//分期期限为空
	private RadioButton mRbInstallmentTermFirst;																		//分期期限1
	private RadioButton mRbInstallmentTermSecond;																		//分期期限2
	private RadioButton mRbInstallmentTermMore;																			//分期期限多个
	private EditText mExtInstallmentAmount;																				//分期金额
	
	private LinearLayout mLlLowPeriodDetail;																			//前段期限详情
	private TextView mTvLowPeriodDetail;
	private TextView mTvLowPeriodDetailAmount;
	private LinearLayout mLlHighPeriodDetail;																			//后段期限详情
	private TextView mTvHighPeriodDetail;
	private TextView mTvHighPeriodDetailAmount;
	/**
	 * Saved application handed in by initBidData; besides filling the form it pre-fills the
	 * attendee dialog the first time that dialog is built.
	 */
	private ApplyInfo applyInfo;

	private String TAG = "ApplyLoanFragment";
	/**
	 * Puts the agency name and id into the arguments bundle so they survive fragment re-creation;
	 * onCreateView reads them back. The id is unboxed by putLong, so a null id throws
	 * NullPointerException here.
	 */
	public  static ApplyLoanFragment newInstance(String name,Long id)
	{
		ApplyLoanFragment mFragment = new ApplyLoanFragment();
		Bundle args = new Bundle();
		args.putString(AppContext.AGENC_NAME, name);
		args.putLong(AppContext.AGENC_ID, id);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching to the container, since the fragment system adds the returned
		// view itself.
		contentView = inflater.inflate(R.layout.fragment_apply_loan, container, false);
		Bundle bundle = getArguments();
		// Without arguments the defaults below stay in place: an empty name and agency id 0.
		if(bundle != null)
		{
			agencName = bundle.getString(AppContext.AGENC_NAME);
			agencId = bundle.getLong(AppContext.AGENC_ID);
		}
		return contentView;
	}

	private String agencName = "";
	private String userName = "";
	private String attendeesOtherName = "";
	/**
	 * All id fields use 0 for nothing chosen; keptLoanNet, afterTextChanged and the popup's
	 * dismiss handling test for 0 to decide whether a selection exists.
	 */
	private Long agencId = Long.valueOf(0);
	private Long selectBranchId = Long.valueOf(0);
	private Long selectCourseId = Long.valueOf(0);
	private Long selectPeriodId = Long.valueOf(0);
	/**
	 * Period id that was selected before the current change; onDismiss of the period popup uses it
	 * to restore the old choice when the user closes the popup without picking.
	 */
	private Long lastPeriodId = Long.valueOf(0);
	/**
	 * Set only when the attendee dialog's confirm button passes validation and never cleared
	 * afterwards, so once set a later cancel of the dialog no longer unticks the checkbox.
	 */
	private boolean isAttendeesSucess = false;
	/**
	 * These lists are filled by network responses; onClick treats an empty branch or course list
	 * as not loaded yet and fetches it instead of opening the popup.
	 */
	private ArrayList<ApplyBasicBean> branchArrays ;
	private ArrayList<ApplyBasicBean> courseArrays ;
	private ArrayList<PeriodBean> periodArrays ;

	@Override
	protected void initActivity()
	{
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// ApplyActivity.
		mActivity = (ApplyActivity) getActivity();
		mAppContext = (AppContext) mActivity.getApplicationContext();
	}

	@Override
	protected void initView()
	{
		mCheckBoxNoApplicantTrain = (CheckBox) contentView.findViewById(R.id.checkBox_no_applicant_train);
		mTvInstitutionName = (TextView) contentView.findViewById(R.id.tv_name_institutions);
		mTvBranchInstitutionName = (TextView) contentView.findViewById(R.id.tv_branch_institutions_name);
		mTvCourseName = (TextView) contentView.findViewById(R.id.tv_course_name);
		mTvRepaymentMethodHint = (TextView) contentView.findViewById(R.id.tv_repayment_method_hint);
		mTvLoanKept = (TextView) contentView.findViewById(R.id.tv_apply_loan_kept);
		mTvAttendees = (TextView) contentView.findViewById(R.id.tv_attendees);
		mExtInstallmentAmount= (EditText) contentView.findViewById(R.id.ext_installment_amount);
		mRgInstallmentTerm  = (RadioGroup) contentView.findViewById(R.id.rgroub_installment_term) ;
		mRbInstallmentTermGone  = (RadioButton) contentView.findViewById(R.id.rb_installment_term_gone) ;
		mRbInstallmentTermFirst  = (RadioButton) contentView.findViewById(R.id.rb_installment_term_first) ;
		mRbInstallmentTermSecond = (RadioButton) contentView.findViewById(R.id.rb_installment_term_second) ;
		mRbInstallmentTermMore = (RadioButton) contentView.findViewById(R.id.rb_installment_term_more) ;
		// The three visible term buttons stay hidden until showPeriodView gets a period list or
		// initBidData shows a saved bid.
		mRbInstallmentTermFirst.setVisibility(View.GONE);;
		mRbInstallmentTermSecond.setVisibility(View.GONE);
		mRbInstallmentTermMore.setVisibility(View.GONE);
		mLlLowPeriodDetail = (LinearLayout) contentView.findViewById(R.id.ll_period_detail_low) ;
		mTvLowPeriodDetail = (TextView) contentView.findViewById(R.id.tv_period_detail_low) ;
		mTvLowPeriodDetailAmount = (TextView) contentView.findViewById(R.id.tv_period_detail_low_amount) ;
		mLlHighPeriodDetail = (LinearLayout) contentView.findViewById(R.id.ll_period_detail_high) ;
		mTvHighPeriodDetail = (TextView) contentView.findViewById(R.id.tv_period_detail_high) ;
		mTvHighPeriodDetailAmount = (TextView) contentView.findViewById(R.id.tv_period_detail_high_amount) ;
	}

	@Override
	protected void initData()
	{
		// The lists are created here rather than at declaration, so onClick, the radio listener
		// and the network callbacks depend on initData having run first.
		branchArrays = new ArrayList<ApplyBasicBean>();
		courseArrays = new ArrayList<ApplyBasicBean>();
		periodArrays = new ArrayList<PeriodBean>();
		refreshUserData();
		mTvInstitutionName.setText(agencName);
	}

	/**
	 * True when a user is logged in and their period status is not 1; it decides whether fields
	 * are editable, whether initBidData shows a saved bid, and whether the attendee dialog accepts
	 * input. Without user info it keeps its previous value, which starts as false.
	 */
	private boolean isGloadEdit = false;
	/**
	 * Reads the real name from the logged-in user and locks the form when period status is 1;
	 * otherwise the form stays editable and the checkbox is reset.
	 */
	public void refreshUserData()
	{
		if(mAppContext.getUserInfo() != null)
		{
			UserInfo userInfo = mAppContext.getUserInfo();
			userName = userInfo.getRealName();
			if(userInfo.getPeriodStatus() == 1)
			{
				isGloadEdit = false;
				setEditState(isGloadEdit);
			}
			else
			{
				isGloadEdit = true;
			}
		}
		mTvAttendees.setText(userName);
		// Unticking here fires NoApplicantTrainCheckedChangeListener's unchecked branch, which,
		// because the form is editable, puts the applicant's own name back into the attendee
		// field.
		if(isGloadEdit)
		{
			mCheckBoxNoApplicantTrain.setChecked(false);
		}
	}
	/**
	 * Public entry that locks the same widgets as setEditState(false); the checkbox and attendee
	 * dialog are not covered by it.
	 */
	public void refreshAllEnablefalse()
	{
		setEditState(false);
	}
	/**
	 * Enables or disables the editable parts of the form together; the checkbox and the hidden
	 * reset button are not touched here.
	 */
	private void setEditState(boolean isable)
	{
		mTvBranchInstitutionName.setEnabled(isable);
		mTvCourseName.setEnabled(isable);
		mRbInstallmentTermFirst.setEnabled(isable);
		mRbInstallmentTermSecond.setEnabled(isable);
		mRbInstallmentTermMore.setEnabled(isable);
		mExtInstallmentAmount.setEnabled(isable);
		mTvLoanKept.setEnabled(isable);
	}
	/**
	 * Displays a saved bid in read-only form. It stops early when the info or its bid is missing,
	 * when the form is editable, or when the bid's agency id is 0; applyInfo is stored before
	 * those checks so the attendee dialog can still be pre-filled.
	 */
	public void initBidData(ApplyInfo info)
	{
		applyInfo = info;
		if(applyInfo == null)
			return;
		BidInfo bidInfo = applyInfo.getBidInfo();
		if(bidInfo == null || isGloadEdit)
			return;

		// Copies the saved ids into the selection fields so keptLoanNet and the popup comparisons
		// see the saved branch and course as already chosen.
		mActivity.bidId = String.valueOf(bidInfo.getBidId());
		agencId = Long.valueOf(bidInfo.getAgencyId());
		selectBranchId = Long.valueOf(bidInfo.getAgencyBranchId());
		selectCourseId = Long.valueOf(bidInfo.getAgencyClassId());
		if(agencId == 0 || isGloadEdit)
			return;

		// Marks the loan step as done on the activity before any widget is filled.
		mActivity.isLoanFinish = true;

		boolean selfLoanState = applyInfo.getSelfLoanState();
		LogUtil.i(TAG,"isSelfLoan========="+selfLoanState);
		// If setListener has already attached the checkbox listener, ticking the box here opens
		// the attendee dialog just as a user tap would.
		mCheckBoxNoApplicantTrain.setChecked(selfLoanState);
		if(selfLoanState)
		{
			mTvAttendees.setText(applyInfo.getSecondLoanName());
		}
		else
		{
			// When the saved loan is for the applicant, the checkbox is frozen so the attendee
			// cannot be changed.
			mCheckBoxNoApplicantTrain.setEnabled(false);
		}
		mTvInstitutionName.setText(bidInfo.getAgencyName());
		mTvBranchInstitutionName.setText(bidInfo.getAgencyBranchName());
		mTvCourseName.setText(bidInfo.getAgencyClassesName());
		mExtInstallmentAmount.setText(String.valueOf(bidInfo.getAmount()));
		// Only the first term button is shown and checked, labelled with the saved period; the
		// other buttons stay hidden.
		mRbInstallmentTermFirst.setVisibility(View.VISIBLE);
		mRbInstallmentTermFirst.setChecked(true);
		PeriodAprBean periodBean = bidInfo.getPeriodAprBean();
		selectPeriodId = Long.valueOf(periodBean.getPeriodDetailId());
		int type = bidInfo.getRepaymentTypeId();
		// MATCHING_TYPE shows one row with the equal per-installment amount; any other repayment
		// type shows a low row and a high row, e.g. low 3 and high 9 gives the button text "3+9".
		if(type == AppContext.MATCHING_TYPE)
		{
			float amount = periodBean.getLastAmount();
			mTvRepaymentMethodHint.setText(getString(R.string.matching_repayment_hint));
			mRbInstallmentTermFirst.setText(periodBean.getPeriod()+"期");
			mLlLowPeriodDetail.setVisibility(View.VISIBLE);
			mLlHighPeriodDetail.setVisibility(View.GONE);
			mTvLowPeriodDetail.setText("每期应还金额");
			mTvLowPeriodDetailAmount.setText("￥"+amount+"元");
		}
		else
		{
			mTvRepaymentMethodHint.setText(getString(R.string.before_low_after_high_hint));
			mRbInstallmentTermFirst.setText(bidInfo.getPeriodAprBean().getLowPeriod()+"+"+bidInfo.getPeriodAprBean().getHighPeriod());
			mLlLowPeriodDetail.setVisibility(View.VISIBLE);
			mLlHighPeriodDetail.setVisibility(View.VISIBLE);
			mTvLowPeriodDetail.setText("前"+periodBean.getLowPeriod()+"期每期应还金额");
			mTvLowPeriodDetailAmount.setText("￥"+periodBean.getLowFree()+"元");
			mTvHighPeriodDetail.setText("后"+periodBean.getHighPeriod()+"期每期应还金额");
			mTvHighPeriodDetailAmount.setText("￥"+periodBean.getHighFree()+"元");

		}
	}

	@Override
	protected void setListener()
	{
		mCheckBoxNoApplicantTrain.setOnCheckedChangeListener(new NoApplicantTrainCheckedChangeListener());
		mTvBranchInstitutionName.setOnClickListener(this);
		mTvCourseName.setOnClickListener(this);
		mTvLoanKept.setOnClickListener(this);
		mRbInstallmentTermFirst.setOnClickListener(this);
		mRbInstallmentTermSecond.setOnClickListener(this);
		mRbInstallmentTermMore.setOnClickListener(this);
		//分期期限选择监听
		mRgInstallmentTerm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int size = periodArrays.size();
				switch(checkedId)
				{
					case R.id.rb_installment_term_first:
						if(size > 3)
						{
							mRbInstallmentTermMore.setText(getString(R.string.more));
						}
						if(size > 0)
							refreshPeriodSelectView(0);
						break;
					case R.id.rb_installment_term_second:
						if(size > 3)
						{
							mRbInstallmentTermMore.setText(getString(R.string.more));
						}
						if(size > 1)
							refreshPeriodSelectView(1);
						break;
					case R.id.rb_installment_term_more:
						if(periodArrays.size() == 3)
							refreshPeriodSelectView(2);
						break;
				}
			}
		});

		// Debounces amount edits: each change posts message 1 carrying a snapshot of the text,
		// delayed 3000 ms, and mHandler only sends a request if the field still holds that
		// snapshot. Typing "5", "50", "500" in quick succession queues three messages; the first
		// two no longer match "500" when they arrive, so only the last one sends a request.
		mExtInstallmentAmount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String amount = mExtInstallmentAmount.getText().toString();
				if(amount == null)
					return;
				// With no period chosen there is nothing to compute, so edits made before a term
				// is selected queue no message.
				if(selectPeriodId == 0)
					return;
				Message mMessage = new Message();
				mMessage.what = 1;
				mMessage.obj = amount;
				mHandler.sendMessageDelayed(mMessage,3000);
			}
		});
	}
	/**
	 * Receives the delayed snapshots from the amount watcher; only message 1 is handled.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				String typedAmount = (String) msg.obj;
				String amount = mExtInstallmentAmount.getText().toString();
				// An empty field or one edited again since the snapshot was taken is skipped, so
				// only text that stayed unchanged for the full delay is sent.
				if(amount.length() > 0 && amount.equals(typedAmount))
				{
					getPeriodDetailNet(amount);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Ticking means someone other than the applicant attends the training; unticking returns to
	 * the applicant's own name.
	 */
	private class NoApplicantTrainCheckedChangeListener implements CompoundButton.OnCheckedChangeListener//非申请人培训
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked)
			{
				// show() does not block, so the check below sees the result of an earlier
				// confirmation, not of the dialog that has just opened; the new name is written by
				// the confirm button itself.
				showAttendeesMsgDialog();
				if(isAttendeesSucess)
				{
					mTvAttendees.setText(attendeesOtherName);
				}
			}
			else
			{
				// When the form is locked the attendee label is left alone, so a saved attendee
				// name stays visible.
				if(isGloadEdit)
					mTvAttendees.setText(userName);
			}
		}
	}
	/**
	 * Filled only by the dialog's confirm button; keptLoanNet sends all four with every save, so
	 * if the dialog was never confirmed they keep their initial values.
	 */
	protected String attendeesName = "";
	protected String attendeesIdNum = "";
	protected String attendeesPhoneNum = "";
	protected String attendeesEmail = "";
	/**
	 * [非申请人] 信息对话框*/
	public void showAttendeesMsgDialog()
	{
		if(mAttendeesMsgDialog == null)
		{
			View inflate = mActivity.getLayoutInflater().inflate(R.layout.dialog_attendees_msg, null);

			mAttendeesMsgDialog = new AlertDialog.Builder(mActivity)
					.setView(inflate).create();
			mAttendeesMsgDialog.setCancelable(true);
			mAttendeesMsgDialog.setCanceledOnTouchOutside(true);

			TextView enterView = (TextView) inflate.findViewById(R.id.tv_attendees_enter);
			final EditText mExtAttendeesName = (EditText) inflate.findViewById(R.id.ext_attendees_name);
			final EditText mExtAttendeesIdNum = (EditText) inflate.findViewById(R.id.ext_attendees_id_num);
			final EditText mExtAttendeesPhoneNum = (EditText) inflate.findViewById(R.id.ext_attendees_phone_num);
			final EditText mExtAttendeesEmail = (EditText) inflate.findViewById(R.id.ext_attendees_email);
			if(applyInfo != null)
			{
				mExtAttendeesName.setText(applyInfo.getSecondLoanName());
				mExtAttendeesIdNum.setText(applyInfo.getSecondLoanNumber());
				mExtAttendeesPhoneNum.setText(applyInfo.getSecondLoanMobile());
				mExtAttendeesEmail.setText(applyInfo.getSecondLoanEmail());
			}
			// On a locked form the fields only display the saved attendee and cannot be edited.
			if(!isGloadEdit)
			{
				mExtAttendeesName.setEnabled(false);
				mExtAttendeesIdNum.setEnabled(false);
				mExtAttendeesPhoneNum.setEnabled(false);
				mExtAttendeesEmail.setEnabled(false);
			}
			// Checks lengths only: name at least 2 characters, id number at least 15, phone at
			// least 11, plus StringUtils.isEmail for the email. The first failing check shows a
			// toast and returns, leaving the dialog open.
			enterView.setOnClickListener(new View.OnClickListener()//确定
			{
				@Override
				public void onClick(View v)
				{
					attendeesName = mExtAttendeesName.getText().toString();
					attendeesIdNum = mExtAttendeesIdNum.getText().toString();
					attendeesPhoneNum = mExtAttendeesPhoneNum.getText().toString();
					attendeesEmail = mExtAttendeesEmail.getText().toString();
					if(attendeesName.length() < 2)
					{
						showToast("请输入正确的姓名");
						return;
					}
					if(attendeesIdNum.length() < 15)
					{
						showToast("请输入正确的身份证号");
						return;
					}
					if(attendeesPhoneNum.length() < 11)
					{
						showToast("请输入正确的手机号");
						return;
					}
					if(!StringUtils.isEmail(attendeesEmail))
					{
						showToast("请输入正确的邮箱");
						return;
					}
					isAttendeesSucess = true;
					// dismiss() rather than cancel(), so the cancel listener below does not run
					// and the checkbox stays ticked.
					mAttendeesMsgDialog.dismiss();
					mTvAttendees.setText(attendeesName);
					attendeesOtherName = attendeesName;
				}
			});
		}
		// Backing out or tapping outside cancels the dialog; unless a confirmation succeeded
		// earlier, the checkbox is unticked so it cannot stay ticked without attendee data.
		mAttendeesMsgDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(!isAttendeesSucess)
					mCheckBoxNoApplicantTrain.setChecked(false);
			}
		});
		mAttendeesMsgDialog.show();
	}
	private Dialog mAttendeesMsgDialog;
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Hides the detail rows of the previous period and asks the server to compute the
			// newly selected one; without an amount only a toast is shown.
			case R.id.rb_installment_term_first:
				installmentAmount = mExtInstallmentAmount.getText().toString();
				if(!TextUtils.isEmpty(installmentAmount))
				{
					mLlLowPeriodDetail.setVisibility(View.GONE);
					mLlHighPeriodDetail.setVisibility(View.GONE);
					getPeriodDetailNet(installmentAmount);
				}
				else
					showToast("请输入分期金额");
				break;
			case R.id.rb_installment_term_second:
				installmentAmount = mExtInstallmentAmount.getText().toString();
				if(!TextUtils.isEmpty(installmentAmount))
				{
					mLlLowPeriodDetail.setVisibility(View.GONE);
					mLlHighPeriodDetail.setVisibility(View.GONE);
					getPeriodDetailNet(installmentAmount);
				}
				else
					showToast("请输入分期金额");
				break;
			case R.id.rb_installment_term_more:
				// With more than three periods the popup chooses; the current id is saved and
				// selectPeriodId zeroed so the popup's dismiss handling can tell whether anything
				// was picked.
				if(periodArrays.size() > 3)
				{
					lastPeriodId = selectPeriodId;
					selectPeriodId = Long.valueOf(0);
					selectPop(2);
				}
				else if(periodArrays.size() == 3)
				{
					installmentAmount = mExtInstallmentAmount.getText().toString();
					if(!TextUtils.isEmpty(installmentAmount))
					{
						mLlLowPeriodDetail.setVisibility(View.GONE);
						mLlHighPeriodDetail.setVisibility(View.GONE);
						getPeriodDetailNet(installmentAmount);
					}
					else
						showToast("请输入分期金额");
				}
				break;

			case R.id.tv_branch_institutions_name://选择分支机构
				// Branches are fetched on the first tap only; the response handler opens the popup
				// itself.
				if(branchArrays.size() == 0)
				{
					getBranchInstitutionNet();
				}
				else
				{
					selectPop(0);
				}
				break;
			case R.id.tv_course_name://选择课程
				// Courses are fetched when the list is empty, which includes right after a branch
				// change clears it; getCoursesNet refuses to run until a branch is chosen.
				if(courseArrays.size() == 0)
				{
					getCoursesNet();
				}
				else
				{
					selectPop(1);
				}
				break;
			case R.id.tv_apply_loan_kept://保存下一步
				keptLoanNet();
				break;
		}
	}
	/**
	 * Makes the period at the given index current: the old id moves to lastPeriodId, and
	 * currentPeriod is set for showPeriodDetail to read. The index must be within periodArrays or
	 * get throws IndexOutOfBoundsException.
	 */
	protected void refreshPeriodSelectView(int position)
	{
		lastPeriodId = selectPeriodId;
		selectPeriodId = Long.valueOf(periodArrays.get(position).getId());
		mTvRepaymentMethodHint.setVisibility(View.VISIBLE);
		currentPeriod = periodArrays.get(position);
		int type = currentPeriod.getRepaymentTypeId();
		if(type == AppContext.MATCHING_TYPE)
			mTvRepaymentMethodHint.setText(getString(R.string.matching_repayment_hint));
		else
			mTvRepaymentMethodHint.setText(getString(R.string.before_low_after_high_hint));
	}
	/**
	 * Re-checks the button matching a previous period: index 0 or 1 checks that button, which
	 * triggers the group listener to select it again; index 2 or higher checks the third button
	 * and restores the id directly, because with more than three periods the group listener does
	 * not select from that button. An id that is not in the list (-1) changes nothing.
	 */
	private void resetPeriodSelectView(Long lastId)
	{
		int id = getPosition(periodArrays,lastId);
		if(id == 0)
			mRbInstallmentTermFirst.setChecked(true);
		else if(id == 1)
			mRbInstallmentTermSecond.setChecked(true);
		else if(id > 1)
		{
			mRbInstallmentTermMore.setChecked(true);
			selectPeriodId = lastPeriodId;
		}
	}
	/**
	 * Linear search returning the first index whose id equals lastId, or -1 when none does.
	 */
	private int getPosition(ArrayList<PeriodBean> dts,Long lastId)
	{
		int size = dts.size();
		for (int i = 0; i < size; i++)
		{
			if(dts.get(i).getId() == lastId.longValue())
				return i;
		}
		return -1;
	}
	/**
	 * Clears any period selection and lays out the term buttons by list size. For example five
	 * periods show indices 0 and 1 on the first two buttons and a "more" label on the third, whose
	 * popup lists indices 2 to 4; three periods label all three directly; an empty list hides all
	 * buttons and the repayment hint.
	 */
	protected void showPeriodView()
	{
		selectPeriodId = Long.valueOf(0);
		if(periodArrays != null)
		{
			mRgInstallmentTerm.setVisibility(View.VISIBLE);
			int size = periodArrays.size();
			if(size > 3)
			{
				mRbInstallmentTermFirst.setVisibility(View.VISIBLE);
				mRbInstallmentTermSecond.setVisibility(View.VISIBLE);
				mRbInstallmentTermMore.setVisibility(View.VISIBLE);
				mRbInstallmentTermFirst.setText(getPeriodName(periodArrays.get(0)));
				mRbInstallmentTermSecond.setText(getPeriodName(periodArrays.get(1)));
				mRbInstallmentTermMore.setText(getString(R.string.more));
			}
			else if(size == 3)
			{
				mRbInstallmentTermFirst.setVisibility(View.VISIBLE);
				mRbInstallmentTermSecond.setVisibility(View.VISIBLE);
				mRbInstallmentTermMore.setVisibility(View.VISIBLE);
				mRbInstallmentTermFirst.setText(getPeriodName(periodArrays.get(0)));
				mRbInstallmentTermSecond.setText(getPeriodName(periodArrays.get(1)));
				mRbInstallmentTermMore.setText(getPeriodName(periodArrays.get(2)));
			}
			else if(size == 2)
			{
				mRbInstallmentTermFirst.setVisibility(View.VISIBLE);
				mRbInstallmentTermSecond.setVisibility(View.VISIBLE);
				mRbInstallmentTermMore.setVisibility(View.GONE);
				mRbInstallmentTermFirst.setText(getPeriodName(periodArrays.get(0)));
				mRbInstallmentTermSecond.setText(getPeriodName(periodArrays.get(1)));
			}
			else if(size == 1)
			{
				mRbInstallmentTermFirst.setVisibility(View.VISIBLE);
				mRbInstallmentTermSecond.setVisibility(View.GONE);
				mRbInstallmentTermMore.setVisibility(View.GONE);
				mRbInstallmentTermFirst.setText(getPeriodName(periodArrays.get(0)));
			}
			else if(size == 0)
			{
				mRbInstallmentTermFirst.setVisibility(View.GONE);
				mRbInstallmentTermSecond.setVisibility(View.GONE);
				mRbInstallmentTermMore.setVisibility(View.GONE);
				mTvRepaymentMethodHint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the detail rows from the server reply using the repayment type of currentPeriod, so
	 * refreshPeriodSelectView must have set currentPeriod before a detail reply arrives.
	 * Equal-installment replies read last_amount; other types read lowFree and highFree for the
	 * two stages.
	 */
	protected void showPeriodDetail(JSONObject obj)
	{
		int type = currentPeriod.getRepaymentTypeId();
		if(type == AppContext.MATCHING_TYPE)
		{
			String lastAmount = obj.optString("last_amount");
			mLlLowPeriodDetail.setVisibility(View.VISIBLE);
			mLlHighPeriodDetail.setVisibility(View.GONE);
			mTvLowPeriodDetail.setText("每期应还金额");
			mTvLowPeriodDetailAmount.setText("￥"+lastAmount+"元");
		}
		else
		{
			String lowFreeAmount = obj.optString("lowFree");
			String highFreeAmount = obj.optString("highFree");
			mLlLowPeriodDetail.setVisibility(View.VISIBLE);
			mLlHighPeriodDetail.setVisibility(View.VISIBLE);
			mTvLowPeriodDetail.setText("前"+currentPeriod.getLowPeriod()+"期  每期应还金额");
			mTvLowPeriodDetailAmount.setText("￥"+lowFreeAmount+"元");
			mTvHighPeriodDetail.setText("后"+currentPeriod.getHighPeriod()+"期  每期应还金额");
			mTvHighPeriodDetailAmount.setText("￥"+highFreeAmount+"元");
		}
	}
	/**
	 * Builds a term label: the matching type gives the period count followed by the character 期,
	 * e.g. 12 becomes "12期"; other types join the low and high stage counts, e.g. 3 and 9 become
	 * "3+9".
	 */
	private String getPeriodName(PeriodBean periodBean)
	{
		String period = null;
		int type = periodBean.getRepaymentTypeId();
		if(type == AppContext.MATCHING_TYPE)
			period = periodBean.getPeriod()+"期";
		else
			period = periodBean.getLowPeriod()+"+"+periodBean.getHighPeriod();
		return period;
	}

	/**
	 * Rebuilt on every period popup so it always mirrors periodArrays from index 2 onward.
	 */
	private ArrayList<ApplyBasicBean> periodPopArrays;
	private SelectPopupWindow mSelectPopupWindow;
	/**
	 * Opens the shared selection popup for branches (state 0), courses (state 1) or the periods
	 * beyond the first two (state 2). The popup object is created once, but its data, item
	 * callback and dismiss listener are replaced on every call, so each listener always sees the
	 * state it was opened with.
	 */
	protected void selectPop(final int state)
	{
		if(mSelectPopupWindow == null)
		{
			mSelectPopupWindow = new SelectPopupWindow(mActivity);
		}
		ArrayList<ApplyBasicBean> arrays = null;
		switch(state)
		{
			case 0:
				arrays  = branchArrays;
				// An empty branch list marks the agency as having no branches, which lets
				// keptLoanNet skip the branch check; the popup still opens with an empty list.
				if(branchArrays.size() == 0)
				{
					isHaveBranch= false;
					showToast("无分支机构，无需填写");
					break;
				}
				isHaveBranch= true;
				break;
			case 1:
				arrays  = courseArrays;
				if(courseArrays.size() == 0)
				{
					showToast("无课程");
				}
				break;
			case 2:
				int size = periodArrays.size();
				periodPopArrays = new ArrayList<ApplyBasicBean>();
				// Starts at 2 because the first two periods have their own buttons; popup position
				// p therefore maps back to periodArrays index p + 2 in onItemSelected.
				for (int i = 2; i < size; i++)
				{
					PeriodBean period = periodArrays.get(i);
					ApplyBasicBean bean = new ApplyBasicBean(Long.valueOf(period.getId()),getPeriodName(period));
					periodPopArrays.add(bean);
				}
				arrays = periodPopArrays;
				break;
		}
		mSelectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Only the period popup reacts to closing. If nothing was picked (selectPeriodId
				// is still the 0 set in onClick) and an earlier choice exists, that choice is
				// restored; then the detail is requested for whatever is now selected, provided an
				// amount is entered.
				if(state == 2)
				{
					if(selectPeriodId == 0 && lastPeriodId != 0)
					{
						resetPeriodSelectView(lastPeriodId);
					}
					installmentAmount = mExtInstallmentAmount.getText().toString();
					if(!TextUtils.isEmpty(installmentAmount))
					{
						mLlLowPeriodDetail.setVisibility(View.GONE);
						mLlHighPeriodDetail.setVisibility(View.GONE);
						getPeriodDetailNet(installmentAmount);
					}
					else
						showToast("请输入分期金额");
				}
			}
		});
		mSelectPopupWindow.setData(arrays, 0, new PopWindowSelect()
		{
			@Override
			public void onItemSelected(int position, ApplyBasicBean bean)
			{
				switch(state)
				{
					case 0:
						// Picking a different branch invalidates everything below it: course, term
						// choice and detail rows are cleared, the term group is hidden, and
						// courseArrays is emptied so the next course tap fetches courses for the
						// new branch.
						if(selectBranchId != bean.getId())
						{
							mTvBranchInstitutionName.setText(bean.getName());
							selectBranchId = Long.valueOf(bean.getId());
							selectCourseId = Long.valueOf(0);
							mTvCourseName.setText("");
							mLlLowPeriodDetail.setVisibility(View.GONE);
							mLlHighPeriodDetail.setVisibility(View.GONE);
							mRbInstallmentTermGone.setChecked(true);
							selectPeriodId = Long.valueOf(0);
							mTvRepaymentMethodHint.setVisibility(View.INVISIBLE);
							mRgInstallmentTerm.setVisibility(View.INVISIBLE);
							courseArrays.clear();
						}
						break;
					case 1:
						// Picking a different course resets the term choice and loads that
						// course's periods; choosing the same course again does nothing.
						if(selectCourseId != bean.getId())
						{
							mTvCourseName.setText(bean.getName());
							selectCourseId = Long.valueOf(bean.getId());
							mLlLowPeriodDetail.setVisibility(View.GONE);
							mLlHighPeriodDetail.setVisibility(View.GONE);
							mRbInstallmentTermGone.setChecked(true);
							selectPeriodId = Long.valueOf(0);
							mTvRepaymentMethodHint.setVisibility(View.INVISIBLE);
							getInstalmentsPeriodsList();
						}
						break;
					case 2:
						// The third button takes the picked period's label, and position + 2
						// converts the popup position back to its periodArrays index.
						mRbInstallmentTermMore.setText(bean.getName());
						refreshPeriodSelectView(position+2);
						break;
				}

			}
		});
		// The popup is anchored to the course field's window and placed at the bottom centre of
		// the screen.
		mSelectPopupWindow.showAtLocation((View) contentView.findViewById(R.id.tv_course_name), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Fetches the installment periods for the chosen course and redraws the term buttons. The list
	 * is cleared before refilling so periods of an earlier course do not remain; if the reply has
	 * no period_details array the old list is kept and showPeriodView still runs.
	 */
	protected void getInstalmentsPeriodsList()
	{
		showProgressDialog(getString(R.string.send_net_data), false);

		Map map = new HashMap<String, Object>();
		map.put("opt", NetAddressUtils.GET_STAGE_PERIOD);
		map.put("class_id", selectCourseId);
		// getSign is called after all other fields are in the map, so any field added after this
		// line is not part of what it received.
		map.put("sign", NetAddressUtils.getSign(map));
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				closeProgressDialog();
				LogUtil.i(TAG,"====== 获取分期期限列表==========="+jsonObject);
				int error = jsonObject.optInt(NetAddressUtils.ERROR);

				if(error == NetAddressUtils.SUCCESSCODE)
				{
					try
					{
						JSONArray array = jsonObject.optJSONArray("period_details");
						if(array != null)
						{
							int size = array.length();
							periodArrays.clear();
							for (int i = 0; i < size; i++) {
								PeriodBean bean = mAppContext.mGson.fromJson(array.get(i).toString(), PeriodBean.class);
								periodArrays.add(bean);
							}
						}
						showPeriodView();
					}
					catch(JsonSyntaxException e)
					{
						e.printStackTrace();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					showToast("错误提示："+jsonObject.optString("msg"));
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				closeProgressDialog();
				LogUtil.e(TAG,"======获取分期期限列表========失败===网络错误=="+volleyError.getMessage());
			}
		});

		// Each call goes to the server instead of being answered from Volley's response cache.
		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}

	/**
	 * Fetches courses for the chosen agency branch and opens the course popup. It is reached from
	 * onClick only while courseArrays is empty, so appending without clearing does not duplicate
	 * entries.
	 */
	private void getCoursesNet()
	{
		// A branch id of 0 means none chosen, so the user is asked to pick a branch first and no
		// request is sent.
		if(selectBranchId <= 0)
		{
			showToast("请选择分支机构");
			return;
		}
		LogUtil.i(TAG,"====== selectBranchId============"+selectBranchId);
		showProgressDialog(getString(R.string.send_net_data), false);

		Map map = new HashMap<String, Object>();
		map.put("opt", NetAddressUtils.GET_COURSE_OPT);
		map.put("agency_id", agencId);
		map.put("agency_school_id", selectBranchId);
		map.put("sign", NetAddressUtils.getSign(map));
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				closeProgressDialog();
				LogUtil.i(TAG,"====== 获取课程列表============"+jsonObject);
				int error = jsonObject.optInt(NetAddressUtils.ERROR);
				if(error == NetAddressUtils.SUCCESSCODE)
				{
					try
					{
						JSONArray array = jsonObject.optJSONArray("agency_classes");
						if(array != null)
						{
							int size = array.length();
							for (int i = 0; i < size; i++)
							{
								ApplyBasicBean bean = mAppContext.mGson.fromJson(array.get(i).toString(),ApplyBasicBean.class);
								courseArrays.add(bean);
							}
							selectPop(1);
						}
					}
					catch(JsonSyntaxException e)
					{
						e.printStackTrace();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					showToast("错误提示："+jsonObject.optString("msg"));
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				closeProgressDialog();
				LogUtil.e(TAG,"====== 获取课程列表========失败===网络错误=="+volleyError.getMessage());
			}
		});

		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
	/**
	 * Fetches the agency's branches and opens the branch popup; like getCoursesNet it appends, and
	 * is reached only while branchArrays is empty.
	 */
	private void getBranchInstitutionNet()
	{
		showProgressDialog(getString(R.string.send_net_data), false);

		Map map = new HashMap<String, Object>();
		map.put("opt", NetAddressUtils.GET_AGENCY_OPT);
		map.put("agency_id", agencId);
		map.put("sign", NetAddressUtils.getSign(map));
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				closeProgressDialog();
				LogUtil.i(TAG,"======分支机构========="+jsonObject);
				int error = jsonObject.optInt(NetAddressUtils.ERROR);

				if(error == NetAddressUtils.SUCCESSCODE)
				{
					try
					{
						JSONArray array = jsonObject.optJSONArray("agency_schools");
						if(array != null)
						{
							int size = array.length();
							for (int i = 0; i < size; i++) {
								ApplyBasicBean bean = mAppContext.mGson.fromJson(array.get(i).toString(), ApplyBasicBean.class);
								branchArrays.add(bean);
							}
							selectPop(0);
						}
					}
					catch(JsonSyntaxException e)
					{
						e.printStackTrace();
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					showToast("错误提示："+jsonObject.optString("msg"));
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				closeProgressDialog();
				LogUtil.e(TAG,"======获取分支机构========失败===网络错误=="+volleyError.getMessage());
			}
		});

		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
	private String installmentAmount;
	/**
	 * Asks the server to compute per-installment amounts for the selected period and the typed
	 * amount, sent as entered text; a success reply goes to showPeriodDetail and any other result
	 * only shows the server message.
	 */
	private void getPeriodDetailNet(String amount)//计算分期详情
	{
		Map map = new HashMap<String, Object>();
		map.put("opt", NetAddressUtils.ATTENDEES_DETAIL_OPT);
		map.put("agency_id", agencId);
		map.put("period_id", selectPeriodId);
		map.put("amount", amount);
		map.put("sign", NetAddressUtils.getSign(map));
		LogUtil.i(TAG,"=====selectPeriodId========="+selectPeriodId);
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				closeProgressDialog();
				LogUtil.i(TAG,"=====计算分期信息详情=========="+jsonObject);
				int error = jsonObject.optInt(NetAddressUtils.ERROR);
				if(error == NetAddressUtils.SUCCESSCODE)
				{
					showPeriodDetail(jsonObject);
				}
				else
				{
					showToast("错误提示："+jsonObject.optString("msg"));
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				closeProgressDialog();
				LogUtil.e(TAG,"=====计算分期信息详情=======失败===网络错误=="+volleyError.getMessage());
			}
		});

		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
	/**
	 * Period whose repayment type drives showPeriodDetail; set only by refreshPeriodSelectView.
	 */
	protected PeriodBean currentPeriod;

	//保存借款信息
	protected void keptLoanNet()
	{
		if(mAppContext.getUserInfo() == null)
		{
			showToast("请重新登陆");
			return;
		}
		String userId = mAppContext.getUserInfo().getUserId();

		String amount = mExtInstallmentAmount.getText().toString();
		if(TextUtils.isEmpty(amount))
		{
			showToast("请输入分期金额");
			return;
		}
		// The branch is required unless a branch popup has shown that the agency has none.
		if(isHaveBranch && selectBranchId == 0)
		{
			showToast("请选择分支机构");
			return;
		}
		if(selectCourseId == 0)
		{
			showToast("请选择课程");
			return;
		}
		if(selectPeriodId == 0)
		{
			showToast("请选择分期期限");
			return;
		}
		// Repeats the dialog's rules because the box can be ticked without a confirmed dialog, for
		// example by initBidData, which leaves the attendee fields unset.
		if(mCheckBoxNoApplicantTrain.isChecked())
		{
			if(attendeesName.length() < 2)
			{
				showToast("请输入正确的非申请人姓名");
				return;
			}
			if(attendeesIdNum.length() < 15)
			{
				showToast("请输入正确的非申请人身份证号");
				return;
			}
			if(attendeesPhoneNum.length() < 11)
			{
				showToast("请输入正确的非申请人手机号");
				return;
			}
			if(!StringUtils.isEmail(attendeesEmail))
			{
				showToast("请输入正确的非申请人邮箱");
				return;
			}
		}
		// Checked after the local field checks so the user fixes this page first and is only then
		// sent to the basic-information page.
		if(!mActivity.isBasicFinish)
		{
			showToast("保存分期信息失败，请先完善基本资料信息");
			mActivity.jumpToBasicPage();
			return;
		}
		showProgressDialog(getString(R.string.send_net_data), false);

		Map map = new HashMap<String, Object>();
		map.put("opt", NetAddressUtils.SEND_APPLY_LOAN_OPT);
		map.put("user_id", userId);
		map.put("agency_id", agencId);
		map.put("agency_school_id", selectBranchId);
		map.put("agency_class_id", selectCourseId);

		map.put("period_detail_id", selectPeriodId);//分期期限id
		map.put("apply_amount", amount);//申请金额

		// Sends the checkbox state; the attendee fields below are sent whether or not it is
		// ticked.
		map.put("isSelfLoan", mCheckBoxNoApplicantTrain.isChecked());//是否自己借款

		map.put("secondLoanName", attendeesName);//非申请人-参教人
		map.put("secondLoanIdNumber", attendeesIdNum);//参教人-身份证号
		map.put("secondLoanMobile", attendeesPhoneNum);//参教人手机号
		map.put("secondLoanEmail", attendeesEmail);//参教人邮箱

		map.put("sign", NetAddressUtils.getSign(map));
		JSONObject jsonObject = new JSONObject(map);
		JsonObjectRequest request;
		request = new JsonObjectRequest(Request.Method.POST,"https://203.0.113.10:19780/edu/app/services",jsonObject,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				LogUtil.i(TAG,"======保存借款信息==========="+jsonObject);
				closeProgressDialog();
				int error = jsonObject.optInt(NetAddressUtils.ERROR);
				if(error == NetAddressUtils.SUCCESSCODE)
				{
					showToast("保存成功");
					// The server's bid id replaces the one on the activity so later pages work on
					// the saved bid.
					mActivity.bidId = jsonObject.optString("bid_id");
					mActivity.isLoanFinish = true;
					mActivity.jumpToUploadPage();
					mActivity.setAllEnablefalse();
					mAppContext.reloadUserInfo();
				}
				else
				{
					showToast("错误提示："+jsonObject.optString("msg"));
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
				closeProgressDialog();
				LogUtil.e(TAG,"======保存借款信息=======失败===网络错误=="+volleyError.getMessage());
			}
		});

		request.setShouldCache(false);
		VolleyUtil.mRequestQueue.add(request);
	}
	/**
	 * Stays true unless selectPop has shown an empty branch list for this agency.
	 */
	private boolean isHaveBranch = true;
	@Override
	protected String getTitle()
	{
		// The class's simple name serves as the page title.
		return getClass().getSimpleName();
	}

	@Override
	public void onDestroy()
	{
		LogUtil.i(TAG,"+++++++onDestroy++++++++++");
		super.onDestroy();
	}
	/**
	 * The back key first closes an open attendee dialog; cancel() also runs the dialog's cancel
	 * listener, and the box is unticked here either way. With no dialog showing, the whole
	 * activity finishes.
	 */
	public void onBack()
	{
		LogUtil.i(TAG,"++++++KEYCODE_BACK++++++++++");
		if(mAttendeesMsgDialog != null && mAttendeesMsgDialog.isShowing())
		{
			mAttendeesMsgDialog.cancel();
			mCheckBoxNoApplicantTrain.setChecked(false);
		}
		else
			mActivity.finish();
	}
}
