package de.zallarex.roku.tv.remote.control;

import app.remote.callbacks.DeviceIconAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import base.BaseActivity;
import callbacks.ActivityCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.NetcastTVService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import de.zallarex.roku.tv.remote.control.androidtv.remote.Remotemessage;
import java.net.Socket;
import java.util.HashSet;

@SuppressLint("JavascriptInterface")
public class MainActivity extends BaseActivity implements ActivityCallback {
	/**
	 * Static state is shared across the whole process and outlives any single activity instance.
	 * instance is used as the dialog context and appContext is used for resources.
	 */
	public static boolean amazonBuild;
	public static Context appContext;
	public static MainActivity instance;
	public static DiscoveryManager discoveryManager;
	public static ConnectableDevice connectedDevice;
	public static ImageView appShortcut1View;
	public static ImageView amazonLogo;
	public static ImageView appShortcut3View;
	public static String appIdKey1;
	public static String appIdKey3;
	public static String amazonModelId;
	public static String fourthMatchValue;
	public static String fifthMatchValue;
	public static String amazonImageUrl;
	public static Boolean isPro = false;
	public static boolean clientTokenValid = false;
	public static HashSet<String> dlnaServiceEntries = new HashSet<>();
	public Animation fadeAnimation;
	public ImageView homeIcon;
	public ImageView backIcon;
	public ImageView muteIcon;
	public ImageView inputIcon;
	public ImageView connectButton2;
	public ImageView powerIcon;
	public DeviceIconAdapter appAdapter;
	public ImageView arrowLeftIcon;
	public SearchManager searchManager;
	public ImageView arrowRightIcon;
	public ImageView arrowUpIcon;
	public ImageView arrowDownIcon;
	public ImageView crossButton;
	public ImageView okButtonImage;
	public TextView titleText;
	public ImageView backIcon3;
	public ImageView homeButton2;
	public ImageView backImage;
	public ImageView channelDownIcon;
	public ImageView muteButton;
	public Socket socket;
	public ImageView dpadRightIcon;
	public ImageView dpadOkIcon;
	public ImageView channelUpButton2;
	public ImageView castIcon2;
	public RelativeLayout rootLayout;
	public ImageView channelUpButton;
	public View videoView;
	public ImageView channelDownButton;
	public View contentView;
	public SharedPreferences sharedPreferences;
	public ImageView bottomPanelIcon;
	public boolean isPendingAction;
	public ProgressDialog progressDialog;
	public EditText textInput;
	public TextView hintText;
	public boolean connecting2 = false;
	public boolean fireTvChannelPending;
	public boolean bodyEmpty;
	public int iconSizePx;
	/**
	 * -1 marks the port as unset. The Samsung branch of sendBlueKey tests for this value.
	 */
	public int socketPort;

