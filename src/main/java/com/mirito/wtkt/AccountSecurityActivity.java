/*
 * Shows the signed-in user's account security. A score built from four checks (email, pay
 * password, real name, bank card) drives a level label, a number and a dashboard image, and each
 * check also sets its own row's text and icon. The user comes from the application's AppContext.
 * initData draws the screen once and then registers a receiver, so a USER_DATA_CHANGE broadcast
 * redraws it with fresh data, and onDestroy unregisters that receiver. Tapping a row opens the
 * screen that edits that item.
 */
package com.mirito.wtkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirito.utils.ResourceUtils;
import com.mirito.utils.StringUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;

public class AccountSecurityActivity extends BaseActivity {

    private static final String TAG = "AccountSecurityActivity";

    /**
     * Application-wide context, set in initData; it supplies the current UserInfo and the action
     * and extra keys used on this screen.
     */
    private AppContext mAppContext;

    /**
     * Set in addNotifications and unregistered in onDestroy; it is kept in a field so the same
     * instance can be removed.
     */
    private CustomReceiver mReceiver;

    //安全等级数值
    private TextView mTvSecurityNum;
    //安全等级等级
    private TextView mTvSecurityLevel;
    //安全等级仪表盘
    private ImageView mIvSecurityLevel;
    //银行卡绑定状态
    private TextView mTvSecurityBankNum;
    //真实姓名
    private TextView mTvSecurityName;
    //支付密码
    private TextView mTvSecurityPayPassword;

