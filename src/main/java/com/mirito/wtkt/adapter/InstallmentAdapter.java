/*
 * Lists installment bids in two row layouts chosen by each bid's status: status 1 gets an auditing
 * row with an expandable detail block, and any other status gets a repayment row. Both layouts
 * show the bid amount formatted through MoneyNumUtils. In auditing rows an arrow image toggles the
 * single open row through showPosition and notifyDataSetChanged. In repayment rows a tap on the
 * row opens RepaymentBillActivity with the bid's id and title, and a tap on the agreement text
 * opens CommonWebViewActivity on a protocol page for that bid.
 */
package com.mirito.wtkt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.utils.MoneyNumUtils;
import com.mirito.wtkt.CommonWebViewActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RepaymentBillActivity;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.InstallmentBidBean;

import java.util.ArrayList;

/**
 * 白条Adapter
 */

public class InstallmentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<InstallmentBidBean> bids;
    /**
     * -1 means no auditing row is open; otherwise the position of the one open row. Only auditing
     * rows read or change it.
     */
    private int showPosition = -1;

    /**
     * 构造器
     * @param context
     */
    public InstallmentAdapter(Context context, ArrayList<InstallmentBidBean> bids) {
        this.context = context;
        this.bids = bids;
    }

    @Override
    public int getCount() {
        if(bids!=null)return bids.size();
        else return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return bids.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns; types 1 and 2 both fit below 3.
        return 3;
    }

    // 1: 审核中, 2: 还款中
    @Override
    public int getItemViewType(int position) {
        // Status 1 maps to view type 1 (auditing) and every other status to type 2 (repayment), so
        // type 0 is never returned.
        int p = 0;
        if (bids.get(position).getStatus() == 1) {
            p = 1;
        } else {
            p = 2;
        }
        return p;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        BidAuditingViewHolder holder1 = null;
        BidRepaymentViewHolder holder2 = null;
        int curPosition = position;
        int type = getItemViewType(curPosition);
        // Declared final so the click listeners created below refer to this row's bid.
        final InstallmentBidBean mInstallmentBidBean = bids.get(position);

        // A recycled view comes from the pool of the same view type, so the tag cast in the else
        // branch matches the holder class created here.
        if (view == null) {
            switch (type) {
                case 1:
                    holder1 = new BidAuditingViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_my_installment_auditing, null);
                    holder1.mTvAmountNum = (TextView) view.findViewById(R.id.tv_installment_item_auditing_amount);
                    holder1.mIvExpand = (ImageView) view.findViewById(R.id.iv_installment_item_auditing_expand);
                    holder1.mLlexpand = (LinearLayout) view.findViewById(R.id.ll_installment_item_auditing_expand);

                    view.setTag(holder1);
                    break;
                case 2:
                    holder2 = new BidRepaymentViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_my_installment_repayment, null);
                    holder2.mTvAmountNum = (TextView) view.findViewById(R.id.tv_installment_item_repayment_amount);
                    holder2.mTvAgreement = (TextView) view.findViewById(R.id.tv_installment_item_repayment_agreement);
                    view.setTag(holder2);
                    break;

            }

        } else {
            switch (type) {
                case 1:
                    holder1 = (BidAuditingViewHolder) view.getTag();
                    break;
                case 2:
                    holder2 = (BidRepaymentViewHolder) view.getTag();
                    break;
            }

        }
        switch (type) {
            case 1:

                String amountAuditing = String.valueOf(mInstallmentBidBean.getAmountNum());
                // The amount is passed as a string with 36 as the last argument; the history list
                // formats its amount the same way with 48.
                SpannableStringBuilder stylesAuditing = MoneyNumUtils.getDecimalFormatType(context, amountAuditing, 36);
                holder1.mTvAmountNum.setText(stylesAuditing);

                // Both branches set visibility and arrow, because a reused auditing row may still
                // show another row's state.
                if (showPosition == position) {
                    holder1.mLlexpand.setVisibility(View.VISIBLE);
                    holder1.mIvExpand.setImageResource(R.drawable.ic_drop_up);
                } else {
                    holder1.mLlexpand.setVisibility(View.GONE);
                    holder1.mIvExpand.setImageResource(R.drawable.ic_drop_down);
                }

                // Tapping the arrow of the open row sets showPosition to -1; tapping another, e.g.
                // row 3 while row 0 is open, sets it to 3 and the redraw closes row 0.
                holder1.mIvExpand.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (showPosition == position) {
                            showPosition = -1;
                        } else {
                            showPosition = position;
                        }
                        notifyDataSetChanged();
                    }
                });

                break;
            case 2:

                String amountRepayment = String.valueOf(mInstallmentBidBean.getAmountNum());
                SpannableStringBuilder stylesRepayment = MoneyNumUtils.getDecimalFormatType(context, amountRepayment, 36);
                holder2.mTvAmountNum.setText(stylesRepayment);

                //点击跳转到记录详情
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RepaymentBillActivity.class);
                        // The receiving activity gets the bid id and title under the
                        // AppContext.BID_ID and AppContext.BID_TITLE extra keys.
                        intent.putExtra(AppContext.BID_ID, mInstallmentBidBean.getId());
                        intent.putExtra(AppContext.BID_TITLE, mInstallmentBidBean.getTitle());
                        context.startActivity(intent);
                    }
                });

                holder2.mTvAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page address is a fixed base with the bid id appended as the bidId
                        // query parameter.
                        String webPath = "http://203.0.113.10:19780/eduapp/protocol/applyInstallmentProtocol"
                                + "?bidId=" +mInstallmentBidBean.getId();
                        String webTitle = context.getString(R.string.all_orders);
                        Intent intent = new Intent(context, CommonWebViewActivity.class);
                        // CommonWebViewActivity receives address and title under the string keys
                        // ExtraWebPath and ExtraWebTitle, so these keys must match what that
                        // activity reads.
                        intent.putExtra("ExtraWebPath", webPath);
                        intent.putExtra("ExtraWebTitle", webTitle);
                        context.startActivity(intent);

                    }
                });
                break;

        }
        return view;
    }


    public static class BidAuditingViewHolder {
        public LinearLayout mLlexpand;
        public TextView mTvAmountNum;
        public ImageView mIvExpand;

    }

    public static class BidRepaymentViewHolder {
        public TextView mTvAmountNum;
        public TextView mTvAgreement;
    }
}
