/*
 * Holds a user's login identity, profile, account balances, verification flags and order counts as
 * one serializable object, next to public bid status code constants. Every field has its own
 * getter and setter that store the value as given with no checks, so a fresh instance holds false,
 * zero or null until set. The only computed results come from the six audit item flags:
 * isInfoUpload needs the first four all set, while isHasUpload needs any one of the six. Amounts
 * and most counts are kept as strings, and the rest as int or double.
 */
package com.mirito.wtkt.bean;

import java.io.Serializable;

/**
 * 用户信息bean类
 *
 */
public class UserInfo implements Serializable{

	/**
	 * Groups three status codes into one set, whereas the repayment constants below are single
	 * codes.
	 */
	public static final int[] BID_FRONT_AUDIT = {0, 20, 3};
	/**
	 * 还款中
	 */
	public static final int BID_FRONT_REPAYMENT = 21;

	/**
	 * 还款完成
	 */
	public static final int BID_FRONT_REPAYMENT_FINISH = 5;

	/**
	 * 提前还款完成
	 */
	public static final int BID_FRONT_ADVANCE_REPAYMENT = 6;

	/**
	 * The array and the comma-joined string hold the same two codes, so a change to one must be
	 * made to the other as well.
	 */
	public static final int[] BID_FRONT_NOT_THROUGH = {-1, -2};
	public static final String BID_FRONT_NOT_THROUGH_STR = "-1,-2";
    /**
     * Fixed so that serialized forms stay compatible; changing it makes older serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3722698035407733426L;

	private String user_alias;
	private String open_id;
	private String union_id;
	private int login_type;

	private String error;
	/**
	 * Reached through isIsIdentifyVerificationXiaoshi and setIsIdentifyVerificationXiaoshi.
	 */
	private boolean is_identify_verification_xiaoshi;

	private String msg;
	private String user_id;
	private String user_name;
	private String real_name;
	private String head_img;
	private String id_no;
	private String mobile;
	private String email;
	private boolean has_pay_password;
	private boolean is_bind_bank_account;
	private boolean has_overdue_bill;
	private boolean is_email_verified;
	private int period_status;
	private boolean is_bind_bank_yb;
	private boolean is_add_base_info;
	/**
	 * Reached through isUseDormeNix and setUseDormeNix, not through accessors named after the
	 * field.
	 */
	private boolean is_use_mini_vision;
	private boolean is_face_check;

	/**
	 * Reached through isBindBankAutomatic and setBindBankAutomatic.
	 */
	private boolean is_withhold_account;
	/**
	 * bool	是否完成实名认证
	 */
	private boolean is_identify_verification;
	/**
	 * The six audit flags use accessors named isAuditItemIdN and setAuditItemIdN, and they are
	 * read together by isInfoUpload and isHasUpload.
	 */
	private boolean audit_item1;
	private boolean audit_item2;
	private boolean audit_item3;
	private boolean audit_item4;
	private boolean audit_item5;
	private boolean audit_item6;
	/**
	 * 用户账户总金额
	 */
	private String account_amount;
	/**
	 * 用户可用金额
	 */
	private String available_balance;
	/**
	 * 用户可用冻结金额
	 */
	private String available_freeze;
	/**
	 * bool	是否已充值
	 */
	private boolean has_recharged;
	/**
	 * string	我的分期金额
	 */
	private String installment_amount;
	/**
	 * Unlike the string counts below, this count is an int and starts at 0.
	 */
	private int payment_count;

	/**
	 * Kept as a double, unlike the string amounts above.
	 */
	private double current_month_repayment;

	/**
	 * 申请中数量
	 */
	private String apply_count;
	/**
	 * 待还款数量
	 */
	private String loan_count;
	/**
	 * 已完成数量
	 */
	private String obligation_count;
	/**
	 * 我的评价数量
	 */
	private String appraise_count;

	private String login_name;
	/**
	 * Not transient, so it is written out with the rest of the object when serialized.
	 */
	private String login_pwd;
	private String news_count;

