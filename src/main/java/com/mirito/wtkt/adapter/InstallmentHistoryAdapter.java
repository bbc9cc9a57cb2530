/*
 * Shows past installment orders, one reused row per InstallmentHistoryBean. Every row shows the
 * amount through MoneyNumUtils. Status 3 marks the state as not passing audit and hides the
 * settlement block, while any other status marks it settled and fills that block with credit time,
 * settle time, repayment method and number of periods. A null list gives zero rows.
 */
package com.mirito.wtkt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.R;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.InstallmentHistoryBean;

import java.util.ArrayList;

/**
 * 白条订单记录Adapter
 */
public class InstallmentHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference from the constructor and may be null, which getCount treats as empty.
     */
    private ArrayList<InstallmentHistoryBean> installmentHistorys;

    /**
     * 构造器
     * @param context
     */
    public InstallmentHistoryAdapter(Context context, ArrayList<InstallmentHistoryBean> installmentHistorys) {
        this.context = context;
        this.installmentHistorys = installmentHistorys;
    }

    @Override
    public int getCount() {
        if(installmentHistorys!=null)return installmentHistorys.size();
        else return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return installmentHistorys.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        SelectViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_installment_history, null);
            holder = new SelectViewHolder();
            holder.mTvAmountNum = (TextView) view.findViewById(R.id.tv_installment_history_amount);
            holder.mLLSettelDetail = (LinearLayout) view.findViewById(R.id.ll_installment_history_settle_detail);
            holder.mTvState = (TextView) view.findViewById(R.id.tv_installment_history_state);
            holder.mTvCreditTime = (TextView) view.findViewById(R.id.tv_installment_history_credit_time);
            holder.mTvSettleTime = (TextView) view.findViewById(R.id.tv_installment_history_settle_time);
            holder.mTvRepaymentMethod = (TextView) view.findViewById(R.id.tv_installment_history_repayment_method);
            holder.mTvTem = (TextView) view.findViewById(R.id.tv_installment_history_term);
            view.setTag(holder);
        } else {
            holder = (SelectViewHolder) view.getTag();
        }
        final InstallmentHistoryBean rechargeHistory = installmentHistorys.get(position);
        if (rechargeHistory != null) {

            String amount = String.valueOf(rechargeHistory.getAmountNum());
            // 48 is passed as the last argument here, where the installment list passes 36.
            SpannableStringBuilder styles = MoneyNumUtils.getDecimalFormatType(context, amount, 48);
            holder.mTvAmountNum.setText(styles);

            // 3: 审核未通过
            if (rechargeHistory.getStatus() == 3) {
                // Colour and text are set in both branches because a reused row may come from a
                // row with the other status.
                holder.mTvState.setTextColor(0xffe15d5d);
                holder.mTvState.setText(context.getString(R.string.audit_no_pass));
                holder.mLLSettelDetail.setVisibility(View.GONE);
            } else {
                holder.mTvState.setTextColor(0xff969696);
                holder.mTvState.setText(context.getString(R.string.settled));
                holder.mLLSettelDetail.setVisibility(View.VISIBLE);

                //设置授信时间
                holder.mTvCreditTime.setText(rechargeHistory.getStartTime());
                //设置结清时间
                holder.mTvSettleTime.setText(rechargeHistory.getEndTime());
                //还款方式是匹配还款
                if (rechargeHistory.getRepaymentId() == AppContext.MATCHING_TYPE) {
                    holder.mTvRepaymentMethod.setText(context.getString(R.string.matching_repayment));
                } else {
                    holder.mTvRepaymentMethod.setText(context.getString(R.string.before_low_after_high));
                }
                //设置期数
                holder.mTvTem.setText(rechargeHistory.getPeriod() + "期");
            }
        }
        return view;
    }

    public static class SelectViewHolder {
        public TextView mTvAmountNum;
        public LinearLayout mLLSettelDetail;
        public TextView mTvState;
        public TextView mTvCreditTime;
        public TextView mTvSettleTime;
        public TextView mTvRepaymentMethod;
        public TextView mTvTem;
    }
}
