// Stand-in for the cascade address picker library (com.mrwujay.cascade): a plain screen where the user types the
// address; OK returns it as String extra "value". Views: EditText android.R.id.edit, Button android.R.id.button1.
package com.mrwujay.cascade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ChooseAddressActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(this);
		edit.setId(android.R.id.edit);
		edit.setHint("请输入地址");
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("value", edit.getText().toString().trim()));
				finish();
			}
		});
		root.addView(edit);
		root.addView(ok);
		setContentView(root);
	}
}
