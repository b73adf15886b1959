/*
 * Checks that InfoActivity shows the info_message extra in messageTv. Its yes button must finish
 * with RESULT_OK and its no button with RESULT_CANCELED.
 */
package dk.dravavia.swanmobile.util.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /** Job 15: the message is shown; yes answers RESULT_OK, no RESULT_CANCELED. */
    @Test
    public void showsMessageAndAnswers() {
        // Each row pairs a button id with the result code it must set.
        int[][] answers = {{R.id.yesBtn, Activity.RESULT_OK}, {R.id.noBtn, Activity.RESULT_CANCELED}};
        for (int[] answer : answers) {
            // A new activity for each answer, because the previous one has already finished.
            InfoActivity activity = Robolectric.buildActivity(InfoActivity.class,
                    new Intent().putExtra("info_message", "Reject this alarm?")).setup().get();
            assertEquals("Reject this alarm?", ((TextView) activity.findViewById(R.id.messageTv)).getText().toString());
            activity.findViewById(answer[0]).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(answer[1], shadowOf(activity).getResultCode());
        }
    }
}
