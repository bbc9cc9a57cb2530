/*
 * Runs password recovery as a chain of fragments swapped inside one container: phone entry,
 * verification code, new password, then success. setPhoneNum records the number the later steps
 * are built with. jumpToVerifycode takes one of the step constants and replaces the container's
 * fragment with that step, creating it on first use and caching it. The code and new-password
 * fragments take the phone when they are built, so changing the number drops those two cached
 * fragments. The title bar text is set again for each step.
 */
package com.mirito.wtkt;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.mirito.wtkt.fragment.RetrievePasswordEditFragment;
import com.mirito.wtkt.fragment.RetrievePasswordPhoneFragment;
import com.mirito.wtkt.fragment.RetrievePasswordSuccessFragment;
import com.mirito.wtkt.fragment.RetrievePasswordVerifycodeFragment;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity {
    //找回密码
    private static final String TAG = "RetrievePasswordActivity";
    private String phone;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private RetrievePasswordPhoneFragment mRetrievePasswordPhoneFragment;
    private RetrievePasswordVerifycodeFragment mRetrievePasswordVerifycodeFragment;
    private RetrievePasswordEditFragment mRetrievePasswordEditFragment;
    private RetrievePasswordSuccessFragment mRetrievePasswordSuccessFragment;

    /**
     * Equal to PHONE, the step shown first.
     */
    public static final int CURRENTPAGE = 0;
    public static final int PHONE = 0;
    public static final int VERIFYCODE = 1;
    public static final int EDITPASSWORD = 2;
    public static final int SUCCESS = 3;
    @Override
    protected void initConentView() {
        setContentView(R.layout.activity_retrieve_password);
    }

    @Override
    protected void initView() {
        initTitleBar(true,getString(R.string.find_password),null);
    }

    @Override
    protected void initData() {
        MobclickAgent.openActivityDurationTrack(false);

        // The container starts empty, so the first step is added rather than replaced.
        mRetrievePasswordPhoneFragment= RetrievePasswordPhoneFragment.newInstance();
        fragmentManager=getSupportFragmentManager();
        transaction=fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, mRetrievePasswordPhoneFragment);
        transaction.commit();
    }

    @Override
    protected void setListener() {
    }

    /**
     * phone must not be null, since equals is called on it. Example: setting A and then B drops
     * both cached fragments, so they are rebuilt with B; setting A twice keeps them. On the first
     * call the stored phone is null, so the check is always true.
     */
    public void setPhoneNum(String phone) {
        if (!phone.equals(this.phone)) {//换了号码，验证码和重置页按新号码重建
            mRetrievePasswordVerifycodeFragment=null;
            mRetrievePasswordEditFragment=null;
        }
        this.phone=phone;
    }

    /**
     * Each case begins its own transaction, because a committed transaction cannot be reused. A
     * value that matches no constant does nothing.
     */
    public void jumpToVerifycode(int currentPage) {//跳转验证码
        switch (currentPage){
            case PHONE:
                if(mRetrievePasswordPhoneFragment==null){
                    mRetrievePasswordPhoneFragment= RetrievePasswordPhoneFragment.newInstance();
                }
                transaction=fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mRetrievePasswordPhoneFragment);
                transaction.commit();
                initTitleBar(true,getString(R.string.find_password),null);
                break;
            case VERIFYCODE:
                if(mRetrievePasswordVerifycodeFragment==null){
                    // The phone is fixed when the fragment is created, which is why setPhoneNum
                    // drops this cache when the number changes.
                    mRetrievePasswordVerifycodeFragment= RetrievePasswordVerifycodeFragment.newInstance(phone);

                }
                transaction=fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mRetrievePasswordVerifycodeFragment);
                transaction.commit();
                initTitleBar(true,getString(R.string.find_password),null);
                break;
            case EDITPASSWORD:
                if(mRetrievePasswordEditFragment==null){
                    mRetrievePasswordEditFragment= RetrievePasswordEditFragment.newInstance(phone);
                }
                transaction=fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mRetrievePasswordEditFragment);
                transaction.commit();
                // The title changes per step: the first two steps share one title, and the edit
                // and success steps each have their own.
                initTitleBar( true,getString(R.string.retrieve_password),null);
                break;
            case SUCCESS:
                if(mRetrievePasswordSuccessFragment==null){
                    mRetrievePasswordSuccessFragment= RetrievePasswordSuccessFragment.newInstance();
                }
                transaction=fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, mRetrievePasswordSuccessFragment);
                transaction.commit();
                initTitleBar(true,getString(R.string.modify_password),null);
                break;
        }
    }

    /**
     * Clears the cached fragments after the base class teardown, so a later call would build new
     * ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRetrievePasswordPhoneFragment=null;
        mRetrievePasswordVerifycodeFragment=null;
        mRetrievePasswordEditFragment=null;
        mRetrievePasswordSuccessFragment=null;
    }
}
