/*
 * Offers two ways on after automatic contract signing fails. One label goes back to card binding
 * with the BIND_CARD extra set to 2, and the other opens the upload screen. Both close this
 * screen.
 */
package com.mirito.wtkt;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mirito.wtkt.app.AppContext;

public class BankCardAutomaticFailActivity extends BaseActivity {
	private static final String TAG = "BankCardAutomaticFailActivity";
	@Override
	protected void initConentView() {
		setContentView(R.layout.activity_bankcard_automatic_fail);
	}

	@Override
	protected void initView() {
		initTitleBar(true, getString(R.string.enter_information), null);
	}

	@Override
	protected void setListener() {
		TextView tv_bind_new_bank_back = (TextView) findViewById(R.id.tv_bind_new_bank_back);
		tv_bind_new_bank_back.setOnClickListener(this);
		TextView tv_upload_line_information = (TextView) findViewById(R.id.tv_upload_line_information);
		tv_upload_line_information.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_bind_new_bank_back:
			Intent it = new Intent(this, BankCardBindActivity.class);
			it.putExtra(AppContext.BIND_CARD, 2);
			startActivity(it);
			// Finishing here keeps the failure screen out of the back stack once a path is chosen.
			finish();
			break;
		case R.id.tv_upload_line_information:
			Intent itUpload_line_information = new Intent(this, BankCardUploadActivity.class);
			startActivity(itUpload_line_information);
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