	public String getUser_alias() {
		return user_alias;
	}

	public void setUser_alias(String user_alias) {
		this.user_alias = user_alias;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getUnion_id() {
		return union_id;
	}

	public void setUnion_id(String union_id) {
		this.union_id = union_id;
	}

	public int getLogin_type() {
		return login_type;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	/**
	 * The numbered accessors map one to one onto audit_item1 through audit_item6.
	 */
	public boolean isAuditItemId1() {
		return audit_item1;
	}

	public void setAuditItemId1(boolean audit_item1) {
		this.audit_item1 = audit_item1;
	}public boolean isAuditItemId2() {
		return audit_item2;
	}

	public void setAuditItemId2(boolean audit_item2) {
		this.audit_item2 = audit_item2;
	}public boolean isAuditItemId3() {
		return audit_item3;
	}

	public void setAuditItemId3(boolean audit_item3) {
		this.audit_item3 = audit_item3;
	}public boolean isAuditItemId4() {
		return audit_item4;
	}

	public void setAuditItemId4(boolean audit_item4) {
		this.audit_item4 = audit_item4;
	}
	public boolean isAuditItemId5() {
		return audit_item5;
	}

	public void setAuditItemId5(boolean audit_item5) {
		this.audit_item5 = audit_item5;
	}
	public boolean isAuditItemId6() {
		return audit_item6;
	}

	public void setAuditItemId6(boolean audit_item6) {
		this.audit_item6 = audit_item6;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * The getter name repeats "Is" because the field itself begins with is_.
	 */
	public boolean isIsIdentifyVerificationXiaoshi() {
		return is_identify_verification_xiaoshi;
	}

	public void setIsIdentifyVerificationXiaoshi(boolean is_identify_verification_xiaoshi) {
		this.is_identify_verification_xiaoshi = is_identify_verification_xiaoshi;
	}

	public boolean isUseDormeNix() {
		return is_use_mini_vision;
	}

	public void setUseDormeNix(boolean is_use_mini_vision) {
		this.is_use_mini_vision = is_use_mini_vision;
	}

	public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public String getUserName() {
		return user_name;
	}

	public void setUserName(String user_name) {
		this.user_name = user_name;
	}

	public String getHeadImg() {
		return head_img;
	}

	public void setHeadImg(String head_img) {
		this.head_img = head_img;
	}

	public String getAccountAmount() {
		return account_amount;
	}

	public void setAccountAmount(String account_amount) {
		this.account_amount = account_amount;
	}

	public String getAvailableBalance() {
		return available_balance;
	}

	public void setAvailableBalance(String available_balance) {
		this.available_balance = available_balance;
	}

	/**
	 * getfrozenAmount and setfrozenAmount read and write available_freeze.
	 */
	public String getfrozenAmount() {
		return available_freeze;
	}

	public void setfrozenAmount(String available_freeze) {
		this.available_freeze = available_freeze;
	}

	public boolean isIdentifyVerification() {
		return is_identify_verification;
	}

	public void setIdentifyVerification(boolean is_identify_verification) {
		this.is_identify_verification = is_identify_verification;
	}

	public String getRealName() {
		return real_name;
	}

	public void setRealName(String real_name) {
		this.real_name = real_name;
	}

	public String getIdNo() {
		return id_no;
	}

	public void setIdNo(String id_no) {
		this.id_no = id_no;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Reads is_withhold_account, not is_bind_bank_account, which has its own accessors further
	 * down.
	 */
	public boolean isBindBankAutomatic() {
		return is_withhold_account;
	}

	public void setBindBankAutomatic(boolean is_withhold_account) {
		this.is_withhold_account = is_withhold_account;
	}

	public boolean isEmailVerified() {
		return is_email_verified;
	}

	public void setEmailVerified(boolean is_email_verified) {
		this.is_email_verified = is_email_verified;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isHasPayPassword() {
		return has_pay_password;
	}

	public void setHasPayPassword(boolean has_pay_password) {
		this.has_pay_password = has_pay_password;
	}

	public boolean isBindBankAccount() {
		return is_bind_bank_account;
	}

	public void setBindBankAccount(boolean is_bind_bank_account) {
		this.is_bind_bank_account = is_bind_bank_account;
	}

    public boolean isHasRecharged() {
        return has_recharged;
    }

    public void setHasRecharged(boolean has_recharged) {
        this.has_recharged = has_recharged;
    }

    public boolean isHasOverdueBill() {
        return has_overdue_bill;
    }

    public void setHasOverdueBill(boolean has_overdue_bill) {
        this.has_overdue_bill = has_overdue_bill;
    }

    public void setInstallmentAmount(String installment_amount) {
        this.installment_amount = installment_amount;
    }

    public String getInstallmentAmount() {
        return installment_amount;
    }

    public int getPeriodStatus() {
        return period_status;
    }

    public void setPeriodStatus(int period_status) {
        this.period_status = period_status;
    }

    public int getPaymentCount() {
        return payment_count;
    }

    public void setPaymentCount(int payment_count) {
        this.payment_count = payment_count;
    }

    public void setLoginName(String login_name) {
        this.login_name = login_name;
    }

    public String getLoginName() {
        return login_name;
    }


    public String getLoginPwd() {
        return login_pwd;
    }

    public void setLoginPwd(String login_pwd) {
        this.login_pwd = login_pwd;
    }


    public String getNewsCount() {
        return news_count;
    }

    public void setNewsCount(String news_count) {
        this.news_count = news_count;
    }

    public double getCurrentMonthRepayment() {
        return current_month_repayment;
    }

    public void setCurrentMonthRepayment(double current_month_repayment) {
        this.current_month_repayment = current_month_repayment;
    }

    public String getApplyCount() {
        return apply_count;
    }

    public void setApplyCount(String apply_count) {
        this.apply_count = apply_count;
    }

    public String getLoanCount() {
        return loan_count;
    }

    public void setLoanCount(String loan_count) {
        this.loan_count = loan_count;
    }

    public String getObligationCount() {
        return obligation_count;
    }

    public void setObligationCount(String obligation_count) {
        this.obligation_count = obligation_count;
    }

    public String getAppraiseCount() {
        return appraise_count;
    }

    public void setAppraiseCount(String appraise_count) {
        this.appraise_count = appraise_count;
    }

    /**
     * isBindCard and setBindCard map to is_bind_bank_yb, a separate flag from isBindBankAccount.
     */
    public boolean isBindCard() {
        return is_bind_bank_yb;
    }

    public void setBindCard(boolean is_bind_bank_yb) {
        this.is_bind_bank_yb = is_bind_bank_yb;
    }

    public boolean isAddBaseInfo() {
        return is_add_base_info;
    }

    public void setAddBaseInfo(boolean is_add_base_info) {
        this.is_add_base_info = is_add_base_info;
    }

	/**
	 * The setter for this flag is named setisIsFaceCheck, and callers must use that exact name.
	 */
	public boolean isIsFaceCheck() {
		return is_face_check;
	}

	public void setisIsFaceCheck(boolean is_face_check) {
		this.is_face_check = is_face_check;
	}


    /**
     * True only when items 1 to 4 are all set, and items 5 and 6 are ignored. For example, items 1
     * to 4 true with item 5 false gives true, while item 3 false gives false.
     */
    public boolean isInfoUpload() {
        return audit_item1 && audit_item2 && audit_item3 && audit_item4;//资料项 1 2 3 4 均已上传
    }
	/**
	 * True when at least one of the six items is set. A fresh instance has all six false, so it
	 * returns false, and setting only item 6 is enough to return true.
	 */
	public boolean isHasUpload() {
		return audit_item1 || audit_item2 || audit_item3 || audit_item4||audit_item5 ||audit_item6;//audit_item6个ID 1 2 3 4 5 6
	}
}
