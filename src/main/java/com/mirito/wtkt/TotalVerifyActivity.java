/*
 * Takes the user through two verification steps in a ViewPager, binding a bank card and then face
 * checking, with a step indicator above. onCreate creates the step pages and shows them through a
 * FragmentPagerAdapter; a user whose card is already bound starts on the face page. The start page
 * and each page change call updateSteps, which reads the user again from AppContext to mark the
 * current step and the finished ones. nextPage reloads user data before moving on and closes the
 * activity after the last step.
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
import com.mirito.wtkt.fragment.FaceSwipingFragment;

/**
 * 认证（刷脸用户）：绑定银行卡、刷脸两步
 */
public class TotalVerifyActivity extends BaseActivity {
	private ViewPager mPager;
	private Fragment[] mFragments;
	private ImageView[] mIvSteps;
	private TextView[] mTvSteps;
	private UserInfo mUseInfo;
	private AppContext mAppcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index order matters: 0 is card binding and 1 is face checking, matching mIvSteps,
		// mTvSteps and the done array in updateSteps.
		mFragments = new Fragment[]{new BindCardFragment(), new FaceSwipingFragment()};
		// Needs mPager and mUseInfo already set; initView and initConentView assign them, so both
		// must have run by this point.
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public int getCount() {
				return mFragments.length;
			}
		});
		// 已绑卡时从刷脸开始
		int first = mUseInfo.isBindCard() ? 1 : 0;
		mPager.setCurrentItem(first);
		// Draws the indicator for the start page. For example, a bound card gives first = 1, so
		// the face step is highlighted and the card step shows as done.
		updateSteps(first);
	}

	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_total_verify_new);
		mAppcontext = (AppContext) getApplicationContext();
		mUseInfo = mAppcontext.getUserInfo();
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.id_verify), null);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIvSteps = new ImageView[]{(ImageView) findViewById(R.id.iv_card_bind), (ImageView) findViewById(R.id.iv_user_info)};
		mTvSteps = new TextView[]{(TextView) findViewById(R.id.txt_card_bind), (TextView) findViewById(R.id.txt_user_info)};
		// The layout's second step is relabelled for face checking, and its third step and the
		// line leading to it are hidden, leaving two steps.
		mTvSteps[1].setText(R.string.face_swiping);
		findViewById(R.id.iv_user_info_photo).setVisibility(View.GONE);
		findViewById(R.id.txt_user_info_photo).setVisibility(View.GONE);
		findViewById(R.id.v_line04).setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateSteps(position);
			}
		});
	}

	/** 下一步；最后一步之后认证结束 */
	public void nextPage() {
		// Before the last page, user data is refreshed and the pager moves on one page; on the
		// last page the flow ends.
		if (mPager.getCurrentItem() < mFragments.length - 1) {
			mAppcontext.reloadUserInfo();// 上一步在服务器上改了用户数据
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		} else {
			finish();
		}
	}

	/** 当前一步高亮，其他步按完成与否显示 */
	private void updateSteps(int current) {
		// Reads the user again so the step states reflect data reloaded by nextPage.
		mUseInfo = mAppcontext.getUserInfo();
		boolean[] done = {mUseInfo.isBindCard(), mUseInfo.isIsFaceCheck()};
		for (int i = 0; i < mIvSteps.length; i++) {
			// The current step shows the in-progress icon even when it is done; the other steps
			// show done or unfinished. Only the current step's label gets title_bg.
			mIvSteps[i].setImageResource(i == current ? R.drawable.ic_verify_ing
					: done[i] ? R.drawable.ic_verify_done : R.drawable.ic_verify_unfinish);
			mTvSteps[i].setTextColor(ContextCompat.getColor(mAppcontext,
					i == current ? R.color.title_bg : R.color.text_blank_light));
		}
		// The connector after step one turns title_bg once the card is bound; nothing here sets it
		// back.
		if (done[0]) {
			findViewById(R.id.v_line03).setBackgroundColor(ContextCompat.getColor(mAppcontext, R.color.title_bg));
		}
	}
}
