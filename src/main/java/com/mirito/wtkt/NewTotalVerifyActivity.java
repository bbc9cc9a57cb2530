/*
 * Hosts a three-step verification flow (bank-card binding, basic personal info and photo upload)
 * as pages of a ViewPager, with a row of step icons, labels and connector lines above it. On
 * creation it picks the first step that the AppContext user profile has not completed. A
 * "verifyPage" intent extra may override that choice, and the matching page is then shown.
 * mCurrentSelectedIndex is the shared state: swipes, icon or label taps and nextPage all update it
 * and go through switchContent, which moves the pager and redraws icons and lines from the profile
 * flags. The three fragments are created once and handed out by the inner adapter.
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
import com.mirito.wtkt.fragment.ApplyUploadFragment;
import com.mirito.wtkt.fragment.BindCardFragment;
import com.mirito.wtkt.fragment.UseInfoFragment;

/**
 * 所有认证界面
 */
public class NewTotalVerifyActivity extends BaseActivity {
	private ViewPager mPager;
	/**
	 * Index of the step being shown, 0 to 2 for the pages the adapter offers; it sets the pager
	 * position and which icon is drawn as in progress.
	 */
	private int mCurrentSelectedIndex;
	private Fragment mCurrentFragment;
	private BindCardFragment mBindCardFragment;
	private UseInfoFragment mUseInfoFragment;
	private ApplyUploadFragment mApplyUploadFragment;
	/**
	 * Profile read once in initConentView; its flags decide the starting step, icon states and
	 * line colours.
	 */
	private UserInfo mUseInfo;
	private AppContext mAppcontext;

