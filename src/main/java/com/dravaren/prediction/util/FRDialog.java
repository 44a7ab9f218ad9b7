/*
 * A dialog with no title bar that keeps the context it was built with.
 */
package com.dravaren.prediction.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class FRDialog extends Dialog {
	
	Context context;

	public FRDialog(Context context) {
		super(context);
		// This must come before any content view is set, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;		
	}
}
