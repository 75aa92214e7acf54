package de.zallarex.roku.tv.remote.control;

import app.remote.callbacks.DeviceIconAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import h2.j_2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("JavascriptInterface")
public class MainActivity extends e.f_2 implements j_2 {

    public OrientationChangeListener orientationListener;

    public static List<String> appIds;
    public static List<String> appNames;
    public static HashSet<String> defaultYoutubeIds = new HashSet<>();

    public static boolean amazonBuild;

    public SharedPreferences prefs;
    public static String deviceIp;
    public static ConnectableDevice connectedDevice;

    /**
     * Both tasks share this buffer. Each task sets it to null before its own query and closes it
     * afterwards.
     */
    public static ByteArrayOutputStream responseBuffer;
    public BufferedReader socketReader;

    public DeviceIconAdapter appAdapter;
    public AlertDialog alertDialog;

    public static String deviceModel;
    public static String appId;
    public boolean isMirroring;

    public static boolean extraKeysVisible;

    public boolean customChannelEnabled = false;

    public String lastAddress;

    public static String currentChannel;
    public ImageView arrowRightIcon;
    public boolean isPendingAction;

    /**
     * Queries the device-info endpoint to set the TV-related flags, then pushes the custom-channel
     * flag and refreshes the views.
     */
    public class DeviceInfoTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            // Preferences are re-read on every run, so a changed address takes effect on the next
            // execution.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            deviceIp = prefs.getString("rokuIp", "");

