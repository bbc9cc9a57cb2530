/*
 * Two-step variant of the verification screen, with bank-card binding and basic personal info as
 * ViewPager pages, step icons, labels and a single connector line. It inflates the same layout as
 * the three-step screen but looks up only the card and basic-info views, and only the two icons
 * get click listeners. The starting step comes from the AppContext profile flags and may be
 * overridden by a "verifyPage" intent extra. From then on mCurrentSelectedIndex drives the pager
 * and icons through switchContent whenever the user swipes, taps an icon or nextPage is called.
 */
package com.mirito.wtkt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;
import com.mirito.wtkt.bean.UserInfo;
import com.mirito.wtkt.fragment.BindCardFragment;
import com.mirito.wtkt.fragment.UseInfoFragment;

public class NewTotalVerifyActivityNoApply extends BaseActivity {
	private ViewPager mPager;
	/**
	 * Step index: 0 for bank card, 1 for basic info, matching the two pages the adapter offers.
	 */
	private int mCurrentSelectedIndex;
	private Fragment mCurrentFragment;
	private BindCardFragment mBindCardFragment;
	private UseInfoFragment mUseInfoFragment;
	private UserInfo mUseInfo;
	private AppContext mAppcontext;

	private ImageView mIvCardBind,mIvUserInfo;
	private TextView mTvCardBind,mTvUserInfo;
	private View mLine03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBindCardFragment = new BindCardFragment();
		mUseInfoFragment = new UseInfoFragment();
		// Order matters: the default step is chosen, the intent may overwrite it, then icons are
		// drawn and the pager positioned. These calls read mUseInfo and the views, so
		// initConentView and initView must have run first.
		selectFragment();
		fromSpecialSelect();
		updateDotBackground();
		PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
		mPager.setCurrentItem(mCurrentSelectedIndex);
	}

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_total_verify_new);
		mAppcontext = (AppContext) getApplicationContext();
		// Must be set before initView runs, because setLine there reads mUseInfo.
		mUseInfo = mAppcontext.getUserInfo();
	}

	@Override
	protected void initView() {
		mIvCardBind = (ImageView)this.findViewById(R.id.iv_card_bind);
		mIvUserInfo = (ImageView)this.findViewById(R.id.iv_user_info);
		mTvCardBind = (TextView)this.findViewById(R.id.txt_card_bind);
		mTvUserInfo = (TextView)this.findViewById(R.id.txt_user_info);
		mLine03 = this.findViewById(R.id.v_line03);
		// Tints the only connector line as soon as the views exist, if the card is already bound.
		setLine();
		mPager = (ViewPager) this.findViewById(R.id.pager);
		initTitleBar(true,getString(R.string.id_verify),null);

	}

	private void setLine(){
		if (mUseInfo.isBindCard()){
			mLine03.setBackgroundColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		mIvCardBind.setOnClickListener(this);
		mIvUserInfo.setOnClickListener(this);
		// Swipes update the index and icons the same way taps do.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mCurrentSelectedIndex = position;
				switchContent(position);
				updateDotBackground();

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_card_bind:  //绑定银行卡
			case R.id.txt_card_bind:
				// A tap on the step already shown does nothing; otherwise switchContent moves the
				// pager, which also fires onPageSelected.
				if (mCurrentSelectedIndex != 0) {
					mCurrentSelectedIndex = 0;
					switchContent(mCurrentSelectedIndex);
				}
				break;
			case R.id.iv_user_info:// 填写个人基本信息
			case R.id.txt_user_info:
				if (mCurrentSelectedIndex != 1) {
					mCurrentSelectedIndex = 1;
					switchContent(mCurrentSelectedIndex);
				}
				break;
		}
	}

	/**
	 * Single route for changing step: it moves the pager, then redraws icons and the line from the
	 * index and profile flags.
	 */
	private void switchContent(int currentSelectedIndex) {
		mPager.setCurrentItem(currentSelectedIndex);
		updateDotBackground();
		setLine();
	}

	/**
	 * Moves from card to basic info (0 to 1) through switchContent; the guard stops increments
	 * once the index reaches 3.
	 */
	public void nextPage(){
		if (mCurrentSelectedIndex < 3) {
			mCurrentSelectedIndex++;
			switch (mCurrentSelectedIndex) {
				case 1: // 显示个人基本信息
					switchContent(mCurrentSelectedIndex);
					break;
				case 2:
					switchContent(mCurrentSelectedIndex);
					break;
				case 3:
					switchContent(mCurrentSelectedIndex);
					break;
			}
		}
	}

	/** 选择到最后一个需要验证的界面 */
	private void selectFragment() {
		// Without a bound card the flow starts on step 0; otherwise it starts on basic info (1),
		// whether or not that step is complete.
		if (!mUseInfo.isBindCard()) {   //未绑定银行卡
			mCurrentFragment = mBindCardFragment;
			mCurrentSelectedIndex = 0;
			return;
		}
		mCurrentFragment = mUseInfoFragment;
		mCurrentSelectedIndex = 1;
	}


	private void fromSpecialSelect(){
		// -1 means no page was requested. 0 and 1 are applied only when isIdentifyVerification or
		// isIsFaceCheck, respectively, is true; other values keep the step from selectFragment.
		int selected = getIntent().getIntExtra("verifyPage", -1);
		if (selected != -1) {
			switch (selected){
				case 0:
					if (mUseInfo.isIdentifyVerification()) {
						mCurrentFragment = mBindCardFragment;
						mCurrentSelectedIndex = 0;
					}
					break;
				case 1 :
					if (mUseInfo.isIsFaceCheck()){
						mCurrentFragment = mUseInfoFragment;
						mCurrentSelectedIndex = 1;
					}
					break;
			}
		}

	}

	/** 更新步骤图标的背景 */
	private void updateDotBackground(){
		// Only indexes 0 and 1 are drawn: the current step gets the in-progress icon and title_bg
		// label, and the other shows done or unfinished from its profile flag.
		switch (mCurrentSelectedIndex) {
			case 0:
				mIvCardBind.setImageResource(R.drawable.ic_verify_ing);
				if (mUseInfo.isAddBaseInfo()) {
					mIvUserInfo.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvUserInfo.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mTvCardBind.setTextColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
				mTvUserInfo.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				break;
			case 1:
				if (mUseInfo.isBindCard()) {
					mIvCardBind.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvCardBind.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mIvUserInfo.setImageResource(R.drawable.ic_verify_ing);
				mTvCardBind.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				mTvUserInfo.setTextColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
				break;
		}
	}

	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 yields the basic-info fragment; getCount limits positions
			// to 0 and 1.
			if (position == 0) {
				return mBindCardFragment;
			} else{
				return mUseInfoFragment;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
