/*
 * Checks the name and phone fields, then builds a BookBean from the ListPropBean in the intent
 * plus the chosen viewing time, and stores it through DBHelper. The property id comes from the
 * separate propId extra, not from the bean. Only a successful insert closes the screen.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.BookBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.util.DBHelper;

/**
 * 预约看房: name, phone and a viewing time; the booking is kept only in the local reserv table.
 */
public class BookPropActivity extends Activity implements View.OnClickListener {
	private ListPropBean mPropBean;
	private EditText nameEditText;
	private EditText phoneEditText;
	private Spinner timeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_prop);
		mPropBean = (ListPropBean) getIntent().getSerializableExtra("resverBean");
		ImageButton backButton = (ImageButton) findViewById(R.id.book_back);
		ImageButton submitButton = (ImageButton) findViewById(R.id.book_submit);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		nameEditText = (EditText) findViewById(R.id.book_uname);
		phoneEditText = (EditText) findViewById(R.id.book_phone);
		timeSpinner = (Spinner) findViewById(R.id.book_spinner);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_back:
			finish();
			break;
		case R.id.book_submit:
			// The fields are checked in order and whitespace-only input counts as empty, so only
			// the first missing field is reported.
			if (nameEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
			} else if (phoneEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请填写您的联系方式", Toast.LENGTH_SHORT).show();
			} else {
				BookBean bean = new BookBean();
				bean.propId = getIntent().getStringExtra("propId");
				bean.propCoverUrl = mPropBean.propCoverUrl;
				bean.propTitle = mPropBean.propTitle;
				bean.propDist = mPropBean.propDist;
				bean.estateName = mPropBean.estateName;
				bean.bedRoomNum = mPropBean.bedRoomNum;
				bean.sitRoomNum = mPropBean.sitRoomNum;
				bean.propArea = mPropBean.propArea;
				bean.propPrice = mPropBean.propPrice;
				bean.saleType = mPropBean.saleType;
				// The stored time is the spinner entry's text as shown.
				bean.Look_time = timeSpinner.getSelectedItem().toString();
				DBHelper helper = new DBHelper(this, "mth.db", null, 1);
				// A false return is reported as this property already being booked, and the screen
				// stays open.
				if (helper.insertReservBean(bean)) {
					Toast.makeText(this, "预约成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "您已预约过该房源", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
}