            // Without a connected device or a stored address, the task returns without a dialog or
            // a view update.
            if (connectedDevice != null && deviceIp != null && deviceIp.length() > 0) {
                String url = "http://" + deviceIp + ":8060/query/device-info";

                deviceModel = connectedDevice.getModelName();

                appId = connectedDevice.getConnectedServiceNames();

                DeviceService dialService = connectedDevice.getServiceByName("DIAL");

                if (dialService != null) {
                    dialService.getServiceDescription().getPort();
                }

                if (deviceModel != null && appId != null) {

                    // If this check fails, the HTTP query is skipped, but the custom-channel push
                    // below still runs.
                    if (isRokuDevice(connectedDevice)) {
                      				responseBuffer = null;
				InputStream inputStream = null;

				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// Each timeout is 3000 ms. The read timeout applies to each blocking read, not
					// to the whole body.
					conn.setReadTimeout(3000);
					conn.setConnectTimeout(3000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					// Starts the query
					conn.connect();
					// The status is not checked directly. For error statuses getInputStream
					// throws, and the outer catch handles it.
					conn.getResponseCode();
					inputStream = conn.getInputStream();

					try {
						responseBuffer = new ByteArrayOutputStream();

						int nRead;
						byte[] data = new byte[1024];
						while ((nRead = inputStream.read(data)) != -1) {
							responseBuffer.write(data, 0, nRead);
						}

						String input = responseBuffer.toString("UTF-8");

						// Both flags become true only for this exact substring. Any other body,
						// including an empty one, sets them false. If the request fails, they keep
						// their previous values.
						if (input != null && input.contains("<is-tv>true")){
							extraKeysVisible = true;
							isMirroring = true;
						} else {
							extraKeysVisible = false;
							isMirroring = false;
							}

					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (responseBuffer != null) {
						try {
							responseBuffer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

                    RokuService rokuService = null;
                    if (connectedDevice != null){
                        rokuService = (RokuService) connectedDevice.getServiceByName("Roku");
                    }

                    if (rokuService != null) {
                        // Pushes the current flag value, which AppListTask may have set to true on
                        // an earlier run.
                        rokuService.setRokuCustomChannel(customChannelEnabled);
                    }

                    // This is called on the background worker thread, not on the UI thread.
                    updateViews();
                    return null;
                } else {
                    // This is reached when the model name or the service names are null.
                    showNoDeviceDialog();
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            return;
        }
    }

    /**
     * Fetches the installed app list, appends new ids and names to the shared lists, and sets
     * customChannelEnabled when id 58621 is present.
     */
    public class AppListTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            deviceIp = prefs.getString("rokuIp", "");

            if (connectedDevice != null && deviceIp != null && deviceIp.length() > 0) {
                String url = "http://" + deviceIp + ":8060/query/apps";

                deviceModel = connectedDevice.getModelName();

                appId = connectedDevice.getConnectedServiceNames();

                DeviceService dialService = connectedDevice.getServiceByName("DIAL");

                if (dialService != null) {
                    dialService.getServiceDescription().getPort();
                }

                if (deviceModel != null && appId != null) {

                    if (isRokuDevice(connectedDevice)) {
                                        responseBuffer = null;
				InputStream inputStream = null;

				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setReadTimeout(3000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setConnectTimeout(3000);

					// Starts the query
					conn.connect();
					conn.getResponseCode();
					inputStream = conn.getInputStream();

					try {
						responseBuffer = new ByteArrayOutputStream();

						int nRead;
						byte[] data = new byte[1024];
						while ((nRead = inputStream.read(data)) != -1) {
							responseBuffer.write(data, 0, nRead);
						}

						socketReader = new BufferedReader ( new InputStreamReader ( conn.getInputStream() ) );
						StringBuffer sb = new StringBuffer();
						String line = "";

						while ( (line = socketReader.readLine())!= null )
							sb.append(line);

						socketReader.close();
						// Holds the full raw text of the app list response, which the regex passes
						// below scan.
						currentChannel = responseBuffer.toString("UTF-8");

						// Non-greedy captures with DOTALL. For <app id="12" type="appl"
						// version="1.0">Foo</app> the id pattern yields "12" and the name pattern
						// yields "Foo".
						Pattern idPattern = Pattern.compile("id=\"(.*?)\"",Pattern.DOTALL);
						Pattern namePattern = Pattern.compile("\">(.*?)</app>",Pattern.DOTALL);

						Matcher idRegexMatcher = currentChannel != null ? idPattern.matcher(currentChannel) : null;
						Matcher nameRegexMatcher = currentChannel != null ? namePattern.matcher(currentChannel) : null;

						if (currentChannel != null) {
							while (idRegexMatcher.find()){
								// appIds and appNames must already be non-null when this task
								// runs, because they are not created here. The listed ids are
								// dropped, and duplicates are skipped.
								if (!idRegexMatcher.group(1).equals("274144") &&
										!idRegexMatcher.group(1).equals("574368") &&
										!idRegexMatcher.group(1).equals("58621") &&
										!idRegexMatcher.group(1).equals("dev") &&
										!appIds.contains(idRegexMatcher.group(1))) {
									appIds.add(idRegexMatcher.group(1));
								}
							}

							while (nameRegexMatcher.find()){
								if (!nameRegexMatcher.group(1).equals("TV Cast") &&
										!nameRegexMatcher.group(1).equals("Screen Mirroring") &&
										!appNames.contains(nameRegexMatcher.group(1))) {
									appNames.add(nameRegexMatcher.group(1));
								}
							}

							if (appAdapter != null) {
								// The adapter is notified on the UI thread because this code runs
								// on a worker thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										appAdapter.notifyDataSetChanged();
									}
								});
							}
						}

					// This task only ever sets the flag to true. It is not cleared here when the
					// id is absent from a later response.
					if (currentChannel.contains("id=\"58621\"")){
						customChannelEnabled = true;
					}

					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (responseBuffer != null) {
						try {
							responseBuffer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

                    RokuService rokuService = null;
                    if (connectedDevice != null){
                        rokuService = (RokuService) connectedDevice.getServiceByName("Roku");
                    }

                    if (rokuService != null) {
                        rokuService.setRokuCustomChannel(customChannelEnabled);
                    }

                    return null;
                } else {
                    showNoDeviceDialog();
                    return null;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            return;
        }
    }
}
