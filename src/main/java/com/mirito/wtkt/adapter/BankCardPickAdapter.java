/*
 * Lists the user's bound bank cards, each with its name, last four digits and logo, and marks the
 * row at selectedIndex.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.utils.ResourceUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.BankBindInfo;

import java.util.ArrayList;

/**
 * 已绑定的银行卡列表，标出当前选中的一张
 */
public class BankCardPickAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankBindInfo> mBanks = new ArrayList<>();
	/**
	 * Set only in the constructor; a value outside 0 to count-1, such as -1, marks no row.
	 */
	private int selectedIndex;

	public BankCardPickAdapter(Context context, ArrayList<BankBindInfo> banks, int selectedIndex) {
		this.context = context;
		if (banks != null) {
			this.mBanks = banks;
		}
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return mBanks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBanks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bankcard_pick, null);
		}
		BankBindInfo bank = mBanks.get(position);
		// A null account number shows an empty tail; otherwise only the last four digits show, and
		// Math.max keeps shorter numbers whole.
		String account = bank.getBankAccount() == null ? "" : bank.getBankAccount();
		((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(bank.getBankName());
		((TextView) convertView.findViewById(R.id.tv_bank_num)).setText(
				"尾号" + account.substring(Math.max(0, account.length() - 4)));
		ResourceUtils.updateDrawable(context, (ImageView) convertView.findViewById(R.id.iv_bank_log),
				"bank_", String.valueOf(bank.getId()));
		// INVISIBLE rather than GONE keeps the mark's space, so rows line up whether selected or
		// not. It is set on every call because rows are recycled.
		convertView.findViewById(R.id.iv_selected).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
