/*
 * Shows one page of repayment bills in a list, either unpaid or paid depending on an integer
 * state. newInstance packs the state, bid title and bill list into the fragment arguments,
 * onCreateView reads them back into fields, and initData gives them to the list adapter together
 * with the host activity. getTitle uses the same state to pick the page label, so the list and its
 * title always agree.
 */
package com.mirito.wtkt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirito.wtkt.R;
import com.mirito.wtkt.RepaymentBillAllActivity;
import com.mirito.wtkt.adapter.RepaymentBillAllAdapter;
import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.RepaymentBillBean;

import java.util.ArrayList;

public class BillListFragment extends BaseFragmentPage {

    private View  contentView;

    private int state;
    private String bidTitle;
    private ArrayList<RepaymentBillBean> bills;

    private ListView mLvBill;                    //账单列表
    private RepaymentBillAllActivity mActivity;
    private RepaymentBillAllAdapter mRepaymentBillAllAdapter;

    private static String STATE = "state";
    private static String BILLLIST = "bills";

    private String TAG = "BillListFragment";

    public BillListFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle rather than constructor parameters because the
     * framework restores arguments when it recreates the fragment through the empty constructor.
     */
    public static BillListFragment newInstance(int state, String bidTitle,ArrayList<RepaymentBillBean> bills) {
        BillListFragment fragment = new BillListFragment();
        Bundle args = new Bundle();
        args.putInt(STATE, state);
        args.putString(AppContext.BID_TITLE, bidTitle);
        args.putSerializable(BILLLIST,bills);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView=inflater.inflate(R.layout.fragment_list, container,false);
        // With no arguments, state stays 0 and bidTitle and bills stay null, so the page is
        // treated as the unpaid page.
        Bundle investedBundle=getArguments();
        if(investedBundle!=null){
            state=investedBundle.getInt(STATE);
            bidTitle=investedBundle.getString(AppContext.BID_TITLE);
            bills= (ArrayList<RepaymentBillBean>) investedBundle.getSerializable(BILLLIST);
        }
        return contentView;
    }

    @Override
    protected void initActivity() {
        // The cast requires a RepaymentBillAllActivity host. Any other host throws
        // ClassCastException here.
        mActivity= (RepaymentBillAllActivity) getActivity();
    }

    @Override
    protected void initView() {
        mLvBill= (ListView) contentView.findViewById(R.id.lv_fragment_list);
    }

    @Override
    protected void initData() {
        mRepaymentBillAllAdapter=new RepaymentBillAllAdapter(mActivity,bidTitle,bills,state);
        mLvBill.setAdapter(mRepaymentBillAllAdapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String getTitle() {
        // Only 0 selects the unpaid label. Every other value, for example 1, selects the paid
        // label.
        if(state==0){
            return getString(R.string.unpaid_bill);
        }else{
            return getString(R.string.paid_bill);
        }
    }
}