	/**
	 * Shows one of two dialogs: "no device found" only when discovery is running and has found no
	 * compatible device, otherwise "not connected". A null discoveryManager also gives "not
	 * connected".
	 */
	public final void showNoDeviceDialog() {
		if (discoveryManager != null
				&& discoveryManager.getCompatibleDevices().size() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialogBuilder =
								new AlertDialog.Builder(instance);
						alertDialogBuilder.setTitle(
								getResources()
									   .getString(R.string.cast_no_device_found_title));

						alertDialogBuilder.setMessage(
								getResources()
										.getString(R.string.cast_no_device_found_msg))
										  .setCancelable(true)
										  .setPositiveButton(
													 getResources().getString(
															 R.string.ok),
													 new DialogInterface.OnClickListener() {

														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {}
													 }
										  )
										  .setNegativeButton(
													 getResources()
															 .getString(
																	 R.string.cast_lgconnect_connection_error_exit_btn),
													 new DialogInterface.OnClickListener() {
														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {
															 // Stop and release discovery before leaving
															 DiscoveryManager manager = MainActivity.discoveryManager;
															 if (manager != null) {
																 manager.stop();
																 DiscoveryManager.destroy();
																 // Cleared so that later checks treat discovery as
																 // not started.
																 MainActivity.discoveryManager = null;
																 MainActivity.this.onDiscoveryDestroyed();
															 }
															 MainActivity.this.finish();
														 }
													 }
										  );
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (WindowManager.BadTokenException ignored) {}
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
						alertDialogBuilder.setTitle(
								getResources().getString(R.string.cast_not_connected_title))
										  .setMessage(
													 getResources().getString(
															 R.string.cast_not_connected_msg))
										  .setCancelable(true)
										  .setPositiveButton(
													 getResources().getString(
															 R.string.cast_not_connected_btn),
													 new DialogInterface.OnClickListener() {

														 @Override
														 public void onClick(DialogInterface dialog,
																			 int id) {
															 // Reuses the connect button's click handler, so this
															 // dialog starts the same connection flow as tapping
															 // that button.
															 connectButton2.callOnClick();
														 }
													 }
										  );
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (WindowManager.BadTokenException ignored) {}
				}
			});
		}
	}

	/**
	 * Resets the remote's images on the UI thread. Non-pro users see the listed buttons in
	 * grayscale and pro users see them in color. The app shortcut icons are then rebuilt from the
	 * static shortcut fields.
	 */
	public final void refreshImages() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					MainActivity.this.crossButton.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.kreuz_lg));
					MainActivity.this.okButtonImage.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.ok_button_lg));
					MainActivity.this.arrowUpIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_up_default));
					MainActivity.this.arrowDownIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_down_default));
					MainActivity.this.arrowLeftIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_left_default));
					MainActivity.this.arrowRightIcon.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 R.drawable.arrow_right_default));
					MainActivity.this.backIcon3.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 2131165371));

					MainActivity.this.castIcon2.setImageBitmap(
							BitmapFactory.decodeResource(appContext.getResources(),
														 2131165593));

					MainActivity.this.hintText.setText(R.string.power_off_title);
					// The same fourteen views appear in both branches. A view added to one list
					// must also be added to the other, or it keeps whatever tint it had before.
					if (isPro) {
						restoreColorView(MainActivity.this.channelUpButton2);
						restoreColorView(MainActivity.this.castIcon2);
						restoreColorView(MainActivity.this.bottomPanelIcon);
						restoreColorView(MainActivity.this.channelUpButton);
						restoreColorView(MainActivity.this.channelDownButton);
						restoreColorView(MainActivity.this.homeButton2);
						restoreColorView(MainActivity.this.backImage);
						restoreColorView(MainActivity.this.channelDownIcon);
						restoreColorView(MainActivity.this.muteButton);
						restoreColorView(MainActivity.this.dpadRightIcon);
						restoreColorView(MainActivity.this.dpadOkIcon);
						restoreColorView(appShortcut1View);
						restoreColorView(amazonLogo);
						restoreColorView(appShortcut3View);
					} else {
						grayscaleView(MainActivity.this.channelUpButton2);
						grayscaleView(MainActivity.this.castIcon2);
						grayscaleView(MainActivity.this.bottomPanelIcon);
						grayscaleView(MainActivity.this.channelUpButton);
						grayscaleView(MainActivity.this.channelDownButton);
						grayscaleView(MainActivity.this.homeButton2);
						grayscaleView(MainActivity.this.backImage);
						grayscaleView(MainActivity.this.channelDownIcon);
						grayscaleView(MainActivity.this.muteButton);
						grayscaleView(MainActivity.this.dpadRightIcon);
						grayscaleView(MainActivity.this.dpadOkIcon);
						grayscaleView(appShortcut1View);
						grayscaleView(amazonLogo);
						grayscaleView(appShortcut3View);
					}
					MainActivity.this.initMenuLists();
					// appIdKey1 is dereferenced whenever fourthMatchValue is set, so it must be
					// non-null at that point. The same pairing holds for amazonModelId with
					// amazonImageUrl and for appIdKey3 with fifthMatchValue.
					if (fourthMatchValue != null) {
						// The two listed ids use bundled drawables. Any other id loads the image
						// from the URL through Glide.
						if (appIdKey1.equals("58621")) {
							Bitmap bitmapOne = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.tv_cast);
							Bitmap output = Bitmap.createBitmap(
									bitmapOne.getWidth(), bitmapOne.getHeight(),
									bitmapOne.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(
									new BitmapShader(bitmapOne, Shader.TileMode.CLAMP,
													 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(
									0.0F, 0.0F, bitmapOne.getWidth(),
									bitmapOne.getHeight());
							// The corner radius is 100 px in the bitmap's own pixels, not dp. On a
							// 512x512 bitmap each corner curve spans about a fifth of a side, and
							// the same radius rounds smaller bitmaps more.
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut1View.setImageBitmap(output);
						} else if (appIdKey1.equals("274144")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.screen_mirroring_app);
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																bitmap.getHeight(),
																bitmap.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
															 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
													bitmap.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut1View.setImageBitmap(output);
						} else {
							h3.a_2 request = (RequestBuilder) Glide.with(appContext)
									.load(fourthMatchValue)
									.b();
							((RequestBuilder) request.p(
									new f4.a_2(MainActivity.this.iconSizePx, 0), true))
									.into(appShortcut1View);
						}
					}
					if (amazonImageUrl != null) {
						// Netcast devices never get this icon loaded, and the view is hidden at
						// the end of this method.
						if (!isNetcastTv(connectedDevice)) {
							if (amazonModelId.equals("58621")) {
								Bitmap bitmapTwo = BitmapFactory.decodeResource(
										appContext.getResources(), R.drawable.tv_cast);
								Bitmap outputTwo = Bitmap.createBitmap(
										bitmapTwo.getWidth(), bitmapTwo.getHeight(),
										bitmapTwo.getConfig());
								Canvas canvasTwo = new Canvas(outputTwo);
								final Paint paintTwo = new Paint();
								paintTwo.setAntiAlias(true);
								paintTwo.setShader(
										new BitmapShader(bitmapTwo, Shader.TileMode.CLAMP,
														 Shader.TileMode.CLAMP));
								RectF rectFTwo = new RectF(
										0.0F, 0.0F, bitmapTwo.getWidth(),
										bitmapTwo.getHeight());
								canvasTwo.drawRoundRect(rectFTwo, 100.0F, 100.0F, paintTwo);
								amazonLogo.setImageBitmap(outputTwo);
							} else if (amazonModelId.equals("274144")) {
								Bitmap bitmap = BitmapFactory.decodeResource(
										appContext.getResources(), R.drawable.screen_mirroring_app);
								Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																	bitmap.getHeight(),
																	bitmap.getConfig());
								Canvas canvas = new Canvas(output);
								final Paint paint = new Paint();
								paint.setAntiAlias(true);
								paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
																 Shader.TileMode.CLAMP));
								RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
														bitmap.getHeight());
								canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
								amazonLogo.setImageBitmap(output);
							} else {
								h3.a_2 request = (RequestBuilder) Glide.with(appContext)
										.load(amazonImageUrl)
										.b();
								((RequestBuilder) request.p(
										new f4.a_2(MainActivity.this.iconSizePx, 0), true))
										.into(amazonLogo);
							}
						}
					}
					if (fifthMatchValue != null) {
						if (appIdKey3.equals("58621")) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.tv_cast);
							Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
																bitmap.getHeight(),
																bitmap.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
															 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(0.0F, 0.0F, bitmap.getWidth(),
													bitmap.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut3View.setImageBitmap(output);
						} else if (appIdKey3.equals("274144")) {
							Bitmap bitmapOne = BitmapFactory.decodeResource(
									appContext.getResources(), R.drawable.screen_mirroring_app);
							Bitmap output = Bitmap.createBitmap(
									bitmapOne.getWidth(), bitmapOne.getHeight(),
									bitmapOne.getConfig());
							Canvas canvas = new Canvas(output);
							final Paint paint = new Paint();
							paint.setAntiAlias(true);
							paint.setShader(
									new BitmapShader(bitmapOne, Shader.TileMode.CLAMP,
													 Shader.TileMode.CLAMP));
							RectF rectF = new RectF(
									0.0F, 0.0F, bitmapOne.getWidth(),
									bitmapOne.getHeight());
							canvas.drawRoundRect(rectF, 100.0F, 100.0F, paint);
							appShortcut3View.setImageBitmap(output);
						} else {
							h3.a_2 request = (RequestBuilder) Glide.with(appContext)
									.load(fifthMatchValue)
									.b();
							((RequestBuilder) request.p(
									new f4.a_2(MainActivity.this.iconSizePx, 0), true))
									.into(appShortcut3View);
						}
					}
					// Runs after all loads so the view stays hidden on Netcast no matter what was
					// assigned above.
					if (isNetcastTv(connectedDevice)) {
						amazonLogo.setVisibility(View.GONE);
					}
				} catch (WindowManager.BadTokenException ignored) {}
			}
		});
	}

	/**
	 * Sends the blue color key using the first device type that matches, in this order. A device
	 * that matches none of them gets the "feature unavailable" message.
	 */
	public void sendBlueKey() {
		if (isSamsungDevice(connectedDevice)) {
			// Samsung keeps three paths. An open socket sends through sendRemoteKey. With no
			// socket, a port other than -1 sends through sendCommand. With neither, it falls back
			// to sendRemoteKey.
			if (socket != null) {
				sendRemoteKey("KEY_CYAN");
			} else if (socketPort != -1) {
				sendCommand("KEY_CYAN");
			} else {
				sendRemoteKey("KEY_CYAN");
			}
		} else if (isPort6466Device(connectedDevice)) {
			sendKeyCode(Remotemessage.RemoteKeyCode.KEYCODE_PROG_BLUE);
		} else if (isWebOsTv(connectedDevice)) {
			// Both results are ignored, so a failed key press on webOS or Netcast gives the user
			// no feedback.
			connectedDevice.getCapability(WebOSTVService.class).blue(new ResponseListener<Object>() {
				@Override
				public void onSuccess(Object response) {}

				@Override
				public void onError(ServiceCommandError error) {}
			});
		} else if (isNetcastTv(connectedDevice)) {
			connectedDevice.getCapability(NetcastTVService.class)
						   .blue(new ResponseListener<Object>() {
							   @Override
							   public void onSuccess(Object response) {}

							   @Override
							   public void onError(ServiceCommandError error) {}
						   });
		} else if (isAmazonDevice(connectedDevice)) {
			// Fire TV requests need a valid client token. Without one, nothing is sent and the
			// token-expired dialog is shown instead.
			if (clientTokenValid) {
				// Both flags are set before the request is issued, so they already hold when it
				// goes out.
				fireTvChannelPending = true;
				bodyEmpty = true;
				sendRequest("/v1/FireTV?action=prog_blue");
			} else {
				showTokenExpiredDialog();
			}
		} else if (isRokuDevice(connectedDevice)) {
			// Roku receives the key name with the "keypress" action.
			launchAppOnTv("Prog_Blue", "keypress");
		} else {
			showFeatureUnavailable();
		}
	}
}
