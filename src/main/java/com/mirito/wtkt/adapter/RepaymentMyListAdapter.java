/*
 * Lists the user's repayment loans, one row each, showing the title, a formatted amount, an
 * overdue marker, the term, the repayment method and the loan time. The term and method text
 * depend on the repayment type: the matching type shows a single period count, and any other type
 * shows a low and high period pair. Tapping a row opens RepaymentBillActivity with that loan's id
 * and title, which that screen can use to list its bills.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RepaymentBillActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.RepaymentItemBean;

import java.util.ArrayList;

public class RepaymentMyListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RepaymentItemBean> repayments;

    public RepaymentMyListAdapter(Context context, ArrayList<RepaymentItemBean> repayments) {
        this.context = context;
        this.repayments = repayments;
    }

    @Override
    public int getCount() {
        if (repayments != null) {
            return repayments.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return repayments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not identify loans.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder hodler;
        // A new row is inflated only when no recycled view is offered; otherwise the holder is
        // taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repayment_list, null);
            hodler = new SelectViewHolder();
            hodler.mLlRepayment = ((LinearLayout) convertView.findViewById(R.id.ll_item_repayment));
            hodler.mTvName = ((TextView) convertView.findViewById(R.id.tv_item_repayment_name));
            hodler.mTvAmountNum = ((TextView) convertView.findViewById(R.id.tv_item_repayment_installment_amount_num));
            hodler.mTvState = ((TextView) convertView.findViewById(R.id.tv_item_repayment_state));
            hodler.mTvTerm = ((TextView) convertView.findViewById(R.id.tv_item_repayment_installment_term));
            hodler.mTvMethod = ((TextView) convertView.findViewById(R.id.tv_item_repayment_installment_method));
            hodler.mTvCreateTime = ((TextView) convertView.findViewById(R.id.tv_item_repayment_installment_credit_time));
            convertView.setTag(hodler);
        } else {
            hodler = (SelectViewHolder) convertView.getTag();
        }
        final RepaymentItemBean mRepaymentItemBean = repayments.get(position);
        if (mRepaymentItemBean != null) {
            hodler.mTvName.setText(mRepaymentItemBean.getTitle());
            String moneyNum = String.valueOf(mRepaymentItemBean.getAmount());
            SpannableStringBuilder typeNum = MoneyNumUtils.getDecimalFormatType(context, moneyNum, 36);
            hodler.mTvAmountNum.setText(typeNum);
            // The count is used as an overdue indicator. A value of 0 hides the marker but keeps
            // its space as INVISIBLE, and a positive value shows it.
            int type = mRepaymentItemBean.getCount();
            if (type == 0) {
                //无逾期
                hodler.mTvState.setVisibility(View.INVISIBLE);
            } else if (type > 0) {
                //逾期
                hodler.mTvState.setVisibility(View.VISIBLE);
            }
            // The same local is reused for the repayment type id, which picks the term format and
            // the method label.
            type = mRepaymentItemBean.getRepaymentTypeId();
            if (type == AppContext.MATCHING_TYPE) {
                // For the matching type, a period of 12 displays as 12期.
                hodler.mTvTerm.setText(mRepaymentItemBean.getPeriod() + "期");
                hodler.mTvMethod.setText(context.getString(R.string.matching_repayment));
            } else {
                // For any other type, the low and high periods are joined with a plus sign, so 3
                // and 9 display as 3+9.
                hodler.mTvTerm.setText(mRepaymentItemBean.getLowPeriod() + "+" + mRepaymentItemBean.getHighPeriod());
                hodler.mTvMethod.setText(context.getString(R.string.before_low_after_high));
            }
            hodler.mTvCreateTime.setText(mRepaymentItemBean.getLoanTime());
            // The listener is reattached on every bind, so a recycled row always opens the loan
            // bound to its current position.
            hodler.mLlRepayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RepaymentBillActivity.class);
                    intent.putExtra(AppContext.BID_ID, mRepaymentItemBean.getId());       //传入标的id
                    intent.putExtra(AppContext.BID_TITLE, mRepaymentItemBean.getTitle());       //传入标的title
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Non-static inner holder caching the row views, including the clickable container that opens
     * the bill screen.
     */
    public class SelectViewHolder {
        public LinearLayout mLlRepayment;
        public TextView mTvCreateTime;
        public TextView mTvMethod;
        public TextView mTvTerm;
        public TextView mTvState;
        public TextView mTvAmountNum;
        public TextView mTvName;
    }
}