    /**
     * Shows the email, passed through StringUtils.formatEmail, when one is on file.
     */
    private TextView mTvSecurityMail;
    //是否绑定银行卡
    private ImageView mIvBindBank;
    //是否进行了实名认证
    private ImageView mIvName;
    //是否提交过邮箱
    private ImageView mIvMail;
    //是否提交过支付密码
    private ImageView mIvPayPassword;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_account_security);
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.security_account), null);
        mTvSecurityNum = (TextView) findViewById(R.id.tv_account_security_num);
        mTvSecurityLevel = (TextView) findViewById(R.id.tv_account_security_level);
        mIvSecurityLevel = (ImageView) findViewById(R.id.iv_account_security_dashboard);
        mTvSecurityBankNum = (TextView) findViewById(R.id.tv_security_bank_num);
        mTvSecurityName = (TextView) findViewById(R.id.tv_security_name);
        mTvSecurityPayPassword = (TextView) findViewById(R.id.tv_pay_password_hint);
        mTvSecurityMail = (TextView) findViewById(R.id.tv_security_mail);

        mIvBindBank = (ImageView) findViewById(R.id.iv_security_bind_bank);
        mIvName = (ImageView) findViewById(R.id.iv_security_identity_verification_mark);
        mIvMail = (ImageView) findViewById(R.id.iv_security_mail_verification_mark);
        mIvPayPassword = (ImageView) findViewById(R.id.iv_pay_password_mark);
    }

    @Override
    protected void initData() {
        // The drawing methods called from here write into views found in initView, so this must
        // run after it.
        mAppContext = (AppContext) getApplicationContext();

        initUserData();
    }

    /**
     * Draws the level and item views only when a user is present, but registers the change
     * receiver either way, so a later update can still fill an empty screen.
     */
    private void initUserData() {
        UserInfo userInfo = mAppContext.getUserInfo();
        if (userInfo != null) {
            initSecurityLevelView(userInfo);
            initSecurityItemView(userInfo);
        }

        addNotifications();
    }

    @Override
    protected void setListener() {
        RelativeLayout rlSecurityLoginPassword = (RelativeLayout) findViewById(R.id.rl_security_login_password);
        rlSecurityLoginPassword.setOnClickListener(this);
        RelativeLayout rlSecurityBindBank = (RelativeLayout) findViewById(R.id.rl_security_bind_bank);
        rlSecurityBindBank.setOnClickListener(this);
        RelativeLayout rlSecurityIdentityVerification = (RelativeLayout) findViewById(R.id.rl_security_identity_verification);
        rlSecurityIdentityVerification.setOnClickListener(this);
        RelativeLayout rlSecurityPayPassword = (RelativeLayout) findViewById(R.id.rl_pay_password);
        rlSecurityPayPassword.setOnClickListener(this);
        RelativeLayout rl_security_mail_verification = (RelativeLayout) findViewById(R.id.rl_security_mail_verification);
        rl_security_mail_verification.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_security_login_password:
                //登录密码
                Intent loginPassword = new Intent(this, ModifyLoginPasswordActivity.class);
                startActivity(loginPassword);
                break;
            case R.id.rl_pay_password:
                //支付密码
                Intent payPassword = new Intent(this, ModifyPayPasswordActivity.class);
                startActivity(payPassword);
                break;
            case R.id.rl_security_identity_verification:
                //身份认证
                Intent identifyVerification = new Intent(this, IdentifyVerificationActivity.class);
                // Passes a fixed state value of 2 under the verification-state key for the target
                // screen to read.
                identifyVerification.putExtra(mAppContext.IDENDITY_VERIFICATION_STATE, 2);
                startActivity(identifyVerification);
                break;
            case R.id.rl_security_bind_bank:
                //绑定银行卡
                Intent commonBank = new Intent(this, BankCardMyActivity.class);
                startActivity(commonBank);
                break;
            case R.id.rl_security_mail_verification:
                //邮箱验证
                Intent intent = new Intent(this, BindMailActivity.class);
                startActivity(intent);
                break;
        }
    }

    //注册信息改变监听
    private void addNotifications() {
        // Listens only for USER_DATA_CHANGE; each call creates a new receiver, registers it and
        // stores it in mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(mAppContext.USER_DATA_CHANGE);
        mReceiver = new CustomReceiver();
        registerReceiver(mReceiver, filter);
    }

    /**
     * 初始化 左侧安全等级
     *
     * @param userInfo
     */
    private void initSecurityLevelView(UserInfo userInfo) {
        // Counts how many of the four checks pass, giving a value from 0 to 4.
        int mProgerss = 0;
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            mProgerss += 1;
        }
        if (userInfo.isHasPayPassword()) {
            mProgerss += 1;
        }
        if (!TextUtils.isEmpty(userInfo.getRealName())) {
            mProgerss += 1;
        }
        // The bank card counts only when both the account-bound flag and the automatic-bind flag
        // are true; the bank row in initSecurityItemView uses the same test.
        if (userInfo.isBindBankAccount() && userInfo.isBindBankAutomatic()) {
            mProgerss += 1;
        }
        // One or no passing check is low, all four is high, and two or three is medium; the label
        // and the number always get the same text color.
        if (mProgerss < 2) {
            mTvSecurityLevel.setText("低");
            mTvSecurityLevel.setTextColor(0xffbd0908);
            mTvSecurityNum.setTextColor(0xffbd0908);
        } else if (mProgerss == 4) {
            mTvSecurityLevel.setText("高");
            mTvSecurityLevel.setTextColor(0xff018707);
            mTvSecurityNum.setTextColor(0xff018707);
        } else {
            mTvSecurityLevel.setText("中");
            mTvSecurityLevel.setTextColor(0xffffef05);
            mTvSecurityNum.setTextColor(0xffffef05);
        }
        // Maps the count to 20, 40, 60, 80 or 100; for example, 3 passes gives 20 + 3 * 20 = 80.
        int mDashboardNum = 20 + mProgerss * 20;
        mTvSecurityNum.setText(String.valueOf(mDashboardNum));
        // ResourceUtils picks the dashboard image from the prefix and the score as text, for
        // example "security_chart_dashboard_" and "80".
        ResourceUtils.updateDrawable(this, mIvSecurityLevel, "security_chart_dashboard_", String.valueOf(mDashboardNum));
    }

    /**
     * 初始化 安全状态项目
     *
     * @param userInfo
     */
    private void initSecurityItemView(UserInfo userInfo) {

        // Each of the four rows sets its icon in both branches, so a redraw after the data changes
        // replaces the old icon instead of leaving it.
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            //已提交邮箱信息
            mTvSecurityMail.setText(StringUtils.formatEmail(userInfo.getEmail()));
            mIvMail.setImageResource(R.drawable.security_mail_icon);
        } else {
            mIvMail.setImageResource(R.drawable.security_mail_no_icon);
        }

        if (!TextUtils.isEmpty(userInfo.getRealName())) {
            //已提交了实名认证
            mTvSecurityName.setText(userInfo.getRealName());
            mIvName.setImageResource(R.drawable.security_real_name_icon);
        } else {
            mIvName.setImageResource(R.drawable.security_real_name_no_icon);
        }

        // The row hint reads modify when a pay password exists and set when it does not.
        if (userInfo.isHasPayPassword()) {
            //已经设置了支付密码
            mTvSecurityPayPassword.setText(getResources().getString(R.string.modify));
            mIvPayPassword.setImageResource(R.drawable.security_pay_password_icon);
        } else {
            mTvSecurityPayPassword.setText(getResources().getString(R.string.set));
            mIvPayPassword.setImageResource(R.drawable.security_pay_no_password_icon);
        }
        if (userInfo.isBindBankAccount() && userInfo.isBindBankAutomatic()) {
            //已成功绑定银行卡
            mTvSecurityBankNum.setText(getResources().getString(R.string.binded));
            mIvBindBank.setImageResource(R.drawable.security_bind_card_icon);
        } else {
            mTvSecurityBankNum.setText(getResources().getString(R.string.bind));
            mIvBindBank.setImageResource(R.drawable.security_bind_card_no_icon);
        }
    }

    /**
     * As an inner class, it reaches the activity's views and mAppContext directly, and
     * registerReceiver runs onReceive on the main thread, so it can update views.
     */
    private class CustomReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //用户信息改变后刷新界面
            if (action.equals(mAppContext.USER_DATA_CHANGE)) {
                // Rereads the user from AppContext rather than from the intent, so the broadcast
                // only signals that data changed; a null user leaves the screen as it was.
                UserInfo userInfo = mAppContext.getUserInfo();
                if (userInfo != null) {
                    initSecurityLevelView(userInfo);
                    initSecurityItemView(userInfo);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in addNotifications; without it, the registered receiver
        // would keep a reference to the destroyed activity.
        unregisterReceiver(mReceiver);
    }
}