	private ImageView mIvCardBind,mIvUserInfo,mIvUserInfoPhoto;
	private TextView mTvCardBind,mTvUserInfo,mTvUserInfoPhoto;
	/**
	 * Connector lines between step icons: mLine03 is tinted once the card is bound, mLine04 once
	 * basic info is added.
	 */
	private View mLine03,mLine04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBindCardFragment = new BindCardFragment();
		mUseInfoFragment = new UseInfoFragment();
		mApplyUploadFragment = ApplyUploadFragment.newInstance();
		// Order matters: selectFragment sets the default step, fromSpecialSelect may overwrite it,
		// and only then are icons drawn and the pager positioned. These calls read mUseInfo and
		// the views, so initConentView and initView must have run by this point.
		selectFragment();
		fromSpecialSelect();
		updateDotBackground();
		NewPagerAdapter pagerAdapter = new NewPagerAdapter(getSupportFragmentManager());
		// The adapter is set before setCurrentItem so the pager has pages to move to; for example,
		// a profile with a bound card but no basic info opens on page 1.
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
		mIvUserInfoPhoto =(ImageView )this.findViewById(R.id.iv_user_info_photo);
		mTvCardBind = (TextView)this.findViewById(R.id.txt_card_bind);
		mTvUserInfo = (TextView)this.findViewById(R.id.txt_user_info);
		mTvUserInfoPhoto = (TextView)this.findViewById(R.id.txt_user_info_photo);
		mLine03 = this.findViewById(R.id.v_line03);
		mLine04 = this.findViewById(R.id.v_line04);
		setLine();
		mPager = (ViewPager) this.findViewById(R.id.pager);
		initTitleBar(true,getString(R.string.id_verify),null);

	}

	/**
	 * Only tints; a false flag leaves the line's current background as it is.
	 */
	private void setLine(){
		if (mUseInfo.isBindCard()){
			mLine03.setBackgroundColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
		}
		if (mUseInfo.isAddBaseInfo()){
			mLine04.setBackgroundColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		mIvCardBind.setOnClickListener(this);
		mIvUserInfo.setOnClickListener(this);
		mIvUserInfoPhoto.setOnClickListener(this);
		mTvCardBind.setOnClickListener(this);
		mTvUserInfo.setOnClickListener(this);
		mTvUserInfoPhoto.setOnClickListener(this);
		// Keeps the index, icons and lines in step when the user swipes instead of tapping.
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
			case R.id.iv_user_info_photo:
			case R.id.txt_user_info_photo:
				if (mCurrentSelectedIndex != 2) {
					mCurrentSelectedIndex = 2;
					switchContent(mCurrentSelectedIndex);
				}
				break;
		}
	}

	/**
	 * Single route for changing step: it moves the pager, redraws the step icons and retints the
	 * connector lines, all from mCurrentSelectedIndex and the profile flags.
	 */
	private void switchContent(int currentSelectedIndex) {
		mPager.setCurrentItem(currentSelectedIndex);
		updateDotBackground();
		setLine();
	}

	/**
	 * Advances one step, for example from bank card (0) to basic info (1), through switchContent;
	 * the guard stops further increments once the index reaches 3.
	 */
	public void nextPage(){
		if (mCurrentSelectedIndex < 3) {
			mCurrentSelectedIndex++;
			switch (mCurrentSelectedIndex) {
				case 1: // 显示个人基本信息
					switchContent(mCurrentSelectedIndex);
					break;
				case 2:   //上传个人图片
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
		// Checks the steps in order and stops at the first unfinished one; a profile with both
		// card and basic info done lands on upload (2) whatever its upload flag.
		if (!mUseInfo.isBindCard()) {   //未绑定银行卡
			mCurrentFragment = mBindCardFragment;
			mCurrentSelectedIndex = 0;
			return;
		}
		if (!mUseInfo.isAddBaseInfo()) {  //未填写基本个人信息
			mCurrentFragment = mUseInfoFragment;
			mCurrentSelectedIndex = 1;
			return;
		}
		//上传个人图片
		mCurrentFragment = mApplyUploadFragment;
		mCurrentSelectedIndex = 2;
	}


	private void fromSpecialSelect(){
		// -1 means no page was requested. Only 0 and 1 are honoured, each only when its profile
		// flag (isIdentifyVerification or isIsFaceCheck) is true; any other value or a false flag
		// keeps the step chosen by selectFragment.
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
		// The current step gets the in-progress icon and a title_bg label. The others show done or
		// unfinished from their profile flags with a light label. An index outside 0 to 2 matches
		// no case and leaves the icons as they are.
		switch (mCurrentSelectedIndex) {
			case 0:
				mIvCardBind.setImageResource(R.drawable.ic_verify_ing);
				if (mUseInfo.isAddBaseInfo()) {
					mIvUserInfo.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvUserInfo.setImageResource(R.drawable.ic_verify_unfinish);
				}
				if (mUseInfo.isInfoUpload()) {
					mIvUserInfoPhoto.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvUserInfoPhoto.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mTvCardBind.setTextColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
				mTvUserInfo.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				mTvUserInfoPhoto.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				break;
			case 1:
				if (mUseInfo.isBindCard()) {
					mIvCardBind.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvCardBind.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mIvUserInfo.setImageResource(R.drawable.ic_verify_ing);
				if (mUseInfo.isInfoUpload()) {
					mIvUserInfoPhoto.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvUserInfoPhoto.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mTvCardBind.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				mTvUserInfo.setTextColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));
				mTvUserInfoPhoto.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				break;

			case 2:
				if (mUseInfo.isBindCard()) {
					mIvCardBind.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvCardBind.setImageResource(R.drawable.ic_verify_unfinish);
				}

				if (mUseInfo.isAddBaseInfo()) {
					mIvUserInfo.setImageResource(R.drawable.ic_verify_done);
				}else{
					mIvUserInfo.setImageResource(R.drawable.ic_verify_unfinish);
				}
				mIvUserInfoPhoto.setImageResource(R.drawable.ic_verify_ing);
				mTvCardBind.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				mTvUserInfo.setTextColor(ContextCompat.getColor(mAppcontext,R.color.text_blank_light));
				mTvUserInfoPhoto.setTextColor(ContextCompat.getColor(mAppcontext,R.color.title_bg));

				break;
		}
	}

	class NewPagerAdapter extends FragmentPagerAdapter {

		public NewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in onCreate rather than new ones; every position other
			// than 0 or 1 maps to the upload fragment.
			if (position == 0) {
				return mBindCardFragment;
			} else if (position == 1) {
				return mUseInfoFragment;
			}else{
				return mApplyUploadFragment;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
