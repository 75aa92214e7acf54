package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.connectsdk.device.ConnectableDevice;
import h2.j_2;
import java.io.IOException;
import java.util.HashSet;
import u4.a0_2;
import u4.b0_2;
import u4.w;
import u4.x_2;
import u4.z_2;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {
	public static MainActivity instance;
	public x_2 httpClient;
	public AlertDialog.Builder pinDialogBuilder;
	public static boolean clientTokenValid = false;
	public AlertDialog alertDialog;
	public String clientToken;
	public TextView statusText;
	public String apiKey = "";
	public String deviceAddress;
	public int serverPort;
	public String requestPath;
	public String authBody;
	public String appListJson;
	public boolean fireTvChannelPending;
	public boolean isMirroring;
	public boolean isFireTv;
	public String fireIp = "0.0.0.0";
	public SharedPreferences.Editor prefsEditor;
	public HashSet<String> firetvTokens;
	public static String connectedDeviceName = "unknown";
	public static Context appContext;
	public static ConnectableDevice connectedDevice;
	public ImageView arrowUpIcon;
	public ImageView dpadRightIcon;
	public ImageView dpadOkIcon;
	public ImageView muteButton;
	public w clientCredentials;
	public boolean bodyEmpty;
	public a0_2 requestBody;
	public Thread connectThread = null;
	public ImageView iconImage;

	/**
	 * Builds one request from the activity's current fields, sends it, and handles the reply. A
	 * reply may start the next task in the chain.
	 */
	public class FireTvRequestTask implements Runnable {
		public String url;

		@Override
		public void run() {
			// building a full URL
			if (!isFireTv) {
				url = "http://" + fireIp + ":" + serverPort + requestPath;

			} else if (isFireTv) {
				url = "https://" + fireIp + ":" + serverPort + requestPath;

			}
			z_2.a_2 requestBuilder = new z_2.a_2();
			try {

				// The branch is chosen by bodyEmpty, fireTvChannelPending and clientTokenValid,
				// which are read from the activity when this task runs, not when it was created.
				// Callers must set all three before starting the thread. Any combination not
				// matched here falls to the last branch, which sends an empty body with
				// "Connection: close".
				if (bodyEmpty && !fireTvChannelPending && !clientTokenValid) {
					requestBody = a0_2.e(null, new byte[0]);
					requestBuilder.f(url);
					requestBuilder.e(requestBody);

				} else if (!clientTokenValid && fireTvChannelPending
						&& !bodyEmpty) {
					requestBody = a0_2.c(authBody,
							clientCredentials);
					requestBuilder.f(url);
					requestBuilder.a("x-api-key", apiKey);
					requestBuilder.e(requestBody);

				} else if (clientTokenValid && !fireTvChannelPending) {
					requestBuilder.f(url);
					requestBuilder.a("x-api-key", apiKey);
					requestBuilder.a("x-client-token", clientToken);

				} else if (clientTokenValid && fireTvChannelPending
						&& !bodyEmpty) {
					requestBody = a0_2.c(authBody,
							clientCredentials);
					requestBuilder.f(url);
					requestBuilder.a("x-api-key", apiKey);
					requestBuilder.a("x-client-token", clientToken);
					requestBuilder.e(requestBody);

				} else if (clientTokenValid && fireTvChannelPending
						&& bodyEmpty) {
					requestBody = a0_2.e(null, new byte[0]);
					requestBuilder.f(url);
					requestBuilder.a("x-api-key", "0987654321");
					requestBuilder.a("x-client-token", clientToken);
					requestBuilder.e(requestBody);

				} else {
					requestBody = a0_2.e(null, new byte[0]);
					requestBuilder.a("Connection", "close");
					requestBuilder.f(url);
					requestBuilder.e(requestBody);
				}

				z_2 request = requestBuilder.b();
				u4.d httpCall;

				httpCall = httpClient.b(request);

				((y4.e_2) httpCall).r(new u4.e_2() {

					private String[] parts;
					private int code;
					private String bodyText;
					private String requestUrl;

					@Override
					public void k(u4.d call, IOException e) {
						call.cancel();
					}

					@Override
					public void i(u4.d call, b0_2 response)
							throws IOException {
						// The body is read once and closed here. The text, URL and status code are
						// copied into fields so the UI Runnable can use them after the response is
						// closed.
						bodyText = response.g.g();
						requestUrl = response.a.b.j;
						response.g.close();
						// The body is split on every ':', but only parts[0] and parts[1] are read.
						// With fewer than two parts, the volume and 403 checks are skipped.
						parts = bodyText != "" ? bodyText.split(":")
								: new String[] {};
						code = response.d_3;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (requestUrl.endsWith("/v1/FireTV/apps"))
									appListJson = bodyText;
								if (parts.length > 1 && !parts[1].isEmpty()) {

									// parts[0] loses its first two and last character, so
									// "{\"isVolumeControlsSupported\"" becomes the bare key.
									// parts[1] loses its last character, so "true}" becomes
									// "true".
									if (parts[0].substring(2, parts[0].length() - 1)
											.equals("isVolumeControlsSupported")) {

										if (parts[1]
												.substring(0,
														parts[1].length() - 1)
												.equals("false")) {
											isMirroring = false;
										} else if (parts[1]
												.substring(0,
														parts[1].length() - 1)
												.equals("true")) {
											isMirroring = true;

											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// BadTokenException is thrown when the activity
													// window is gone. The icon restore is then skipped.
													try {
														restoreColorView(muteButton);
														restoreColorView(dpadRightIcon);
														restoreColorView(dpadOkIcon);

													} catch (WindowManager.BadTokenException e) {
													}

												}
											});
										}
									}

								}
								if (code == 200
										&& requestUrl
												.contains("/v1/FireTV/pin/display")) {
									// dialog for the pin which is displayed on the TV
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try{

											pinDialogBuilder = new AlertDialog.Builder(
													MainActivity.instance);
											pinDialogBuilder
													.setTitle(R.string.enter_pin_firetv_title);
											pinDialogBuilder
													.setMessage(R.string.enter_pin_firetv_msg);

											final EditText text = new EditText(
													MainActivity.this);
											text.setInputType(InputType.TYPE_CLASS_NUMBER);
											text.setFocusable(true);

											final InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											// Focus and the soft keyboard are requested 500 ms
											// later, after show() below has attached the dialog
											// window.
											text.postDelayed(new Runnable() {

												@Override
												public void run() {
													text.requestFocus();
													systemService
															.showSoftInput(
																	text,
																	0);

												}
											}, 500);

											LinearLayout layout = new LinearLayout(
													appContext);
											layout.setOrientation(LinearLayout.VERTICAL);
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.MATCH_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											lp.setMargins(60, 60, 60, 60);
											text.setSingleLine(true);
											text.setMaxLines(1);
											text.setLines(1);

											layout.addView(text, lp);
											pinDialogBuilder.setView(layout);

											pinDialogBuilder.setPositiveButton(
													"Submit",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															deviceAddress = text
																	.getText()
																	.toString();
															InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	text.getWindowToken(),
																	0);

															// deviceAddress holds the typed PIN here. An empty
															// entry is still sent. PIN "1234" gives the body
															// {"pin":"1234"}.
															if (deviceAddress != null) {
																serverPort = 8080;
																requestPath = "/v1/FireTV/pin/verify";
																authBody = "{\n \"pin\":\""
																		+ deviceAddress
																		+ "\"\n}";
																fireTvChannelPending = true;
																isFireTv = true;
																connectThread = new Thread(
																		new FireTvRequestTask());
																connectThread
																		.start();

															}

															dialog.cancel();
														}
													});
											pinDialogBuilder.setNegativeButton(
													"Cancel",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.hideSoftInputFromWindow(
																	text.getWindowToken(),
																	0);
															dialog.cancel();
														}
													});

											pinDialogBuilder.show();
											}
											catch (WindowManager.BadTokenException e) {
											}

										}
									});
								} else if (response.d()
										&& requestUrl
												.contains("/v1/FireTV/pin/verify")) {
									// login with the pin
									clientToken = parts[1].substring(1,
											parts[1].length() - 2);
									// clientToken is parts[1] without its first character and its
									// last two. For example, "\"abc\"}" (length 6) gives
									// substring(1, 4) = "abc".
									if (!firetvTokens.isEmpty()) {
										// delete the old token stored for this device name
										for (String token : firetvTokens) {
											if (connectedDevice != null
													&& token.contains(connectedDevice
															.getFriendlyName())) {
												firetvTokens.remove(token);
												break;
											}
										}

									}
									// Without a connected device the token is kept only in
									// clientToken. Nothing is stored and no follow-up request is
									// started.
									if (connectedDevice != null) {
										// store the new token per device name
										firetvTokens.add(connectedDevice
												.getFriendlyName()
												+ ":" + clientToken);
										prefsEditor.putStringSet("firetvTokens",
												firetvTokens);
										prefsEditor.commit();
										showReviewPrompt();
										// This chains a request to /v1/FireTV with pending cleared
										// and a valid token, so it goes out with both headers and
										// no body. A 200 there triggers the apps request below.
										serverPort = 8080;
										requestPath = "/v1/FireTV";
										authBody = null;
										fireTvChannelPending = false;
										clientTokenValid = true;
										isFireTv = true;
										requestBody = a0_2.e(
												null, new byte[0]);
										connectThread = new Thread(
												new FireTvRequestTask());
										connectThread.start();
									}

								} else if (code == 403) { // check for client
									// token validation
									if (parts.length > 1
											&& !parts[1].isEmpty()
											&& parts[1].substring(1,
													parts[1].length() - 2)
													.contains(
															"Request unauthorized")) {
										// Clearing the flag makes later tasks leave out
										// x-client-token until a new PIN is verified.
										clientTokenValid = false;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try { 
													// Dialog for an invalid
													// client token (403)
													AlertDialog.Builder alert = new AlertDialog.Builder(
															MainActivity.instance);
													alert.setTitle(R.string.client_token_expired_title);
													alert.setMessage(String.format(
															getResources()
																	.getString(
																			R.string.client_token_expired_msg),
															connectedDeviceName));
													alert.setPositiveButton(
															R.string.client_token_expired_btn,
															new DialogInterface.OnClickListener() {

																
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();

																	serverPort = 8080;
																	requestPath = "/v1/FireTV/pin/display";
																	authBody = "{\n \"friendlyName\":\" "
																			+ connectedDeviceName
																			+ "\"\n}";
																	fireTvChannelPending = true;
																	isFireTv = true;
																	// bodyEmpty must be false so that, with pending set
																	// and no valid token, the task sends authBody with
																	// x-api-key.
																	bodyEmpty = false;
																	connectThread = new Thread(
																			new FireTvRequestTask());
																	connectThread
																			.start();

																}

															});
												
													alert.setNegativeButton(
															"Cancel",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															});

													alert.show();
												} catch (WindowManager.BadTokenException e) {
												}

												
											}
										});
									}
								} else if (code == 404
										&& (bodyText.toLowerCase().contains(
												"not found") || bodyText
												.toLowerCase().contains(
														"not found error."))
										&& requestUrl
												.contains("8001/api/v2/applications/")) {// channel
									// not
									// installed
									try {
										// This is only for 404s whose body contains "not found" on
										// a URL containing "8001/api/v2/applications/". OK just
										// closes the dialog.
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MainActivity.instance);
										builder.setTitle(
												getResources()
														.getString(
																R.string.channel_not_installed_title))
												.setMessage(
														getResources()
																.getString(
																		R.string.channel_not_installed_msg))
												.setCancelable(true)
												.setPositiveButton(
														getResources()
																.getString(
																		R.string.ok),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {

															}
														});

										AlertDialog alert = builder.create();
										alert.show();
									} catch (WindowManager.BadTokenException e) {
										Log.e("AndroidRemoteApp",
												"Fail to display Dialog (BadTokenException)");
									}

								}

							}
						});

						// This runs on the HTTP callback thread, not the UI thread, so it can race
						// with the Runnable posted above. The flags set here select the
						// bodyEmpty/pending/token branch of the task. The response is stored in
						// appListJson.
						if (code == 200 && requestUrl.endsWith("/v1/FireTV")) {
							// connected with a valid client token: request the installed apps

							if (!TextUtils.isEmpty(clientToken)
									&& clientTokenValid) {

								serverPort = 8080;
								requestPath = "/v1/FireTV/apps";
								clientTokenValid = true;
								isFireTv = true;
								bodyEmpty = true;
								fireTvChannelPending = true;
								clientTokenValid = true;
								connectThread = new Thread(
										new FireTvRequestTask());

								connectThread.start();

							}
							
								try {
									// This blocks the callback thread until the new task's run()
									// returns.
									connectThread.join();

								} catch (InterruptedException e) {

									e.printStackTrace();
								}
						}

					}
				});
			} catch (IllegalArgumentException ex) {
				// A malformed URL from fireIp, serverPort or requestPath ends the task here
				// without sending anything.
				ex.printStackTrace();
			}

		}

	}

}
