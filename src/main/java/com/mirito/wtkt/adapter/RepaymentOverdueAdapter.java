/*
 * Shows overdue repayment bills as rows: each getView call inflates a fresh row, fills its text
 * fields from the bill at that position and hands checkbox changes to the OnItemCheckListener with
 * the row index. The list given to the base class is the same list read here as RepaymentBillBean,
 * so both see the same items. Money fields go through MoneyNumUtils before display, and the
 * interest field combines the service and interest values of a bill.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.RepaymentBillBean;
import com.mirito.wtkt.iface.MyLinearLayoutInterface;
import com.mirito.wtkt.iface.OnItemCheckListener;

import java.util.List;

public class RepaymentOverdueAdapter extends LinearLayoutBaseAdapter implements MyLinearLayoutInterface {

	private Context context;
	private List<RepaymentBillBean> overdueBills;
	private String title;
	private OnItemCheckListener onItemCheckListener;

	public RepaymentOverdueAdapter(Context context,String title, List<? extends Object> list, OnItemCheckListener onItemCheckListener) {
		super(context, list);
		this.context = context;
		this.title = title;
		// Unchecked cast: element types are only checked when an item is read in getView, so a
		// list holding other objects fails there with ClassCastException, not here.
		this.overdueBills = (List<RepaymentBillBean>) list;
		this.onItemCheckListener = onItemCheckListener;
	}

	@Override
	public View getView(final int position) {
		// Each call inflates a new row and never reuses one; the holder is attached as a tag but
		// is not read back in this class.
		View view = LayoutInflater.from(context).inflate(R.layout.item_repayment_overdue, null);
		SelectViewHolder holder = new SelectViewHolder();
		holder.mCheckBoxOverdue = (CheckBox) view.findViewById(R.id.checkbox_item_repayment_overdue);
		holder.mTvName = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_name);
		holder.mTvAmountNum = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_amount_num);
		holder.mTvPrincipal = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_principal);
		holder.mTvInterest = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_counter_fee_interest);
		holder.mTvPenalty = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_penalty);
		holder.mTvBillTime = (TextView) view.findViewById(R.id.tv_item_repayment_overdue_bill_time);
		view.setTag(holder);

		RepaymentBillBean  overdueBill = overdueBills.get(position);
		// A null entry leaves the row with its layout defaults and no checkbox listener, so
		// ticking it reports nothing.
		if (overdueBill != null) {
			// The row name is the adapter title followed by the bill's period title between 第 and
			// 期.
			holder.mTvName.setText(title + "第" + overdueBill.getTitle() + "期");
			String paymoney = String.valueOf(overdueBill.getPaymoney());
			SpannableStringBuilder sbPaymoney = MoneyNumUtils.getDecimalFormatType(context, paymoney, 36);
			holder.mTvAmountNum.setText(sbPaymoney);
			String repaymentCorpus = String.valueOf(overdueBill.getRepaymentCorpus());
			SpannableStringBuilder sbRepaymentCorpus = MoneyNumUtils.getDecimalFormatType(context, repaymentCorpus, 36);
			holder.mTvPrincipal.setText(sbRepaymentCorpus);
			// Service and interest are joined with + before formatting, so both appear as one
			// value in the interest field.
			String repaymentMoneyInterest = String.valueOf(overdueBill.getRepaymentService()+overdueBill.getRepaymentInterest());
			SpannableStringBuilder sbRepaymentMoneyInterest = MoneyNumUtils.getDecimalFormatType(context, repaymentMoneyInterest, 36);
			holder.mTvInterest.setText(sbRepaymentMoneyInterest);
			String overdueFine = String.valueOf(overdueBill.getOverdueFine());
			SpannableStringBuilder sbOverdueFine = MoneyNumUtils.getDecimalFormatType(context, overdueFine, 36);
			holder.mTvPenalty.setText(sbOverdueFine);
			holder.mTvBillTime.setText(String.valueOf(overdueBill.getBillTime()));
			// The listener captures this row's final position, so the callback receives the index
			// into overdueBills together with the new checked state.
			holder.mCheckBoxOverdue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(onItemCheckListener != null){
						onItemCheckListener.onItemCheck(position,isChecked);
					}
				}
			});
		}

		return view;
	}

	/**
	 * Holds the row's views so code that has the row can reach them through its tag.
	 */
	public static class SelectViewHolder {
		public CheckBox mCheckBoxOverdue;
		public TextView mTvName;
		public TextView mTvAmountNum;
		public TextView mTvPrincipal;
		public TextView mTvInterest;
		public TextView mTvPenalty;
		public TextView mTvBillTime;
	}

}
