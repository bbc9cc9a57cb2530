/*
 * Hosts three bottom tabs. Home and discover are fragments that get shown and hidden, while the
 * account center is a view in the activity layout that is only made visible. Tab changes flow from
 * the RadioGroup listener into showTab. Other screens steer the tabs through AppContext flags read
 * in onResume, a MAIN_PAGE_CHANGE broadcast, or a logout event. USER_DATA_CHANGE broadcasts make
 * showAccount redraw the account data.
 */
package com.mirito.wtkt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.fragment.DiscoverFragment;
import com.mirito.wtkt.fragment.NewHomeFragment;
import com.velmetia.LogoutSuccessBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;

/**
 * 主界面：首页、发现、账户中心三个标签
 */
public class MainActivity extends BaseActivity {
    public static final int HOME = 0;
    public static final int DISCOVER = 1;
    public static final int MY = 2;
    /**
     * Indexed by HOME, DISCOVER and MY, so the order must match those constants.
     */
    private static final int[] TABS = {R.id.rb_home, R.id.rb_discover, R.id.rb_my};

    private AppContext mAppContext;
    private RadioGroup mRgTab;
    private View mLlMy;
    private View mLlLogin;
    private View mLlUser;
    private TextView mTvUserName;
    private TextView mTvBalance;
    /**
     * Holds only HOME and DISCOVER; MY has no fragment.
     */
    private Fragment[] mFragments;
    private CustomReceiver mReceiver;

    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_main);
        mAppContext = (AppContext) getApplicationContext();
    }

    @Override
    protected void initView() {
        mRgTab = (RadioGroup) findViewById(R.id.rg_main_tab);
        mLlMy = findViewById(R.id.ll_my);
        mLlLogin = findViewById(R.id.ll_my_login);
        mLlUser = findViewById(R.id.ll_my_user);
        mTvUserName = (TextView) findViewById(R.id.tv_my_user_name);
        mTvBalance = (TextView) findViewById(R.id.tv_my_balance);
    }

    @Override
    protected void initData() {
        // Both fragments are added once and DISCOVER is hidden, so HOME is what shows first.
        mFragments = new Fragment[]{NewHomeFragment.newInstance(), DiscoverFragment.newInstance()};
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_content, mFragments[HOME])
                .add(R.id.fl_main_content, mFragments[DISCOVER])
                .hide(mFragments[DISCOVER])
                .commit();

        mReceiver = new CustomReceiver();
        IntentFilter filter = new IntentFilter(AppContext.MAIN_PAGE_CHANGE);
        filter.addAction(AppContext.USER_DATA_CHANGE);
        // Both registrations made here are undone in onDestroy.
        registerReceiver(mReceiver, filter);
        EventBus.getDefault().register(this);
        // Handles a message passed in the launch intent.
        openPushMessage(getIntent());
    }

    @Override
    protected void setListener() {
        mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index; ids that are not in TABS are ignored.
                for (int i = 0; i < TABS.length; i++) {
                    if (TABS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // Every id listed here needs a case in onClick to open a screen.
        int[] items = {R.id.tv_my_login, R.id.tv_my_account, R.id.tv_my_tuition, R.id.tv_my_installment, R.id.tv_my_repayment,
                R.id.tv_my_security, R.id.tv_my_employment, R.id.tv_my_agency_cooperation, R.id.tv_my_logout};
        for (int item : items) {
            findViewById(item).setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent for later reads.
        setIntent(intent);
        openPushMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 网页要求回到首页或账户中心
        if (mAppContext.isToHome()) {
            // Each flag is cleared before acting on it, so it is handled only once. If both flags
            // are set, MY wins because it is applied last.
            mAppContext.setToHome(false);
            selectTab(HOME);
        }
        if (mAppContext.isToMy()) {
            mAppContext.setToMy(false);
            selectTab(MY);
        }
        // The account view is first redrawn from cached data. Fresh data is requested only while
        // that view is visible.
        showAccount();
        if (mLlMy.getVisibility() == View.VISIBLE) {
            reloadAccount();
        }
    }

    /** 应用没在运行时，推送消息放在启动 Intent 的 "EXTRA_BUNDLE" 里 */
    private void openPushMessage(Intent intent) {
        Bundle bundle = intent.getBundleExtra("EXTRA_BUNDLE");
        Serializable message = bundle == null ? null : bundle.getSerializable(MessageCenterActivity.ExtraItemMessage);
        if (message != null) {
            // Removing the extra means a later pass over the same Intent object opens nothing.
            intent.removeExtra("EXTRA_BUNDLE");
            Intent detail = new Intent(this, MessageDetailActivity.class);
            detail.putExtra(MessageCenterActivity.ExtraItemMessage, message);
            startActivity(detail);
        }
    }

    public void selectTab(int index) {
        // RadioGroup.check notifies the listener only when the checked button changes, so
        // selecting the current tab doesn't rerun showTab. index must be between 0 and 2.
        mRgTab.check(TABS[index]);
    }

    private void showTab(int index) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // For MY the loop hides both fragments, since no fragment has index 2, and the account
        // view takes their place.
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
        mLlMy.setVisibility(index == MY ? View.VISIBLE : View.GONE);
        // Switching to MY draws the cached data at once and also asks for fresh data.
        if (index == MY) {
            showAccount();
            reloadAccount();
        }
    }

    /** 账户中心显示时取最新的用户数据，USER_DATA_CHANGE 广播再刷新界面 */
    private void reloadAccount() {
        if (mAppContext.isLoggedIn()) {
            mAppContext.reloadUserInfo();
        }
    }

    /** 账户中心：未登录时只有登录，登录后显示用户和各项服务 */
    private void showAccount() {
        UserInfo user = mAppContext.getUserInfo();
        // Requires both the logged-in flag and a non-null user before any user field is read.
        boolean loggedIn = mAppContext.isLoggedIn() && user != null;
        mLlLogin.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        mLlUser.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // Falls back to the user name when no real name is set.
            mTvUserName.setText(user.getRealName() != null ? user.getRealName() : user.getUserName());
            // The whole part is drawn at 48 px and the decimals at 36 px.
            mTvBalance.setText(MoneyNumUtils.getDecimalFormatType(this, user.getAvailableBalance(), 48));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Class<?> screen = null;
        switch (v.getId()) {
            case R.id.tv_my_login:
                screen = LoginActivity.class;
                break;
            case R.id.tv_my_account:
                screen = MyAccountActivity.class;
                break;
            case R.id.tv_my_tuition:
                screen = AccountMyActivity.class;
                break;
            case R.id.tv_my_installment:
                screen = InstallmentMyActivity.class;
                break;
            case R.id.tv_my_repayment:
                screen = RepaymentMyActivity.class;
                break;
            case R.id.tv_my_security:
                screen = AccountSecurityActivity.class;
                break;
            case R.id.tv_my_employment:
                screen = EmploymentTrusteeshipActivity.class;
                break;
            case R.id.tv_my_agency_cooperation:
                screen = AgencyCooperationActivity.class;
                break;
            case R.id.tv_my_logout:
                screen = LogoutBeforActivity.class;
                break;
        }
        // Ids without a case leave screen null, so nothing opens.
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    /** 注销账户成功：回到未登录的账户中心 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccess(LogoutSuccessBus event) {
        // EventBus delivers this on the main thread. selectTab alone would not redraw anything if
        // MY was already checked, so showAccount runs explicitly.
        selectTab(MY);
        showAccount();
    }

    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page index extra defaults to HOME. The only other registered action,
            // USER_DATA_CHANGE, redraws the account view.
            if (AppContext.MAIN_PAGE_CHANGE.equals(intent.getAction())) {
                selectTab(intent.getIntExtra(AppContext.MAIN_PAGE, HOME));
            } else {
                showAccount();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }
}
