/*
 * Checks under Robolectric that Back in TvActivity moves the task to the background instead of
 * finishing the activity.
 */
package de.zallarex.roku.tv.remote.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TvActivityTest {

    @Test
    public void backSendsTheAppToTheBackgroundInsteadOfFinishing() {
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        TvActivity activity = controller.get();
        // Confirms setup built a content view before Back is pressed.
        assertTrue(activity.findViewById(android.R.id.content) != null);

        activity.onBackPressed();

        // Both checks are needed: the task moved back and the activity is still not finishing.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
