package com.dravaren.prediction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravaren.prediction.R;

/**
 * activity showing login options for the user to login into the applications
 * extends {@link Activity}.
 */
public class LoginusingActivity extends Activity
{
	private Button fblogin;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		fblogin=(Button)findViewById(R.id.fblogin);
		// The login screen offers only the Facebook option; this activity finishes so Back does
		// not return here.
		fblogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent facbookIntent=new Intent(LoginusingActivity.this,FacebookLoginActivity.class);
				startActivity(facbookIntent);
				finish();
			}
		});

	}

}
