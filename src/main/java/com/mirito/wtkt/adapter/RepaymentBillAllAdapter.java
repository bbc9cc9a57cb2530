/*
 * Lists the installment bills of one loan in one of two fixed modes chosen at construction. State
 * 0 is pending, and its rows show an overdue label only for overdue bills. Any other state is
 * finished, and its rows show a settled label plus the bill and settlement times. Every row shows
 * the loan title with the period number, the payment amount, the principal, a service amount, and
 * a combined fine-plus-interest figure, each passed through MoneyNumUtils.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.bean.RepaymentBillBean;

import java.util.List;

public class RepaymentBillAllAdapter extends BaseAdapter {
    private Context context;
    private List<RepaymentBillBean> allBills;
    /**
     * Set only in the constructor and never changed afterwards. This is what lets getView rely on
     * the time views being looked up exactly in the finished mode that uses them.
     */
    private int state = 0;  //0 待还    1 已完成
    /**
     * Prefix for each row title, joined with the bill's period title and the period marker.
     */
    private String bidTitle;

    public RepaymentBillAllAdapter(Context context, String bidTitle, List<RepaymentBillBean> allBills, int state) {
        this.context = context;
        this.bidTitle = bidTitle;
        this.state = state;
        this.allBills = allBills;
    }

    @Override
    public int getCount() {
        if (allBills != null) {
            return allBills.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return allBills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not identify bills.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder hodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repayment_bill, null);
            hodler = new SelectViewHolder();
            hodler.mLlFinished = ((LinearLayout) convertView.findViewById(R.id.ll_repayment_finished));
            hodler.mTvName = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_name));
            hodler.mTvState = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_state));
            hodler.mTvName = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_name));
            hodler.mTvAmountNum = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_amount_num));
            hodler.mTvPrincipal = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_principal));
            hodler.mTvInterest = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_counter_fee_interest));
            hodler.mTvPenalty = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_penalty));
            // The time views are looked up only in the finished mode. In pending mode they stay
            // null, which is harmless because only the finished branch below touches them.
            if (state == 0) {
                hodler.mLlFinished.setVisibility(View.GONE);
            } else {
                hodler.mLlFinished.setVisibility(View.VISIBLE);
                hodler.mTvCreateTime = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_create_time));
                hodler.mTvRepayTime = ((TextView) convertView.findViewById(R.id.tv_item_repayment_bill_repay_time));
            }
            convertView.setTag(hodler);
        } else {
            hodler = (SelectViewHolder) convertView.getTag();
        }
        RepaymentBillBean mRepaymentBill = allBills.get(position);
        if (mRepaymentBill != null) {
            // The loan title, then 第, then the bill title, then 期. For example, a loan titled A
            // with bill title 3 yields A第3期.
            hodler.mTvName.setText(bidTitle + "第" + mRepaymentBill.getTitle() + "期");
            // Each amount is converted to a string and passed to the shared formatter. Payment,
            // principal, service and penalty all follow the same pattern.
            String moneyNum = String.valueOf(mRepaymentBill.getPaymoney());
            SpannableStringBuilder typeNum = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvAmountNum.setText(typeNum);
            moneyNum = String.valueOf(mRepaymentBill.getRepaymentCorpus());
            SpannableStringBuilder typePrincipal = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvPrincipal.setText(typePrincipal);
            moneyNum = String.valueOf(mRepaymentBill.getRepaymentService());
            SpannableStringBuilder typeInterest = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvInterest.setText(typeInterest);
            // The penalty column is the sum of the overdue fine and the repayment interest, so a
            // fine of 5 and interest of 2.5 display as 7.5.
            moneyNum = String.valueOf(mRepaymentBill.getOverdueFine() + mRepaymentBill.getRepaymentInterest());
            SpannableStringBuilder typePenalty = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvPenalty.setText(typePenalty);
            // Pending mode hides the finished block again on every bind, whichever view is being
            // reused.
            if (state == 0) {
                hodler.mLlFinished.setVisibility(View.GONE);
                // An overdue mark of 0 hides the status label. Any non-zero mark shows it in red
                // with the overdue text, and it is made visible explicitly because a recycled row
                // may have hidden it.
                if (mRepaymentBill.getOverdueMark() == 0) {
                    //没有逾期
                    hodler.mTvState.setVisibility(View.GONE);
                } else {
                    //逾期
                    hodler.mTvState.setText(context.getString(R.string.overdue));
                    hodler.mTvState.setTextColor(ContextCompat.getColor(context, R.color.red_error_hint));
                    hodler.mTvState.setVisibility(View.VISIBLE);
                }
            } else {
                //已完成
                hodler.mTvState.setText(context.getString(R.string.settled));
                hodler.mTvState.setTextColor(ContextCompat.getColor(context, R.color.global_shallow_color));
                hodler.mLlFinished.setVisibility(View.VISIBLE);
                hodler.mTvCreateTime.setText(String.valueOf(mRepaymentBill.getBillTime()));
                hodler.mTvRepayTime.setText(String.valueOf(mRepaymentBill.getSettleTime()));
            }
        }
        return convertView;
    }

    /**
     * Holder reused across binds. The two time fields are filled only when the adapter is in
     * finished mode.
     */
    public static class SelectViewHolder {
        public LinearLayout mLlFinished;
        public TextView mTvPenalty;
        public TextView mTvInterest;
        public TextView mTvPrincipal;
        public TextView mTvAmountNum;
        public TextView mTvName;
        public TextView mTvState;
        public TextView mTvRepayTime;
        public TextView mTvCreateTime;
    }
}
