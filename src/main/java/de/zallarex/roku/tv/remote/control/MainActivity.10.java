package de.zallarex.roku.tv.remote.control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import h2.j_2;
import h2.y;

import util.ServiceDescriptionMatcher;
import helpers.DeviceNameMatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import u4.b0_2;
import u4.x_2;
import u4.z_2;

@SuppressLint("JavascriptInterface")

public class MainActivity extends e.f_2 implements j_2
{
    public static int sdkVersion;

    public RelativeLayout rootLayout;
    public View rootView;

    public RelativeLayout contentLayout;
    public View contentView;

    public static Context appContext;

    public static List<String> appNames;
    public static List<String> appImages;
    public static List<String> appIds;
    public static List<Boolean> appFlags;
    public static List<Bitmap> appIcons;

    public ProgressDialog progressDialog;

    public BufferedReader reader;

    public int keyPressCount = 0;
    public boolean connecting2 = false;
    public boolean isMirroring;

    public SharedPreferences prefs;

    public FirebaseCrashlytics crashlytics;

    public x_2 httpClient;
    public boolean canRequestApps;
    public static int modelYear;
    public boolean isAuthenticated;
    public long lastSeenMillis;

    /**
     * Builds the fixed menu as five parallel lists that must stay index-aligned, three entries
     * each, with index 0 as the "back" entry. appContext must be set first, or getResources()
     * throws a NullPointerException.
     */
    public final void initMenuLists() {
        appIcons = new ArrayList<>();
        appIcons.add(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.back_arrow_dark));
        // Alignment with the other lists relies on this helper appending exactly one bitmap, for
        // the "TV Cast" slot.
        DeviceNameMatcher.addDrawableBitmap(appContext, R.drawable.tv_cast, appIcons);
        appIcons.add(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.screen_mirroring_roku));

        appIds = new ArrayList<>();
        appIds.add("back");
        appIds.add("58621");
        appIds.add("274144");

        appNames = new ArrayList<>();
        appNames.add("back");
        appNames.add("TV Cast");
        appNames.add("Screen Mirroring");

        appFlags = new ArrayList<>();
        appFlags.add(Boolean.TRUE);
        appFlags.add(Boolean.TRUE);
        appFlags.add(Boolean.TRUE);

        appImages = new ArrayList<>();
        appImages.add("");
        appImages.add("");
        appImages.add("");
    }

    /**
     * Decides whether the discovered device is offered for connection. Branches are tested in
     * order and the first match wins. A null device returns false, and a Samsung device may block
     * the caller for up to about 5 seconds.
     */
    public final boolean isDeviceSupported(final ConnectableDevice device) {

        // Reset on every check, whatever the outcome.
        isMirroring = false;

        if (device != null) {
            DeviceService netcastService = device.getServiceByName("DIAL");

            if (netcastService != null) {
                ServiceDescription description = netcastService.getServiceDescription();
                int port = description.getPort();
                String type = description.getManufacturer();
            } else if (device.toString().contains("port")) {
                try {
                    String devicePort = device.toString().substring((device.toString().indexOf("port")));
                    if (devicePort != null) {
                        String port = devicePort.substring(6, devicePort.indexOf(","));
                    }
                } catch (IndexOutOfBoundsException e) {
                    y.a.d("IndexOutofBounds isDeviceSupported devicePort");
                    y.a.e(e);
                }
            }
        }

        if (device != null) {
            // Checked first, so a device exposing a "Roku" service is accepted even if it would
            // also match a later branch.
            if (device.getServiceByName("Roku") != null) {

                return true;

            } else if (isAmazonDevice(device)) {

                return true;

            } else if (isWebOsTv(device)) {
                // webOS TVs are accepted only on Android 7.0 (API 24) or newer.
                return sdkVersion >= Build.VERSION_CODES.N;

            } else if (isNetcastTv(device)) {
                return true;

            } else if (isSamsungDevice(device)) {
                // Stays empty when the model name is null, so the token loop is skipped and the
                // year stays at the 2022 default.
                String[] modelNumber = new String[0];
                // Static and overwritten on every Samsung check, so the last checked device's year
                // is what other code sees.
                modelYear = 2022;
                if (device.getModelName() != null) {
                    modelNumber = device.getModelName().split(" ");
                }
                String model = "";

                // Keeps the last space-separated token that contains both a digit and an uppercase
                // letter, skipping any token containing "allshare".
                for (int i = 0; i < modelNumber.length; i++) {
                    if (modelNumber[i].matches(".*[0-9].*") && modelNumber[i].matches(".*[A-Z].*") && !modelNumber[i].toLowerCase().contains("allshare")) {
                        model = modelNumber[i];
                    }
                }

                // The model year is encoded as a letter at a position that depends on the model code's length
                if (model.equals("")) {
                    modelYear = 2022;
                } else {
                    // A "BD-" prefix is dropped before the length tests, so "BD-" plus eleven
                    // characters is read with the 11-character rule.
                    if (model.toLowerCase().startsWith("bd-")) {
                        model = model.substring(3);
                    }

                    // Example: "UE40H6400AK" has 11 characters, and charAt(4) is 'H', giving 2014.
                    if (model.length() == 11) {
                        switch (Character.toString(model.charAt(4))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "C":
                                modelYear = 2010;
                                break;
                            case "B":
                                modelYear = 2009;
                                break;
                            case "A":
                                modelYear = 2008;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    } else if (model.length() == 13) {
                        // A 13-character code not starting with Q or G leaves the year at 2022.
                        // Example: "QE55Q6NAATXXU" has 'N' at index 6, giving 2018.
                        if (Character.toString(model.charAt(0)).equals("Q") || Character.toString(model.charAt(0)).equals("G")) {
                            switch (Character.toString(model.charAt(6))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        }
                    } else if (model.length() == 14) {
                        // Tested before the Q rule, so a 14-character code with U in its first two
                        // characters always uses index 4, even if it also contains Q there.
                        if (Character.toString(model.charAt(0)).equals("U") || Character.toString(model.charAt(1)).equals("U")) {
                            switch (Character.toString(model.charAt(4))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        } else if (Character.toString(model.charAt(0)).equals("Q") || Character.toString(model.charAt(1)).equals("Q")) {
                            // A 14-character code with neither U nor Q in its first two characters
                            // leaves the year at 2022.
                            switch (Character.toString(model.charAt(7))) {
                                case "N":
                                    modelYear = 2018;
                                    break;
                                case "M":
                                    modelYear = 2017;
                                    break;
                                case "R":
                                    modelYear = 2019;
                                    break;
                                case "T":
                                    modelYear = 2020;
                                    break;
                                case "A":
                                    modelYear = 2021;
                                    break;
                                case "B":
                                    modelYear = 2022;
                                    break;
                                case "C":
                                    modelYear = 2023;
                                    break;
                                default:
                                    modelYear = 2022;
                                    break;
                            }
                        }
                    } else if (model.length() > 5) {
                        // Covers lengths 6 to 10 and 12, using index 4 and the older A to K letter
                        // table.
                        switch (Character.toString(model.charAt(4))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "C":
                                modelYear = 2010;
                                break;
                            case "B":
                                modelYear = 2009;
                                break;
                            case "A":
                                modelYear = 2008;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    } else if (model.length() == 5) {
                        // Example: "H6400" gives 2014. Codes shorter than five characters match no
                        // branch and stay at 2022.
                        switch (Character.toString(model.charAt(0))) {
                            case "K":
                                modelYear = 2016;
                                break;
                            case "J":
                                modelYear = 2015;
                                break;
                            case "H":
                                modelYear = 2014;
                                break;
                            case "F":
                                modelYear = 2013;
                                break;
                            case "E":
                                modelYear = 2012;
                                break;
                            case "D":
                                modelYear = 2011;
                                break;
                            case "M":
                                modelYear = 2017;
                                break;
                            case "N":
                                modelYear = 2018;
                                break;
                            case "R":
                                modelYear = 2019;
                                break;
                            case "T":
                                modelYear = 2020;
                                break;
                            case "A":
                                modelYear = 2021;
                                break;
                            case "B":
                                modelYear = 2022;
                                break;
                            case "C":
                                modelYear = 2023;
                                break;
                            default:
                                modelYear = 2022;
                                break;
                        }
                    }

                    // Only 2014 and 2015 models are accepted without asking the TV. Every other
                    // year, including the 2022 default, goes on to the network check.
                    if (modelYear == 2014 || modelYear == 2015) {

                        return true;
                    }
                }

                // Ask the TV's REST API whether it runs Tizen, waiting up to 5 seconds for the answer
                isAuthenticated = true;

                Date date = new Date();
                // Start time for the 5000 ms timeout in the wait loop below.
                lastSeenMillis = date.getTime();

                final StringBuilder url = ServiceDescriptionMatcher.builderOf("http://").append(device.getIpAddress()).append(":8001/api/v2/");
                z_2.a_2 builder = new z_2.a_2();
                builder.f(url.toString());
                z_2 request = builder.b();
                // From here on, isAuthenticated serves as a "request pending" flag: it was set
                // true just above and is cleared by either callback.
                u4.d call = httpClient.b(request);
                u4.e_2 response = new u4.e_2() {
                    @Override
                    public void k(u4.d call, IOException e) {
                        // Clearing both flags ends the wait loop.
                        canRequestApps = false;
                        isAuthenticated = false;
                        call.cancel();

                    }

                    @Override
                    public void i(u4.d call, b0_2 response) throws IOException {
                        String apps;
                        // The body text decides the result. Only text containing "tizen" in any
                        // case sets canRequestApps.
                        apps = response.g.g().toString();

                        // An empty body counts the same as a non-Tizen one.
                        if (!TextUtils.isEmpty(apps)) {
                            if (apps.toLowerCase().contains("tizen")) {
                                canRequestApps = true;
                            } else canRequestApps = false;

                        } else canRequestApps = false;

                        // Cleared last, after canRequestApps is written, so the wait loop reads
                        // the final value once it sees this flag change.
                        isAuthenticated = false;
                    }
                };

                ((y4.e_2) call).r(response);
                // Spins on the calling thread without sleeping, re-reading the flags that the
                // callbacks write. If 5000 ms pass while the request is still pending, it clears
                // the flag and returns false.
                while (true) {
                    if (isAuthenticated)
                        if (canRequestApps) {
                            return true;
                        } else {
                            date = new Date();
                            if (date.getTime() > lastSeenMillis + 5000) {
                                isAuthenticated = false;
                                return false;
                            }
                        }
                    else return true;
                }

            } else if (isPort6466Device(device)) {
                return true;

            } else {

                // Reached only when none of the earlier device checks matched. Apart from Vizio,
                // every path below returns false.
                if (isVizioDevice(device))
                    return true;
                else {
                    // Falls back to the DLNA service when no DIAL service is exposed. With neither
                    // service, the device is rejected.
                    DeviceService service = device.getServiceByName("DIAL");
                    if (service == null) {
                        service = device.getServiceByName("DLNA");
                    }
                    if (service != null) {
                        ServiceDescription description = service.getServiceDescription();

                        if (description != null) {
                            if (ServiceDescriptionMatcher.descriptionContains(description, "xbox") || (description.getManufacturer() != null && ServiceDescriptionMatcher.manufacturerContains(description, "xbox")) ||
                                    (device.getModelName() != null && DeviceNameMatcher.modelNameContains(device, "xbox")) ||
                                    (device.getModelNumber() != null && device.getModelNumber().toLowerCase().contains("xbox"))) {

                                return false;
                            } else return false;
                        } else return false;
                    } else return false;
                }
            }
        } else return false;
    }

}
