/*
 * Search screen that hands its query back to the caller. When the start intent or a later one
 * carries the SEARCH action, it puts the query into a result intent and finishes. Other intents
 * leave the screen open. Touching the search bar or pressing back hides MainActivity's static
 * status text.
 */
package de.zallarex.roku.tv.remote.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class SearchActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Back hides the status text and closes this activity.
        MainActivity.statusText.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_searchable);

        RelativeLayout searchBarLayout = (RelativeLayout) findViewById(R.id.searchBarLayout);
        searchBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                MainActivity.statusText.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so the bar's normal handling still
                // runs.
                return false;
            }
        });
        // A search intent may already arrive with the first launch, so it is handled right away.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void handleIntent(Intent intent) {
        // Comparing from the constant side means an intent with a null action simply fails the
        // test. The extra read is the standard search query key.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String stringExtra = intent.getStringExtra("query");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Searchquery", stringExtra);
            // The query returns under "Searchquery" and is null if the intent
            // carried none.
            setResult(RESULT_OK, resultIntent);
            // finish delivers RESULT_OK and the result intent to the activity that started this
            // one for a result.
            finish();
        }
    }
}
