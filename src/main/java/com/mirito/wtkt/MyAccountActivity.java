/*
 * Shows the user's total, available and frozen balances and routes the recharge, withdraw and
 * details buttons. initData reads the cached UserInfo through refreshUserData and registers a
 * receiver. That receiver calls refreshUserData again on every USER_DATA_CHANGE broadcast, so the
 * figures follow updates to the cached user. Recharge and withdraw open a verification screen
 * unless the user is identity-verified and has a bound card.
 */
package com.mirito.wtkt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;

public class MyAccountActivity extends BaseActivity {

	private TextView mTvTotalAmount, mTvAvailableAmount, mTvFrozenAmount;
	private AppContext mAppContext;
	/**
	 * Created and registered in addNotifications, called once from initData.
	 */
	private CustomReceiver mReceiver;
	/**
	 * Set by refreshUserData; while it is null, recharge and withdraw taps do nothing.
	 */
	private UserInfo user;

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_my_account);
		// The title bar is set up after setContentView, which has to come first so its views
		// exist.
		initTitleBar(true, "我的账户", "明细");
	}

	@Override
	protected void initView() {
		mTvTotalAmount = (TextView) findViewById(R.id.tv_account_total);
		mTvAvailableAmount = (TextView) findViewById(R.id.tv_account_avaiable);
		mTvFrozenAmount = (TextView) findViewById(R.id.tv_account_freeze);

	}

	@Override
	protected void initData() {
		mAppContext = (AppContext) getApplicationContext();
		refreshUserData();
		addNotifications();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.tv_my_account_recharge).setOnClickListener(this);
		findViewById(R.id.tv_my_account_withdraw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Title-bar clicks are handled here directly: left closes the screen, right opens the
		// details web page.
		switch (v.getId()) {
		case R.id.rl_title_left:
			finish();
			break;
		case R.id.tv_title_right:// 我的明细
			intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("ExtraWebPath", "http://203.0.113.10:19780/mrunningAccount.html");
			intent.putExtra("ExtraWebTitle", "我的明细");
			startActivity(intent);
			break;
		case R.id.tv_my_account_recharge:// 充值
			// Identity verification is checked before card binding; failing either opens a
			// verification screen instead of the recharge screen.
			if (user != null) {
				if (!user.isIdentifyVerification()) {
					startVerifyActivity();
					return;
				}
				if (!user.isBindCard()) {
					startVerifyActivity();
					return;
				}
				intent = new Intent(this, RechargeYibaoActivity.class);
				// RECHARGE_STATE is passed as 1 to both the recharge and the withdraw screens.
				intent.putExtra(mAppContext.RECHARGE_STATE, 1);
				startActivity(intent);
			}
			break;
		case R.id.tv_my_account_withdraw:// 提现
			if (user != null) {
				if (!user.isIdentifyVerification()) {
					startVerifyActivity();
					return;
				}
				if (!user.isBindCard()) {
					startVerifyActivity();
					return;
				}
				intent = new Intent(this, WithdrawYibaoActivity.class);
				intent.putExtra(mAppContext.RECHARGE_STATE, 1);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	public void refreshUserData() {

		user = mAppContext.getUserInfo();

		if (user == null) {
			showToast("请重新登录");
			return;
		}

		refreshAmount();

	}

	private void refreshAmount() {
		Activity activity = this;
		SpannableStringBuilder amount = MoneyNumUtils.getDecimalFormat(activity, user.getAccountAmount(), 48);
		mTvTotalAmount.setText(amount);
		SpannableStringBuilder availableBalance = MoneyNumUtils.getDecimalFormat(activity, user.getAvailableBalance(),
				36);
		mTvAvailableAmount.setText(availableBalance);
		// 计算冻结金额
		float frozenAmount = Float.parseFloat(user.getAccountAmount()) - Float.parseFloat(user.getAvailableBalance());
		SpannableStringBuilder builder = MoneyNumUtils.getDecimalFormat(activity, String.valueOf(frozenAmount), 36);
		mTvFrozenAmount.setText(builder);
	}

	private void startVerifyActivity() {
		Intent intent;
		// The user's isUseDormeNix flag decides which of the two verification activities opens.
		if (mAppContext.getUserInfo().isUseDormeNix()) {
			intent = new Intent(MyAccountActivity.this, TotalVerifyActivity.class);
		} else {
			intent = new Intent(MyAccountActivity.this, NewTotalVerifyActivity.class);
		}
		startActivity(intent);
	}

	// 监听用户数据变化
	private class CustomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the user-data-change action triggers a refresh, which re-reads the user and
			// redraws all three amounts.
			if (intent.getAction().equals(AppContext.USER_DATA_CHANGE)) {
				refreshUserData();
			}
		}
	}

	private void addNotifications() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppContext.USER_DATA_CHANGE);
		mReceiver = new CustomReceiver();
		registerReceiver(mReceiver, filter);
	}

}
