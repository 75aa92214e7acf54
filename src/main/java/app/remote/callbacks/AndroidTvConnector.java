/*
 * Starts a connection to the device in MainActivity.connectedDevice through a new AndroidRemoteTv
 * and answers its listener callbacks with UI on the activity's thread. An error shows a dialog
 * with the reported text. A secret request shows a pairing-code dialog whose input goes to
 * MainActivity.submitPairingCode, while canceling it stops pairing and disconnects the device. A
 * successful pairing stores a name:id token in the shared preferences and shows a confirmation
 * snackbar. All state lives in the MainActivity passed in and in its static fields, which this
 * class reads and overwrites; the other callbacks do nothing.
 */
package app.remote.callbacks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.roku.tv.remote.control.MainActivity;
import de.zallarex.roku.tv.remote.control.R;
import de.zallarex.roku.tv.remote.control.androidtv.AndroidRemoteTv;
import de.zallarex.roku.tv.remote.control.androidtv.AndroidTvListener;

public class AndroidTvConnector implements Runnable {

    /**
     * The activity whose public fields (remoteTv, firetvTokens, prefsEditor, errorDialog,
     * clientToken, rootView) the callbacks below read or write; it is fixed at construction.
     */
    final public MainActivity activity;

    public AndroidTvConnector(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Without a selected device nothing is created and run returns at once; each callback
        // reads the static field again, so by then the device may have changed or become null.
        if (MainActivity.connectedDevice != null) {
            // Any exception thrown while creating the remote or starting the connection is
            // rethrown unchecked as a RuntimeException on the thread running this Runnable.
            try {
                // A fresh remote replaces whatever activity.remoteTv held before, and the cancel
                // handlers below stop pairing on whatever remote that field holds when they fire.
                activity.remoteTv = new AndroidRemoteTv();
                // The token set that onPaired extends is passed along with the device, so entries
                // saved by earlier pairings reach the remote; the listener receives the connection
                // events.
                activity.remoteTv.connect(MainActivity.connectedDevice, activity.firetvTokens,
                        new AndroidTvListener() {
                            // Session, connecting, connected and disconnect events get no reaction
                            // here.
                            @Override
                            public void onSessionCreated() {
                            }

                            @Override
                            public void onConnectingToRemote() {
                            }

                            @Override
                            public void onConnected() {
                            }

                            @Override
                            public void onDisconnect() {
                            }

                            @Override
                            public void onError(final String error) {
                                // Dialogs must be built on the UI thread, so the work is posted
                                // there through runOnUiThread instead of running on the listener's
                                // thread.
                                activity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // If the activity window is gone, show throws
                                                // BadTokenException, which is swallowed, so the
                                                // error simply goes unseen.
                                                try {
                                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);

                                                    builder.setTitle(activity.getResources().getString(R.string.popup_android_tv_connection_error_title));
                                                    // The error text is appended right after the message
                                                    // string with no separator, so any spacing must be
                                                    // in the string resource; a message ending in ": "
                                                    // and the error "timeout" give "...: timeout".
                                                    final String msg = activity.getResources().getString(R.string.popup_android_tv_connection_error_msg) + error;
                                                    builder.setMessage(msg)
                                                            .setCancelable(true)
                                                            .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                // The OK handler is empty; the button press
                                                                // dismisses the dialog by itself.
                                                                public void onClick(DialogInterface dialog, int id) {}
                                                            });
                                                    final AlertDialog alert = builder.create();
                                                    alert.show();
                                                } catch (WindowManager.BadTokenException e) {
                                                }
                                            }
                                        }
                                );
                            }

                            @Override
                            public void onSecretRequested() {
                                // The pairing-code dialog is also built and shown on the UI
                                // thread.
                                activity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The views use the application context, while the
                                                    // dialog itself is built on MainActivity.instance.
                                                    final EditText input = new EditText(MainActivity.appContext);
                                                    // AllCaps upper-cases letters as they are typed or
                                                    // pasted, matching the upper-casing done again
                                                    // before each submit.
                                                    input.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                                                    final LinearLayout layout = new LinearLayout(MainActivity.appContext);
                                                    layout.setOrientation(LinearLayout.VERTICAL);
                                                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    // Margins are in pixels: 50 left and right, 20
                                                    // above, 40 below the field.
                                                    lp.setMargins(50, 20, 50, 40);
                                                    input.setHint(MainActivity.appContext.getString(R.string.popup_android_tv_pairing_msg_hint));
                                                    input.setHintTextColor(Color.LTGRAY);
                                                    // As a single-line field, Enter does not insert a
                                                    // newline but reaches the editor action listener
                                                    // below.
                                                    input.setSingleLine(true);
                                                    input.setMaxLines(1);
                                                    input.setLines(1);
                                                    // Size 16 is in scaled pixels, the default unit of
                                                    // setTextSize(float).
                                                    input.setTextSize(16);
                                                    input.setTextColor(Color.WHITE);
                                                    input.setInputType(InputType.TYPE_CLASS_TEXT);          // Only Text
                                                    input.setFocusable(true);
                                                    final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    // Focus and the soft keyboard are requested 500 ms
                                                    // later, after this runnable has gone on to show the
                                                    // dialog, so the field is on screen when they are
                                                    // asked for.
                                                    input.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            input.requestFocus();
                                                            imm.showSoftInput(input, 0);
                                                        }
                                                    }, 500);
                                                    layout.addView(input, lp);
                                                    input.setOnEditorActionListener(
                                                            new TextView.OnEditorActionListener() {
                                                                @Override
                                                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                                    // A hardware Enter arrives with a KeyEvent; only its
                                                                    // ACTION_DOWN submits, so one press sends the code
                                                                    // once.
                                                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                                        // Enter key
                                                                        MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                    } else {
                                                                        // Other cases are sorted by IME action after masking
                                                                        // out the flag bits; an Enter key-up comes with
                                                                        // IME_NULL as its action and falls to the default
                                                                        // branch.
                                                                        switch (actionId & EditorInfo.IME_MASK_ACTION) {
                                                                            case EditorInfo.IME_ACTION_DONE:
                                                                                // Done key
                                                                                MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                                break;
                                                                            case EditorInfo.IME_ACTION_GO:
                                                                                // Go key
                                                                                MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                                break;
                                                                            case EditorInfo.IME_ACTION_SEND:
                                                                                // Send key
                                                                                MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                                break;
                                                                            case EditorInfo.IME_ACTION_NEXT:
                                                                                // Next key
                                                                                MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                                break;
                                                                            default:
                                                                                break; // Other actions are ignored
                                                                        }
                                                                    }
                                                                    return true; // Consume the event
                                                                }
                                                            }
                                                    );

                                                    // Built on MainActivity.instance; if that activity's
                                                    // window is gone, show below throws the
                                                    // BadTokenException caught at the end.
                                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                                                    builder.setCancelable(true);
                                                    builder.setView(layout);
                                                    builder.setTitle(MainActivity.appContext.getString(R.string.popup_android_tv_pairing_title));
                                                    // The device name fills the format string; if the
                                                    // device was cleared before this runs, "Unknown" is
                                                    // used instead.
                                                    builder.setMessage(String.format(MainActivity.appContext.getString(R.string.popup_android_tv_pairing_msg), (MainActivity.connectedDevice != null ? MainActivity.connectedDevice.getFriendlyName() : "Unknown")));

                                                    // The button submits the current text upper-cased,
                                                    // the same as the keyboard actions above; an empty
                                                    // field is submitted as an empty string.
                                                    builder.setPositiveButton(MainActivity.appContext.getString(R.string.popup_android_tv_pairing_btn),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    MainActivity.submitPairingCode(activity, input.getText().toString().toUpperCase());
                                                                }
                                                            });

                                                    // A button press dismisses rather than cancels, so
                                                    // the cancel listener below does not fire for it and
                                                    // the teardown is repeated here.
                                                    builder.setNegativeButton(MainActivity.appContext.getString(R.string.cancel),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Pairing is stopped first, on the remote currently
                                                                    // held by activity.remoteTv.
                                                                    activity.remoteTv.stopPairingSession();
                                                                    if (MainActivity.connectedDevice != null) {
                                                                        // The activity's device listener is detached before
                                                                        // disconnect, so it plays no part in the teardown
                                                                        // that follows; the field is then cleared and the
                                                                        // default theme restored.
                                                                        MainActivity.connectedDevice.removeListener(activity.deviceListener);
                                                                        MainActivity.connectedDevice.disconnect();
                                                                        MainActivity.connectedDevice = null;
                                                                        activity.applyDefaultTheme();
                                                                    }
                                                                }
                                                            });

                                                    // Back press or any other cancel of this cancelable
                                                    // dialog runs the same teardown as the cancel
                                                    // button.
                                                    builder.setOnCancelListener(
                                                            new DialogInterface.OnCancelListener() {
                                                                public void onCancel(DialogInterface dialog) {
                                                                    activity.remoteTv.stopPairingSession();
                                                                    if (MainActivity.connectedDevice != null) {
                                                                        MainActivity.connectedDevice.removeListener(activity.deviceListener);
                                                                        MainActivity.connectedDevice.disconnect();
                                                                        MainActivity.connectedDevice = null;
                                                                        activity.applyDefaultTheme();
                                                                    }
                                                                }
                                                            });

                                                    // The dialog is kept in activity.errorDialog,
                                                    // replacing any earlier one held there, so the
                                                    // activity can reach the open pairing dialog.
                                                    activity.errorDialog = builder.create();
                                                    activity.errorDialog.show();
                                                } catch (WindowManager.BadTokenException e) {
                                                    // Unlike the error dialog above, a failure to show
                                                    // the pairing dialog is logged.
                                                    Log.e("AndroidRemoteApp", "Fail to display Dialog (BadTokenException)");
                                                }
                                            }
                                        }
                                );
                            }

                            @Override
                            public void onPaired() {
                                // Pairing results are stored only while a device is still
                                // selected; otherwise the callback does nothing.
                                if (MainActivity.connectedDevice != null) {
                                    // The device id becomes the activity's client token.
                                    activity.clientToken = MainActivity.connectedDevice.getId();
                                    // Each token is name:id, so a device named Living Room with id
                                    // 42 adds "Living Room:42"; being a set, it holds that entry
                                    // once even if pairing repeats.
                                    activity.firetvTokens.add(MainActivity.connectedDevice.getFriendlyName() + ":" + MainActivity.connectedDevice.getId());
                                    // The whole set is written back and commit saves it
                                    // synchronously before the snackbar is posted.
                                    activity.prefsEditor.putStringSet("firetvTokens", activity.firetvTokens);
                                    activity.prefsEditor.commit();

                                    activity.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The device is read again inside the posted
                                                        // runnable to fill in the confirmation text.
                                                        final Snackbar snackbar = Snackbar.make(activity.rootView, String.format(activity.getResources().getString(R.string.snackbar_android_tv_connection_confirmed_msg), MainActivity.connectedDevice.getFriendlyName()), Snackbar.LENGTH_LONG);
                                                        snackbar.setActionTextColor(Color.WHITE);
                                                        // 10000 ms replaces the LENGTH_LONG passed to make,
                                                        // so the snackbar stays about ten seconds.
                                                        snackbar.setDuration(10000);
                                                        // The OK action has an empty handler; the snackbar
                                                        // dismisses itself after the action is clicked.
                                                        snackbar.setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                                                            public void onClick(View v) {}
                                                        });
                                                        final View snackbarView = snackbar.getView();
                                                        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccentDark));
                                                        final TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                        textView.setTextColor(Color.WHITE);
                                                        // Up to six lines let a long device name fit in the
                                                        // confirmation.
                                                        textView.setMaxLines(6);
                                                        snackbar.show();
                                                    } catch (WindowManager.BadTokenException e) {}
                                                }
                                            }
                                    );

                                    // The review prompt is requested from this callback's thread,
                                    // outside the posted runnable.
                                    activity.showReviewPrompt();
                                }
                            }
                        }
                );
            }
            catch (Exception e) {throw new RuntimeException(e);}
        }
    }



}
