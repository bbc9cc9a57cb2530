/*
 * Shows the result screen after a password reset and offers one action: its button opens
 * LoginActivity and finishes the host RetrievePasswordActivity. It keeps no state besides the
 * inflated view and the host reference.
 */
package com.mirito.wtkt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.wtkt.LoginActivity;
import com.mirito.wtkt.R;
import com.mirito.wtkt.RetrievePasswordActivity;

public class RetrievePasswordSuccessFragment extends BaseFragment {

    private RetrievePasswordActivity mActivity;
    private String TAG = "RetrievePasswordSuccessFragment";
    private View contentView;

    public static RetrievePasswordSuccessFragment newInstance() {
        RetrievePasswordSuccessFragment retrievePasswordSuccessDialog =
                new RetrievePasswordSuccessFragment();
        return retrievePasswordSuccessDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_retrievepassword_success, container, false);
        return contentView;
    }

    @Override
    protected void initActivity() {
        // The host must be a RetrievePasswordActivity, since any other activity makes this cast
        // throw ClassCastException.
        mActivity = (RetrievePasswordActivity) getActivity();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // The back button is wired here because only its click matters, so initView and initData
        // have nothing to do.
        TextView tvBackLogin = (TextView) contentView.findViewById(R.id.tv_back_login);
        tvBackLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back_login:
                // Finishing the host removes the retrieval screens from the back stack, so Back
                // from the login screen does not return to this flow.
                startActivity(new Intent(mActivity, LoginActivity.class));
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
