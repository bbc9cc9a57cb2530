/*
 * Lists the bank cards passed in through the intent, with a starting selection, and returns the
 * tapped row to the caller. The tapped row's position is sent back as the activity result code,
 * and the screen closes at once.
 */
package com.mirito.wtkt;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirito.utils.LogUtil;
import com.mirito.wtkt.adapter.BankCardPickAdapter;
import com.mirito.wtkt.bean.BankBindInfo;

import java.util.ArrayList;

/**
 * 
 * 银行卡选择
 * 
 */

public class BankCardPickerActivity extends BaseActivity {
	private static final String TAG = "BankCardPickerActivity";
	public final static String EXTRA_KEY_SELECT_BANK_INDEX = "selected_bank_index";
	public static final String EXTRA_KEY_BANKS = "banks";

	private ListView mLvBank;
	private ArrayList<BankBindInfo> mBanks;
	private BankCardPickAdapter mBankPickAdapter;
	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_bankcard_picker);
	}

	@Override
	protected void initView() {
		mLvBank = (ListView) findViewById(R.id.lv_address);
		
		}

	@Override
	protected void initData() {
		initTitleBar(true, getString(R.string.bankcard_picker), null);
		// This cast is unchecked. If the caller omits the extra, mBanks is null, and the adapter
		// receives that null.
		mBanks = (ArrayList<BankBindInfo>) getIntent().getSerializableExtra(EXTRA_KEY_BANKS);
		// If the caller gives no index, the first row is preselected.
		int selectedIndex = getIntent().getIntExtra(EXTRA_KEY_SELECT_BANK_INDEX, 0);
		mBankPickAdapter = new BankCardPickAdapter(this, mBanks, selectedIndex);
		mLvBank.setAdapter(mBankPickAdapter);
		
	}

	@Override
	protected void setListener() {
		mLvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.d(TAG, "clicked " + position);
				// The position itself is the result code, so row 0 returns 0. No result Intent is
				// attached, so the caller reads the choice from resultCode alone.
				setResult(position);
				finish();
			}
		});
	}
}
