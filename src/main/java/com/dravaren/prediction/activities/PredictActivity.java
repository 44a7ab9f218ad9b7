/*
 * Shows one match, lets the signed-in user pick a goal count for each team and a coin stake on
 * three wheels, and sends the prediction through PredictManager. onCreate makes sure a user is
 * loaded, builds the views and a custom action bar, and fills the wheels. It uses a saved
 * prediction for the same match number if one exists, otherwise the fixture passed in the intent,
 * and also asks the server for the user's prediction through MyPredictionCallBack. On a successful
 * submit, AsynchTaskCallBack stores the returned coin balance and copies the submitted values into
 * the app-wide lists through updateFixture. The fields teamonegoal, teamtwogoal, coinsEntered,
 * fixture and currentMatchId carry this state between the steps and also feed the share image.
 * ShareAsyncTask draws that image on the UI thread, writes it to a cache file and offers it
 * through a send chooser.
 */
package com.dravaren.prediction.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dravaren.prediction.Predictit;
import com.dravaren.prediction.R;
import com.dravaren.prediction.adapters.WheelGoalAdapter;
import com.dravaren.prediction.constants.ConfigConstants;
import com.dravaren.prediction.customviews.crouton.Crouton;
import com.dravaren.prediction.customviews.crouton.Style;
import com.dravaren.prediction.dao.UserDAO;
import com.dravaren.prediction.managers.DbManager;
import com.dravaren.prediction.managers.PredictManager;
import com.dravaren.prediction.models.Fixture;
import com.dravaren.prediction.models.PredictItResponse;
import com.dravaren.prediction.models.PredictionResponseHolder;
import com.dravaren.prediction.models.UserObject;
import com.dravaren.prediction.util.AnimationFactory;
import com.dravaren.prediction.util.AnimationFactory.FlipDirection;
import com.dravaren.prediction.util.CircularImageLoader;
import com.dravaren.prediction.util.FileCache;
import com.dravaren.prediction.util.FontUtil;
import com.dravaren.prediction.util.FontUtil.FontType;
import com.dravaren.prediction.util.NetChecker;
import com.dravaren.prediction.util.UtilValidate;
import com.dravaren.prediction.util.Utils;
import com.dravaren.prediction.webservice.AsyncTaskCallBack;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class PredictActivity extends SherlockFragmentActivity {

	/**
	 * Passed as the request code to predictMygoal; the onFinish methods of AsynchTaskCallBack do
	 * not branch on the code they receive.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * Heading text put into the custom action bar by setImagesandText.
	 */
	private static final String Title = "Predict It";

	private static final String TAG = PredictActivity.class.getName();

	/**
	 * Loaded in initViews; MyGestureDetector installs the left pair before showNext and the right
	 * pair before showPrevious.
	 */
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private ViewFlipper viewFlipper;
	private EditText edittext_teamone_goal, edittext_teamtwo_goal,
			edittext_coins;
	private TextView teamone_name, teamwo_name, coins_text, rank_text;
	private WheelView goal1Wheel, goal2Wheel, coinWheel;

	private ProgressBar progressBar;

	private Button activity_predict_predict__button;

	private Fixture fixture;

	private CircularImageLoader circularImageLoader;

	private LayoutInflater inflater;

	private ImageView menu_selection_icon, actionBarBackImage;

	private TextView menu_heading;

	private LinearLayout menu_icon_layout;

	/**
	 * The goal strings start at "0" and hold the loaded or last-submitted values, which the share
	 * image prints. coinsEntered is first set to the user's balance by setImagesandText and
	 * replaced by the coin wheel value on submit. userid is read on submit.
	 */
	private String fbid = null, coinsEntered = "0", teamonegoal = "0",
			teamtwogoal = "0", userid = null;

	private Predictit predictit;
	protected ListFragment mFrag;

	private ViewAnimator viewAnimator;

	private ImageView infoImageView, closeBtn, teamonelogo, teamtwologo,
			userProfilePic, shareButton;

	private TextView text_details, stadium, match_time,
			coinsRemainingView;

	private ScrollView scrollView;

	/**
	 * Pixel and pixel-per-second limits for a page swipe. A fling counts only if the vertical
	 * drift is at most 250, the horizontal travel exceeds 120 and the horizontal speed exceeds
	 * 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private float lastX;
	private FileCache fileCache;

	/**
	 * Set after a prediction request has been handed off, and cleared by every onFinish of
	 * AsynchTaskCallBack. While it is true, the predict button ignores presses, so a second
	 * request cannot be sent before the first answers.
	 */
	private boolean isPredicting = false;
	/**
	 * Holds "0" until onCreate reads it from the intent, and MyPredictionCallBack may replace it
	 * with the server's match id. updateFixture matches the app-wide lists against this value.
	 */
	private String currentMatchId = "0";

	private AsynchTaskCallBack asynchTaskCallBack;

	/**
	 * Inflated on the first share and reused afterwards, with its ShareHolder kept in the view
	 * tag.
	 */
	private View shareView;

	/**
	 * Caches the child views of the share layout so later shares skip the findViewById lookups.
	 */
	static class ShareHolder {
		TextView textHead, team1Name, team2Name, team1Goal, team2Goal,
				profilePicName;
		ImageView team1Flag, team2Flag, profilePic;
	}

	/**
	 * This returns the user's saved prediction whose match number equals that of lookupFixture.
	 * It uses the in-memory list when present and falls back to the file cache, and returns null
	 * when nothing matches.
	 */
	private Fixture getMyPrediction(Fixture lookupFixture) {
		// When predictit is null this falls to the cache loader, which then also returns null, so
		// the method returns null.
		List<Fixture> myPredictions = null;

		if (predictit != null && predictit.getMyPredictions() != null) {
			myPredictions = predictit.getMyPredictions();
		} else {
			myPredictions = loadMyPredictionsFromCache();
		}

		// Matching ignores case; a null match number on either side throws NullPointerException,
		// which in onCreate ends in the outer catch.
		if (myPredictions != null) {
			for (Fixture fixtureInner : myPredictions) {
				if (fixtureInner.getMatch_no().equalsIgnoreCase(
						lookupFixture.getMatch_no())) {
					return fixtureInner;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the in-memory list if present, else the object cached under the user's fb id plus
	 * "_myPredictions", cast to a list. It returns null when there is no app object, no user or no
	 * cache entry, and a cached object that is not an ArrayList throws ClassCastException.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private List<Fixture> loadMyPredictionsFromCache() {
		List<Fixture> list = null;
		if (predictit == null) {
			return list;
		}
		if (predictit.getMyPredictions() != null) {
			return predictit.getMyPredictions();
		}
		if (predictit.getUserObject() != null) {
			Object obj = fileCache.loadCache(predictit.getUserObject()
					.getFb_id() + "_myPredictions");

			if (obj != null) {
				list = (ArrayList<Fixture>) obj;
				return list;
			}
		}
		return list;
	}

	/**
	 * All setup runs in one try, so any exception is logged and the activity finishes. The order
	 * matters: predictit must be set before it is read, and the action bar views must be bound
	 * before setImagesandText and the listeners use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// finish() here only schedules the close, so the remaining steps still run even when
			// no user exists.
			checkForData();
			setContentView(R.layout.activity_predict_layout);
			// Sets predictit, circularImageLoader, fileCache and inflater, which every step below
			// relies on.
			initManagers();
			initViews();
			// Binds menu_heading, menu_selection_icon, actionBarBackImage, shareButton and the
			// progress bar from the custom action bar, replacing the progress bar found by
			// initViews.
			ActionbarView();
			setImagesandText();

			// Appending the current time in milliseconds makes the URL different on every visit;
			// the id placeholder is then swapped for the user's fb id.
			String url = ConfigConstants.FB_PROFILE_PIC_URL_SQUARE
					+ System.currentTimeMillis();
			String profilePicUrl = url.replace(ConfigConstants.FB_ID_PLACEHOLDER, predictit
					.getUserObject().getFb_id());

			circularImageLoader.DisplayCircularImage(profilePicUrl, 0,
					userProfilePic, 80, false);

			// With a balance of "12" this reads "You have 12 coin/s remaining."
			if (predictit.getUserObject() != null
					&& predictit.getUserObject().getCoins() != null) {
				coinsRemainingView.setText("You have "
						+ predictit.getUserObject().getCoins()
						+ " coin/s remaining.");
			}

			// Shares the current prediction image; the argument 0 given to execute is not read by
			// doInBackground.
			shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						new ShareAsyncTask().execute(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The same detector handles touches on the scroll view and, through onTouchEvent, on
			// the activity. onFling returns false, so a fling is not consumed and the scroll view
			// still scrolls.
			gestureDetector = new GestureDetector(
					new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			scrollView.setOnTouchListener(gestureListener);

			Intent i = getIntent();

			// The caller must supply a Fixture under "fixture". If it is missing, intentFixture is
			// null, the call below throws, and the outer catch finishes the activity.
			final Fixture intentFixture = i.getParcelableExtra("fixture");

			// A fixture opened from the user's prediction list carries the match in getMatch_id,
			// and an ordinary fixture carries it in getId. This flag selects which of the two
			// becomes currentMatchId.
			boolean isFromMyprediction = i.getBooleanExtra(
					"from_myprediction", false);

			// The local lookup uses the match number, not the id, so it does not depend on which
			// id field applies.
			Fixture predictionFixture = getMyPrediction(intentFixture);

			if (isFromMyprediction) {
				currentMatchId = intentFixture.getMatch_id();
			} else {
				currentMatchId = intentFixture.getId();
			}
			// The predict listener reads this final copy. A later change to currentMatchId by
			// MyPredictionCallBack affects updateFixture but not the id sent in the request.
			final String matchid = currentMatchId;
			fixture = intentFixture;

			// If MyPredictionCallBack receives a prediction, it sets the same goal and coin
			// fields, wheels and fixture as the code below, so whichever runs last decides what is
			// shown.
			fetchMyPrediction();

			if (intentFixture != null) {
				// A saved prediction for the same match number takes priority over the values
				// carried by the intent's fixture.
				if (predictionFixture != null) {
					fixture = predictionFixture;

					edittext_teamone_goal
							.setText(predictionFixture.getTeam1_goal());
					edittext_teamtwo_goal
							.setText(predictionFixture.getTeam2_goal());
					teamonegoal = predictionFixture.getTeam1_goal();
					teamtwogoal = predictionFixture.getTeam2_goal();

					// The wheel index equals the goal count, because submit reads the goal back as
					// String.valueOf(getCurrentItem()). " 2 " trims to item 2, while a null or
					// non-numeric value leaves the wheel where it was.
					try {
						goal1Wheel.setCurrentItem(Integer
								.parseInt(predictionFixture.getTeam1_goal()
										.trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						goal2Wheel.setCurrentItem(Integer
								.parseInt(predictionFixture.getTeam2_goal()
										.trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					fixture = intentFixture;

					edittext_teamone_goal.setText(intentFixture.getTeam1_goal());
					edittext_teamtwo_goal.setText(intentFixture.getTeam2_goal());
					teamonegoal = intentFixture.getTeam1_goal();
					teamtwogoal = intentFixture.getTeam2_goal();

					try {
						goal1Wheel.setCurrentItem(Integer.parseInt(intentFixture
								.getTeam1_goal().trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						goal2Wheel.setCurrentItem(Integer.parseInt(intentFixture
								.getTeam2_goal().trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Both the close and info icons flip the top animator; the info icon first fills
				// the details text, so the flip reveals it.
				closeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationFactory.flipTransition(viewAnimator,
								FlipDirection.LEFT_RIGHT);

					}
				});
				infoImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						text_details.setText("Match number :"
								+ intentFixture.getMatch_no()
								+ "\nMatch between "
								+ intentFixture.getTeam1_name()
								+ " and "
								+ intentFixture.getTeam2_name() + " is on"
								+ intentFixture.getVenue());
						AnimationFactory.flipTransition(viewAnimator,
								FlipDirection.LEFT_RIGHT);

					}
				});

				// A null from Utils.getTime means the date could not be parsed, so the raw string
				// is shown instead.
				Date date = Utils.getTime(intentFixture.getDate());
				if (date != null) {
					match_time.setText(date.toLocaleString());
				} else {
					match_time.setText(intentFixture.getDate());
				}

				// The coin stake follows the same priority as the goals: the saved prediction
				// first, then the intent's fixture.
				if (predictionFixture != null) {
					edittext_coins.setText(predictionFixture.getCoins());
					try {
						coinWheel.setCurrentItem(Integer
								.parseInt(predictionFixture.getCoins()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					edittext_coins.setText(intentFixture.getCoins());
					try {
						coinWheel.setCurrentItem(Integer.parseInt(intentFixture
								.getCoins()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				stadium.setText(intentFixture.getVenue());

				menu_heading.setTypeface(FontUtil
						.getTypeface(this, FontType.TITLE_FONT));
				circularImageLoader.DisplayCircularImage(intentFixture
						.getTeam1_round_logo(), 0, teamonelogo, 80, false);
				circularImageLoader.DisplayCircularImage(intentFixture
						.getTeam2_round_logo(), 0, teamtwologo, 80, false);
				teamone_name.setText(intentFixture.getTeam1_name());
				teamwo_name.setText(intentFixture.getTeam2_name());
				// Coins and rank come from DbManager's current user record, not from predictit's
				// user object.
				coins_text.setText(DbManager.getInstance()
						.getCurrentUserDetails().getCoins());
				rank_text.setText(DbManager.getInstance()
						.getCurrentUserDetails().getRank());

			}

			// Uses the app user object's fb id and falls back to the "fbid" entry of the logged-in
			// user's database record.
			if (predictit.getUserObject().getFb_id() != null) {
				fbid = predictit.getUserObject().getFb_id();
			} else {
				fbid = DbManager.getInstance()
						.getCurrentUserDetailsfromCurrentlyLoggedUser().get("fbid");
			}

			actionBarBackImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			menu_selection_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// On press the goals are read from the wheels. A zero coin stake while the user holds
			// coins first asks for confirmation; otherwise the prediction is sent directly.
			activity_predict_predict__button
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Presses are ignored while a request is in flight.
								if (isPredicting == false) {

									teamonegoal = String
											.valueOf(goal1Wheel.getCurrentItem());
									teamtwogoal = String
											.valueOf(goal2Wheel.getCurrentItem());

									if (teamonegoal.equalsIgnoreCase("")
											|| teamtwogoal
													.equalsIgnoreCase("")) {
										Crouton
												.makeText(
														PredictActivity.this,
														"You missed to enter goals. Please enter it.!",
														Style.ALERT).show();
									} else {

										// For example, a balance of "5" with the coin wheel at 0
										// opens the dialog, while a balance of "0" or null, or a
										// stake of 3, goes straight to the else branch.
										if (coinWheel.getCurrentItem() == 0
												&& predictit.getUserObject()
														.getCoins() != null
												&& !predictit.getUserObject()
														.getCoins()
														.equalsIgnoreCase("0")) {

											AlertDialog.Builder alertDialog = new AlertDialog.Builder(
													PredictActivity.this);

											// Setting Dialog Title
											alertDialog
													.setTitle("Predictit");

											String coins = null;
											try {
												coins = predictit
														.getUserObject()
														.getCoins();
											} catch (Exception e) {
												e.printStackTrace();
											}

											String message;
											if (coins != null) {
												// Picks the singular wording only for exactly "1"
												// coin.
												if (coins
														.equalsIgnoreCase("1")) {
													message = "You have "
															+ coins
															+ " coin remaining. You can apply coins here by swipping.\n\n";
												} else {
													message = "You have "
															+ coins
															+ " coins remaining. You can apply coins here by swipping.\n\n";
												}
											} else {
												message = "You can apply coins here by swipping which is optional.\n\n";
											}

											// Setting Dialog Message
											alertDialog.setMessage(message);

											// Only closes the dialog, so the user can turn the
											// coin wheel; nothing is sent.
											alertDialog
													.setPositiveButton(
															"Apply Coins",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.cancel();
																}
															});

											alertDialog
													.setNegativeButton(
															"Predict anyway",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog
																			.cancel();

																	// The values are read again when this button is
																	// pressed and sent with a stake of whatever the coin
																	// wheel shows, here 0.
																	teamonegoal = String
																			.valueOf(goal1Wheel
																					.getCurrentItem());
																	teamtwogoal = String
																			.valueOf(goal2Wheel
																					.getCurrentItem());
																	coinsEntered = String
																			.valueOf(coinWheel
																					.getCurrentItem());
																	userid = predictit
																			.getUserObject()
																			.getId();

																	Log
																			.e(
																					"",
																					"teamonegoal"
																							+ teamonegoal);
																	Log
																			.e(
																					"",
																					"teamtwogoal"
																							+ teamtwogoal);
																	Log
																			.e(
																					"",
																					"coins EITTEXT"
																							+ coinsEntered);
																	// coinsEntered comes from String.valueOf, which
																	// never yields an empty string; it is defaulted to
																	// "0" if empty.
																	if (UtilValidate
																			.isEmpty(coinsEntered)) {
																		coinsEntered = "0";
																	}
																	Log
																			.e(
																					"",
																					"userid"
																							+ userid);
																	Log
																			.e(
																					"",
																					"COINS DB"
																							+ predictit
																									.getUserObject()
																									.getCoins());

																	// The request is sent only when the user object has
																	// both a coin balance and an id; otherwise the click
																	// does nothing and shows no message.
																	if (UtilValidate
																			.isNotNull(predictit
																					.getUserObject()
																					.getCoins())
																			&& UtilValidate
																					.isNotNull(predictit
																							.getUserObject()
																							.getId())) {

																		// Returns before the progress bar or isPredicting
																		// change, so the user can retry once connected.
																		if (!NetChecker
																				.isConnected(PredictActivity.this)) {
																			Crouton
																					.makeText(
																							PredictActivity.this,
																							"No internet Connection is available!",
																							Style.ALERT)
																					.show();
																			return;
																		}

																		try {
																			showprogressBar();
																			asynchTaskCallBack = new AsynchTaskCallBack();
																			// REQUEST_CODE identifies the prediction call, and
																			// the callback receives it.
																			PredictManager
																					.getInstance()
																					.predictMygoal(
																							PredictActivity.this,
																							asynchTaskCallBack,
																							REQUEST_CODE,
																							teamonegoal,
																							teamtwogoal,
																							coinsEntered,
																							matchid,
																							userid);

																			// Set only after predictMygoal returns without
																			// throwing; if it throws, the flag stays false and
																			// the user may press again.
																			isPredicting = true;
																		} catch (Exception e) {
																			Crouton
																					.makeText(
																							PredictActivity.this,
																							"Prediction failed! Please try again.",
																							Style.ALERT)
																					.show();
																		}
																	}

																}
															});
											// Showing Alert Message
											alertDialog.show();
										} else {
											{
												// The same sending steps as the dialog's "Predict
												// anyway" path, run without asking.
												teamonegoal = String
														.valueOf(goal1Wheel
																.getCurrentItem());
												teamtwogoal = String
														.valueOf(goal2Wheel
																.getCurrentItem());
												coinsEntered = String
														.valueOf(coinWheel
																.getCurrentItem());
												userid = predictit
														.getUserObject()
														.getId();

												Log.e("", "teamonegoal"
														+ teamonegoal);
												Log.e("", "teamtwogoal"
														+ teamtwogoal);
												Log.e("", "coins EITTEXT"
														+ coinsEntered);
												if (UtilValidate
														.isEmpty(coinsEntered)) {
													coinsEntered = "0";
												}
												Log.e("", "userid" + userid);
												Log
														.e(
																"",
																"COINS DB"
																		+ predictit
																				.getUserObject()
																				.getCoins());

												if (UtilValidate
														.isNotNull(predictit
																.getUserObject()
																.getCoins())
														&& UtilValidate
																.isNotNull(predictit
																		.getUserObject()
																		.getId())) {

													if (!NetChecker
															.isConnected(PredictActivity.this)) {
														Crouton
																.makeText(
																		PredictActivity.this,
																		"No internet Connection is available!",
																		Style.ALERT)
																.show();
														return;
													}

													try {
														showprogressBar();
														asynchTaskCallBack = new AsynchTaskCallBack();
														PredictManager
																.getInstance()
																.predictMygoal(
																		PredictActivity.this,
																		asynchTaskCallBack,
																		REQUEST_CODE,
																		teamonegoal,
																		teamtwogoal,
																		coinsEntered,
																		matchid,
																		userid);

														isPredicting = true;
													} catch (Exception e) {
														Crouton
																.makeText(
																		PredictActivity.this,
																		"Prediction failed! Please try again.",
																		Style.ALERT)
																.show();
													}
												}

											}
										}
									}
								}
							} catch (NumberFormatException e) {
								Crouton.makeText(PredictActivity.this,
										"Error - " + e.getMessage(),
										Style.ALERT).show();
								Log.e(TAG,
										"Exception occured while doing prediction ",
										e);
							} catch (Exception e) {
								Log.e(TAG, "Error - " + e.getMessage(), e);
							}
						}
					});

		} catch (Exception e) {
			Log.e(TAG, "Exception occured while creating Predict activity", e);
			finish();
		}

	}

	/**
	 * Without a stored user it opens the login screen and finishes this activity. Otherwise it
	 * loads the user into the application object from the database if the object has none yet.
	 */
	private void checkForData() {
		if (!DbManager.getInstance().isUserExisting()) {
			Log.e(TAG, "no user logged in");
			Intent intent = new Intent(this, LoginusingActivity.class);
			startActivity(intent);
			finish();
		} else {
			if (((Predictit) getApplicationContext()).getUserObject() == null) {
				Predictit predictit = (Predictit) getApplicationContext();
				UserObject currentUserObj = DbManager.getInstance()
						.getCurrentUserDetails();
				predictit.setUserObject(currentUserObj);
			}
		}
	}

	/**
	 * Must run after ActionbarView has bound the heading and icon. It seeds coinsEntered with the
	 * balance until a submit replaces it.
	 */
	private void setImagesandText() {
		menu_heading.setText(Title);
		menu_selection_icon.setImageResource(R.drawable.ic_ab_back_holo_light);
		coinsEntered = predictit.getUserObject().getCoins();
	}

	/**
	 * Replaces the title and home icon with the custom layout and makes its back and share icons
	 * visible. The views it binds are looked up in that layout, not the activity's.
	 */
	private void ActionbarView() {

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		Drawable d = getResources().getDrawable(
				R.drawable.custom_action_bar_style);
		getSupportActionBar().setBackgroundDrawable(d);

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(R.drawable.menu_icon);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.custom_action_bar, null);
		getSupportActionBar().setCustomView(v,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));

		menu_selection_icon = (ImageView) v.findViewById(R.id.menu_selection_icon);
		menu_heading = (TextView) v.findViewById(R.id.menu_heading);

		menu_icon_layout = (LinearLayout) v.findViewById(R.id.menu_icon_layout);

		actionBarBackImage = (ImageView) v.findViewById(R.id.action_bar_back);
		actionBarBackImage.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) v.findViewById(R.id.actionbar_progress_bar);

		shareButton = (ImageView) v.findViewById(R.id.action_bar_share_icon);
		shareButton.setVisibility(View.VISIBLE);

	}

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * Touches outside the scroll view reach the same swipe detector that onCreate builds.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		return gestureDetector.onTouchEvent(touchevent);
	}

	/**
	 * Binds the activity layout and sets up the three wheels the same way: five visible rows and a
	 * WheelGoalAdapter each.
	 */
	private void initViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		// This lookup is replaced when ActionbarView later binds the action bar's own progress
		// bar.
		progressBar = (ProgressBar) findViewById(R.id.actionbar_progress_bar);

		coins_text = (TextView) findViewById(R.id.coins);
		rank_text = (TextView) findViewById(R.id.rank);

		teamonelogo = (ImageView) findViewById(R.id.teamonelogo);
		teamtwologo = (ImageView) findViewById(R.id.teamtwologo);

		teamone_name = (TextView) findViewById(R.id.teamone_name);
		teamwo_name = (TextView) findViewById(R.id.teamwo_name);

		edittext_teamone_goal = (EditText) findViewById(R.id.edittext_teamone_goal);
		edittext_teamtwo_goal = (EditText) findViewById(R.id.edittext_teamtwo_goal);
		edittext_coins = (EditText) findViewById(R.id.edittext_coins);

		activity_predict_predict__button = (Button) findViewById(R.id.activity_predict_predict__button);

		stadium = (TextView) findViewById(R.id.stadium);
		match_time = (TextView) findViewById(R.id.match_time);
		viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper_top);

		infoImageView = (ImageView) findViewById(R.id.imageInfo);
		closeBtn = (ImageView) findViewById(R.id.imageclose);
		text_details = (TextView) findViewById(R.id.text_details);

		scrollView = (ScrollView) findViewById(R.id.activity_predict_scrollview);

		slideLeftIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		this.userProfilePic = (ImageView) findViewById(R.id.activity_predict_profile_pic);
		this.coinsRemainingView = (TextView) findViewById(R.id.activity_predict_coins_remain);

		goal1Wheel = (WheelView) findViewById(R.id.activity_predict_goal1_wheel);
		// The shadow colours fade white from opaque through partly transparent to fully
		// transparent.
		goal1Wheel.setVisibleItems(5);
		goal1Wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		goal1Wheel.setWheelForeground(R.drawable.wheel_val_holo);
		goal1Wheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x00FFFFFF);
		goal1Wheel.setViewAdapter(new WheelGoalAdapter(this));

		goal2Wheel = (WheelView) findViewById(R.id.activity_predict_goal2_wheel);
		goal2Wheel.setVisibleItems(5);
		goal2Wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		goal2Wheel.setWheelForeground(R.drawable.wheel_val_holo);
		goal2Wheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x00FFFFFF);
		goal2Wheel.setViewAdapter(new WheelGoalAdapter(this));

		coinWheel = (WheelView) findViewById(R.id.activity_predict_coins_wheel);
		coinWheel.setVisibleItems(5);
		coinWheel.setWheelBackground(R.drawable.wheel_bg_holo);
		coinWheel.setWheelForeground(R.drawable.wheel_val_holo);
		coinWheel.setShadowColor(0xFFFFFFFF, 0xAAFFFFFF, 0x00FFFFFF);
		coinWheel.setViewAdapter(new WheelGoalAdapter(this));
	}

	/**
	 * The application object is cast to Predictit, which holds the user object and the shared
	 * fixture lists.
	 */
	private void initManagers() {
		predictit = (Predictit) getApplicationContext();
		circularImageLoader = new CircularImageLoader(this);
		fileCache = new FileCache(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Plays the custom exit transition after the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	/**
	 * A fling from x=400 to x=200 with 30 px vertical drift and velocityX -900 passes all three
	 * limits, so the flipper shows the next page. Any exception, such as a null start event, is
	 * ignored.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Fails the swipe if the vertical drift is too large.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
				}
			} catch (Exception e) {
			}
			return false;
		}

	}

	/**
	 * Pending croutons are dropped when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		Crouton.cancelAllCroutons();
		super.onPause();
	}

	/**
	 * A failure while resuming is logged and closes the screen.
	 */
	@Override
	protected void onResume() {
		try {

			super.onResume();
		} catch (Exception e) {
			Log.e(TAG, "Exception occured while resuming predict activity.", e);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Checks for null because progressBar is unset if onCreate failed before ActionbarView.
	 */
	private void showprogressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the bar's space in the action bar layout.
	 */
	private void hideProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds and writes the image on the calling thread, then offers it in a chooser. If the write
	 * failed, the stream extra is null.
	 */
	private void share() {
		Uri imageUri = getShareImageUri(getShareImageBitmap());

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("image/*");
		share
				.putExtra(
						Intent.EXTRA_SUBJECT,
						"Visit the link from your android device - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
		share
				.putExtra(
						Intent.EXTRA_TEXT,
						"Visit the link from your android device - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(share, "Share"));
	}

	/**
	 * Opens a Facebook feed dialog on the active session with the given text, image URL and store
	 * link.
	 */
	private void publishFeedDialog(String imgString, String headString,
			String descString) {
		Bundle params = new Bundle();
		params.putString("name", headString);
		params.putString("caption", "PREDICT IT");
		params.putString("description", descString);
		params.putString("link",
				"https://play.google.com/store/apps/details?id=com.dravaren.prediction");
		params.putString("picture", imgString);

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(PredictActivity.this,
				Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						// No error with a post id means the story was posted, while no error and
						// no id means the user cancelled.
						if (error == null) {
							// When the story is posted, echo the success
							// and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(PredictActivity.this,
										"Posted story, id: " + postId,
										Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast
										.makeText(
												PredictActivity.this
														.getApplicationContext(),
												"Publish cancelled",
												Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(
									PredictActivity.this.getApplicationContext(),
									"Publish cancelled", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Generic, ex: network error
							Toast.makeText(
									PredictActivity.this.getApplicationContext(),
									"Error posting story", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}).build();
		feedDialog.show();
	}

	/**
	 * Returns the stakes "0" up to the balance, so "3" gives {"0","1","2","3"}. An unparseable or
	 * missing balance gives {"0"}, a balance of -1 gives an empty array, and lower values throw
	 * NegativeArraySizeException.
	 */
	private String[] getCoinsArray() {
		int coins = 0;
		try {
			coins = Integer.parseInt(predictit.getUserObject().getCoins());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The size is coins + 1 so that the balance itself is a valid stake.
		String arr[] = new String[coins + 1];
		for (int i = 0; i <= coins; i++) {
			arr[i] = String.valueOf(i);
		}
		return arr;
	}

	/**
	 * Copies the submitted goals and coins into the app-wide lists so other screens show the new
	 * prediction without reloading. Fixtures are matched on getId and my predictions on
	 * getMatch_id, both against currentMatchId.
	 */
	private void updateFixture() {
		Fixture fixtureUpdated = null;
		if (predictit != null && predictit.getFixtures() != null) {
			List<Fixture> fixtures = predictit.getFixtures();
			for (Fixture fixture : fixtures) {
				if (fixture.getId().equalsIgnoreCase(currentMatchId)) {
					fixture.setTeam1_goal(teamonegoal);
					fixture.setTeam2_goal(teamtwogoal);
					fixture.setCoins(coinsEntered);
					fixtureUpdated = fixture;
					Log.i(TAG, "updated fixtures.");
					break;
				}
			}
		}

		if (predictit != null && predictit.getMyPredictions() != null) {
			List<Fixture> fixtures = predictit.getMyPredictions();
			boolean hasUpdated = false;
			for (Fixture fixture : fixtures) {
				if (fixture.getMatch_id().equalsIgnoreCase(currentMatchId)) {
					fixture.setTeam1_goal(teamonegoal);
					fixture.setTeam2_goal(teamtwogoal);
					fixture.setCoins(coinsEntered);
					hasUpdated = true;
					Log.i(TAG, "updated my predictions.");
					break;
				}
			}
			// If the match has no prediction yet, the fixture object just updated is also put at
			// the head of the prediction list. Its match id is set from its id so that later
			// getMatch_id matches find it, and the same object now sits in both lists.
			if (!hasUpdated && fixtureUpdated != null) {
				fixtureUpdated.setMatch_id(fixtureUpdated.getId());
				predictit.getMyPredictions().add(0, fixtureUpdated);
			}
		} else {
			Log.i(TAG, "No mypredictions");
		}

	}

	/**
	 * The image shows teamonegoal and teamtwogoal, which hold the loaded values before a submit
	 * and the wheel values after one. The logos and profile picture reuse the drawables of the
	 * on-screen views.
	 */
	private Bitmap getShareImageBitmap() {
		ShareHolder shareHolder = null;
		// The first call inflates and caches the layout; later calls reuse the holder kept in the
		// view tag.
		if (shareView == null) {
			shareView = inflater.inflate(R.layout.share_image_layout, null);
			shareHolder = new ShareHolder();
			shareView.setTag(shareHolder);
			shareHolder.textHead = (TextView) shareView
					.findViewById(R.id.share_image_layout_heading);
			shareHolder.team1Flag = (ImageView) shareView
					.findViewById(R.id.share_image_layout_team_1);
			shareHolder.team2Flag = (ImageView) shareView
					.findViewById(R.id.share_image_layout_team_2);
			shareHolder.profilePic = (ImageView) shareView
					.findViewById(R.id.share_image_layout_profile_pic);
			shareHolder.team1Goal = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_1_goal);
			shareHolder.team2Goal = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_2_goal);
			shareHolder.team1Name = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_1_name);
			shareHolder.team2Name = (TextView) shareView
					.findViewById(R.id.share_image_layout_team_2_name);
			shareHolder.profilePicName = (TextView) shareView
					.findViewById(R.id.share_image_layout_profile_name);

		} else {
			shareHolder = (ShareHolder) shareView.getTag();
		}
		try {
			Predictit appCxt = (Predictit) getApplicationContext();
			shareHolder.profilePicName.setText(appCxt.getUserObject()
					.getFirst_name()
					+ " "
					+ appCxt.getUserObject().getLast_name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareHolder.team1Flag.setImageDrawable(teamonelogo.getDrawable());
		shareHolder.team2Flag.setImageDrawable(teamtwologo.getDrawable());
		shareHolder.profilePic.setImageDrawable(userProfilePic.getDrawable());
		shareHolder.textHead.setTypeface(FontUtil.getTypeface(this,
				FontType.FONT_DROID_SERIF_BOLD_ITALIC));
		shareHolder.team1Name.setTypeface(FontUtil.getTypeface(this,
				FontType.FONT_DROID_SERIF_BOLD_ITALIC));
		shareHolder.team2Name.setTypeface(FontUtil.getTypeface(this,
				FontType.FONT_DROID_SERIF_BOLD_ITALIC));

		shareHolder.textHead.setText("My prediction");
		shareHolder.team1Name.setText(fixture.getTeam1_name());
		shareHolder.team2Name.setText(fixture.getTeam2_name());
		// A failure to read the user's name is caught above and leaves the name unchanged, so the
		// rest of the image is still built.
		shareHolder.team1Goal.setText(teamonegoal);
		shareHolder.team2Goal.setText(teamtwogoal);
		return createDrawableFromView(this, shareView);
	}

	/**
	 * The image is written to a fixed "tmp.png" in the cache directory, so each share overwrites
	 * the previous one. It returns null if writing failed.
	 */
	private File getShareimageFile(Bitmap bitmap) {
		// Always writes the same "tmp.png" in the cache directory.
		File outTmpImageFile = new File(fileCache.getCashDir(), "tmp.png");
		try (FileOutputStream fOut = new FileOutputStream(outTmpImageFile)) {
			// PNG is lossless, so Android ignores the quality value 85.
			bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return outTmpImageFile;
	}

	/**
	 * Returns a file URI, or null when the image could not be written.
	 */
	private Uri getShareImageUri(Bitmap bitmap) {

		File f = getShareimageFile(bitmap);
		return f == null ? null : Uri.fromFile(f);
	}

	/**
	 * The view is measured within the screen size and laid out at its measured size because it
	 * was never attached to a window. The bitmap takes the measured size.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context must be an Activity; any other context throws ClassCastException.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		// AT_MOST lets the wrap_content view take its own size up to the screen. On a 1080x1920
		// screen, content needing 600x400 gives a 600x400 bitmap.
		view.measure(MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * The bitmap is always the full display size, and the view is laid out to fill it whatever its
	 * content.
	 */
	public Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the display
		Bitmap returnedBitmap = Bitmap.createBitmap(getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// draw the view on the canvas

		view.layout(0, 0, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());

		view.draw(canvas);
		// return the bitmap
		return returnedBitmap;
	}

	/**
	 * Starts the server lookup of this user's prediction for currentMatchId. It returns true only
	 * when the request was handed to PredictManager; false means no connection, or the call threw,
	 * and the progress bar is hidden again.
	 */
	private boolean fetchMyPrediction() {
		// Must run after currentMatchId is set, because the request uses it. Request code 0 is
		// passed, which MyPredictionCallBack does not check.
		boolean requestStarted = false;
		if (!NetChecker.isConnected(this)) {
			Crouton.makeText(this, "No internet Connection is available!",
					Style.ALERT).show();
		} else {
			MyPredictionCallBack myPredictionCallBack = new MyPredictionCallBack();
			showprogressBar();
			try {
				// A throw here hides the progress bar again, so it does not stay spinning.
				PredictManager.getInstance().getMyPredictions(this,
						myPredictionCallBack, 0, currentMatchId,
						predictit.getUserObject().getId());
				requestStarted = true;
			} catch (Exception e) {
				hideProgressBar();
				requestStarted = false;
			}

		}
		return requestStarted;
	}

	/**
	 * Every onFinish variant clears isPredicting and hides the progress bar. Only the Object
	 * variant with a PredictItResponse shows a result to the user.
	 */
	private class AsynchTaskCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int code, Object result) {
			isPredicting = false;
			if (result != null && result instanceof PredictItResponse) {
				PredictItResponse pr = (PredictItResponse) result;
				// Any non-null status other than "error", compared without case, counts as
				// success.
				if (pr.getStatus() != null
						&& !pr.getStatus().equalsIgnoreCase("error")) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							PredictActivity.this);

					// Setting Dialog Title
					alertDialog.setTitle("Predictit");

					// Setting Dialog Message
					if (pr.getMessage() != null) {
						alertDialog.setMessage(pr.getMessage());
					} else {
						alertDialog.setMessage("Prediction posted Successfully");
					}

					// Both buttons finish the activity; "Share" starts the share task first.
					alertDialog.setPositiveButton("Back",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									PredictActivity.this.finish();
								}
							});

					alertDialog.setNegativeButton("Share",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									try {
										new ShareAsyncTask().execute(0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									PredictActivity.this.finish();
								}
							});

					// The balance becomes the server's value and is saved through UserDAO.
					// updateFixture then copies the submitted goals and stake into the shared
					// lists before the dialog opens.
					predictit.getUserObject().setCoins(
							pr.getCoins());
					UserDAO.getInstance().UpdateUser(predictit.getUserObject());
					updateFixture();

					alertDialog.show();

				} else {
					// A null status or "error" keeps the screen open and shows the server's
					// message, or a generic one, so the user can try again.
					if (pr.getMessage() != null) {
						Crouton.makeText(PredictActivity.this, pr.getMessage(),
								Style.INFO).show();
					} else {
						Crouton
								.makeText(
										PredictActivity.this,
										"Prediction could not be make at this time, Please try again later.",
										Style.INFO).show();
					}
				}
			}
			hideProgressBar();
		}

		@Override
		public void onFinish(int code, String result) {
			isPredicting = false;
			hideProgressBar();
		}

		@Override
		public void onFinish(int code, Object result,
				boolean isPaginationStarted) {
			isPredicting = false;
			hideProgressBar();
		}

	}

	/**
	 * Takes the first prediction in the response and copies it onto the screen and into the
	 * fields, replacing fixture for the share image. An empty list changes nothing, and a result
	 * of another type throws ClassCastException.
	 */
	class MyPredictionCallBack implements AsyncTaskCallBack {

		@Override
		public void onFinish(int code, Object result) {
			hideProgressBar();
			if (UtilValidate.isNotNull(result)) {
				PredictionResponseHolder predictionsResponseHolder = (PredictionResponseHolder) result;

				if (predictionsResponseHolder.getPredictions() != null
						&& predictionsResponseHolder.getPredictions().size() > 0) {
					// Only the first prediction is used, since the request was made for a single
					// match id.
					fixture = predictionsResponseHolder
							.getPredictions().get(0);
					// currentMatchId takes the server's match id, so a later updateFixture matches on
					// the id of the prediction returned here.
					currentMatchId = fixture.getMatch_id();
					edittext_teamone_goal.setText(fixture.getTeam1_goal());
					edittext_teamtwo_goal.setText(fixture.getTeam2_goal());
					teamonegoal = fixture.getTeam1_goal();
					teamtwogoal = fixture.getTeam2_goal();
					try {
						goal1Wheel.setCurrentItem(Integer.parseInt(fixture
								.getTeam1_goal().trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						goal2Wheel.setCurrentItem(Integer.parseInt(fixture
								.getTeam2_goal().trim()));
					} catch (Exception e) {
						e.printStackTrace();
					}

					edittext_coins.setText(fixture.getCoins());
					try {
						coinWheel.setCurrentItem(Integer.parseInt(fixture
								.getCoins()));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		@Override
		public void onFinish(int code, String result) {
			hideProgressBar();
		}

		@Override
		public void onFinish(int code, Object result,
				boolean isPaginationStarted) {
			hideProgressBar();
		}

	}

	/**
	 * Builds the share image on the UI thread, writes it in the background, and opens the send
	 * chooser when the file exists.
	 */
	class ShareAsyncTask extends AsyncTask<Integer, Integer, Uri> {
		/**
		 * Created with the task, which both click handlers start on the UI thread.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				PredictActivity.this);
		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			// The image is drawn from the views here, on the UI thread; doInBackground only writes
			// it. The dialog is created with the task, on the thread that creates it, which here is
			// the UI thread.
			bitmap = getShareImageBitmap();
			if (progressDialog != null) {
				progressDialog.setTitle("PredictIt");
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Uri doInBackground(Integer... params) {
			Uri uri = null;
			try {
				// The bitmap was drawn in onPreExecute; only the file write happens here.
				uri = getShareImageUri(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return uri;
		}

		@Override
		protected void onPostExecute(Uri uri) {
			// The activity may already be gone after a share chosen from the success dialog; its
			// windows were closed with it.
			if (progressDialog != null && !isDestroyed()) {
				progressDialog.dismiss();
			}
			// A failed write leaves uri null, so no chooser opens and nothing further is shown.
			if (uri != null) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("image/*");
				share
						.putExtra(
								Intent.EXTRA_SUBJECT,
								"Challenge your friends with Predictit - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
				share
						.putExtra(
								Intent.EXTRA_TEXT,
								"Challenge your friends with Predictit  - https://play.google.com/store/apps/details?id=com.dravaren.prediction");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share"));
			}
			super.onPostExecute(uri);
		}
	}
}
