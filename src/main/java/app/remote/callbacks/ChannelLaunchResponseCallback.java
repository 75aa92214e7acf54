/*
 * OkHttp callback that reacts to the status of an earlier request and may start a second one. A
 * 401 or 403 clears activity.discoveryRunning and shows an unauthorized-error dialog on the UI
 * thread, titled with Disabled or Limited. A 404 sets discoveryRunning, picks a content id from
 * the response text and POSTs a launch request to the connected device; when that launch succeeds,
 * a Snackbar with channel_please_install_msg is shown. Other codes just set discoveryRunning.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.google.android.material.snackbar.Snackbar;

import util.ServiceDescriptionMatcher;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;

import java.io.IOException;

public class ChannelLaunchResponseCallback implements Callback {
    /**
     * Source of the flags, HTTP client, content view and resources that every branch uses; OkHttp
     * delivers callbacks on a background thread, so UI work is posted through this activity.
     */
    public final MainActivity activity;
    public ChannelLaunchResponseCallback(MainActivity act) { activity = act; }

    @Override
    public void onResponse(Call call, final Response response) {
        // The string form of the response, not its body; the id checks below search this text.
        String responseInfo = response.toString();

        if (response.code() == 401) {
            activity.discoveryRunning = false;
            // Dialogs must be built on the main thread, so the work is posted there from the
            // network thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When no device is connected, MainActivity.showConnected runs first; the
                        // dialog is shown either way.
                        ConnectableDevice device = MainActivity.connectedDevice;
                        if (device != null) {
                            device.getModelName();
                        } else {
                            MainActivity.showConnected(activity);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                        // The title is the unauthorized-error string prefixed with Disabled; the
                        // 403 branch below builds the same dialog prefixed with Limited.
                        builder.setTitle("Disabled " + activity.getResources().getString(R.string.network_access_error_unauthorized_title))
                                .setMessage(activity.getResources().getString(R.string.network_access_error_unauthorized_msg) + "Unknown")
                                .setCancelable(true)
                                .setPositiveButton(activity.getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface d, int i) { }
                                        });
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        // Logged rather than thrown, so a dialog posted after the activity's
                        // window is gone does not crash the app.
                        Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        }

        if (response.code() == 403) {
            activity.discoveryRunning = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConnectableDevice device = MainActivity.connectedDevice;
                        if (device != null) {
                            device.getModelName();
                        } else {
                            MainActivity.showConnected(activity);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                        builder.setTitle("Limited " + activity.getResources().getString(R.string.network_access_error_unauthorized_title))
                                .setMessage(activity.getResources().getString(R.string.network_access_error_unauthorized_msg) + "Unknown")
                                .setCancelable(true)
                                .setPositiveButton(activity.getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface d, int i) { }
                                        });
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        } else if (response.code() == 404) {
            // A 404 is the only status that can lead to a follow-up request.
            activity.discoveryRunning = true;

            // Channel id named in the response, or "0" when none of the known ones matches
            String channelBaseValue;
            // Checked in order, so text containing both ids uses 58621; text with neither gives
            // "0" and the method returns without sending anything.
            if (responseInfo.contains("58621")) {
                channelBaseValue = "58621";
            } else if (responseInfo.contains("274144")) {
                channelBaseValue = "274144";
            } else {
                channelBaseValue = "0";
            }

            if (channelBaseValue.equals("0")) { return; }

            // Without a connected device there is no IP to address, so showConnected is called
            // instead of building a request.
            if (MainActivity.connectedDevice == null) {
                MainActivity.showConnected(activity);
            } else {
                String requestUrl = ServiceDescriptionMatcher.newStringBuilder("http://")
                        .append(MainActivity.connectedDevice.getIpAddress())
                        .append(":8060/launch/11?ContentID=")
                        .append(channelBaseValue)
                        .toString();

                // Sent as a POST with an empty form body; the id travels only in the query string.
                FormBody requestBody = new FormBody.Builder().build();
                Request.Builder builder = new Request.Builder();
                builder.url(requestUrl);
                builder.post(requestBody);
                Request channelRequest = builder.build();

                Call channelCall = activity.httpClient.newCall(channelRequest);
                Callback channelCallback = new Callback() {
                    @Override
                    public void onResponse(Call channelCall, Response channelResponse) {
                        // Replies outside the 2xx range end here silently; only a successful
                        // launch leads to the Snackbar.
                        if (!channelResponse.isSuccessful()) {
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The LENGTH_LONG given here is replaced by setDuration(5000),
                                    // which keeps the bar up for five seconds.
                                    final Snackbar snack = Snackbar.make(activity.contentView, activity.getResources().getString(R.string.channel_please_install_msg), Snackbar.LENGTH_LONG);
                                    snack.setActionTextColor(Color.WHITE);
                                    snack.setDuration(5000);
                                    View snackBarView = snack.getView();
                                    snackBarView.setBackgroundColor(activity.getResources().getColor(R.color.colorRemoteBlue));
                                    // The message view is found by its snackbar_text id so its
                                    // colour can be set to white and it can wrap to up to five
                                    // lines.
                                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setMaxLines(5);
                                    snack.show();
                                } catch (WindowManager.BadTokenException e) { }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        // A failed launch request is only cancelled; the user sees nothing.
                        call.cancel();
                    }
                };
                // Runs asynchronously, so this onResponse returns before the launch reply arrives.
                channelCall.enqueue(channelCallback);
            }
        } else {
            activity.discoveryRunning = true;
        }
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // A transport failure cancels the call and leaves discoveryRunning and the UI untouched.
        call.cancel();
    }
}
