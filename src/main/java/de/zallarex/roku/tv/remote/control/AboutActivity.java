/*
 * Shows the about screen: a toolbar with an Up arrow, a feedback address line, a diagnostics
 * switch and a version label. The switch state lives in the default shared preferences under
 * "diagnosticsEnabled", and each flip is written there and passed on to Firebase Analytics
 * collection. onCreate wires the views and the listener once, while onResume rebuilds the version
 * label each time from the package info and MainActivity.isPro. Up starts MainActivity instead of
 * just finishing this screen.
 */
package de.zallarex.roku.tv.remote.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.remote.callbacks.AboutDialogClickListener;

import com.google.firebase.analytics.FirebaseAnalytics;

import util.AppUtils;

public class AboutActivity extends AppCompatActivity {


    public SharedPreferences prefs;
    /**
     * Taken once in onCreate and reused by the switch listener for every change.
     */
    public SharedPreferences.Editor prefsEditor;
    public TextView versionText;
    public Switch diagnosticsSwitch;
    /**
     * Holds this activity so the anonymous switch listener can pass it to
     * FirebaseAnalytics.getInstance.
     */
    public Context context;
    /*******************************************************************
     * Activity overrides
     *******************************************************************/

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Any Throwable from action bar setup is caught, so onCreate still goes on to set up the
		// labels and the switch, and the user sees an error dialog instead.
		try
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch (Throwable e)
		{
			// If the window cannot host the dialog, the BadTokenException is dropped and the
			// screen carries on without it.
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle(getResources().getString(R.string.actionbar_error_appcompat_title));
				alertDialog.setMessage(getResources().getString(R.string.actionbar_error_appcompat_msg));
				alertDialog.setButton(getResources().getString(R.string.ok), new AboutDialogClickListener(this));
				alertDialog.show();
			}
			catch (android.view.WindowManager.BadTokenException bte)
			{
			}
		}
		
		this.context = this;		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsEditor = prefs.edit();
		
		versionText = (TextView) findViewById(R.id.textView_about_version);
		final TextView about_feedback = (TextView) findViewById(R.id.textView_adress);		
		about_feedback.setText(getResources().getString(R.string.adress) +getResources().getString(R.string.feedback_mail_address));
		
		diagnosticsSwitch = (Switch) findViewById(R.id.switch_diagnostics);
		
        // Defaults to true, so the switch shows as on until the user first turns it off.
        // setChecked runs before the listener is attached, so loading the stored value neither
        // rewrites the preference nor calls Firebase.
        boolean diagnosticsEnabled = prefs.getBoolean("diagnosticsEnabled", true);
		diagnosticsSwitch.setChecked(diagnosticsEnabled);
		diagnosticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
					prefsEditor.putBoolean("diagnosticsEnabled", true);
                    FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);
                } 
				else
                {
					prefsEditor.putBoolean("diagnosticsEnabled", false);
                	FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
                }
				// commit() writes synchronously, so the new value is in storage before the
				// listener returns.
				prefsEditor.commit();
            }
        }
        );
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
        TextView about_version = this.versionText;

        // Sets the shared static context to this activity, so any later code that reads
        // AppUtils.context gets this screen.
        AppUtils.context = this;
        String prefix = MainActivity.isPro ? "p" : "";
        PackageInfo info = null;
        try
        {
            info = AppUtils.context.getPackageManager().getPackageInfo(AppUtils.context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        
        // Example: versionName "2.1", versionCode 15 and isPro true give "Version: p2.1.15". If
        // the package lookup fails, the text is "Version: p?" or "Version: ?".
        about_version.setText("Version: " + prefix + (info == null ? "?" : info.versionName + "." + info.versionCode));

	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case android.R.id.home:
				// CLEAR_TOP closes the activities above an existing MainActivity in its task
				// instead of stacking a new copy. Returning true marks the item as handled.
				Intent upIntent = new Intent(this, MainActivity.class);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(upIntent);

				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
