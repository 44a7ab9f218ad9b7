package com.dravaren.prediction.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dravaren.prediction.R;

public class FRProgressDialog {

	Context context;
	String progressMessage, baseMessage;
	private volatile boolean processing = true;
	Thread thread;
	ImageView dialog_image;
	Animation rotateAnimation;
	Handler handler;
	FRDialog mDialog;

	/**
	 * Both fields start from the same text; baseMessage stays fixed as the base that the
	 * animated dots are measured against.
	 */
	public FRProgressDialog(Context context, String message) {
		this.context = context;
		handler = new Handler();
		this.baseMessage = message;
		this.progressMessage = message;
	}

	private void createDialog() {
		mDialog = new FRDialog(context);
		mDialog.setContentView(R.layout.dialog_layout);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// With this flag, touches outside the dialog go to the windows behind it while the spinner
		// shows.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.circle);
		dialog_image = (ImageView) mDialog.findViewById(R.id.dialog_image);
		dialog_image.startAnimation(rotateAnimation);
	}

	private void destroyDialog() {
		try {
			processing = false;
			thread = null;
			mDialog = null;
		} catch (Exception e) {
		}
	}

	public void showFRProgressDialog() {

		// A dialog still showing from an earlier call is cancelled, so it and its ticker end.
		if (mDialog != null)
			mDialog.cancel();
		createDialog();
		mDialog.show();
		// Set again here because cancel and destroy clear it, which lets the same instance be
		// shown a second time.
		processing = true;
		final FRDialog dialog = mDialog;

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Ticks every 500 ms until processing turns false or this dialog is dismissed,
					// for example with the back button; the update is posted to the handler's thread.
					while (processing && dialog.isShowing()) {
						Thread.sleep(500);
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Appends a dot every tick, cycling back once four dots are reached
								try {
									progressMessage = progressMessage + ".";
									// With base "Loading", four dots give "Loading...." and
									// cutting 3 chars leaves "Loading.", so the count cycles 1 to
									// 4.
									if (progressMessage
											.equalsIgnoreCase(baseMessage
													.concat("...."))) {
										int length = progressMessage.length();
										progressMessage = progressMessage
												.substring(0, length - 3);
									}
								} catch (Exception e) {
								}

							}
						});

					}

				} catch (Exception e) {
					if (AnnieTiangLog.IS_ERROR_ENABLED) {
						Log.e("Exception in show dialog method ",
								"in FRProgressDialog class" + e);
					}
				}

			}
		});
		thread.start();

	}

	public void cancelFRProgressDialog() {
		try {
			processing = false;
			// Throws if the dialog was never shown, since mDialog is still null; the catch logs
			// that.
			mDialog.cancel();
		} catch (Exception e) {
			if (AnnieTiangLog.IS_ERROR_ENABLED) {
				Log.e("Exception is ", e.toString());
			}
		}

	}
}
