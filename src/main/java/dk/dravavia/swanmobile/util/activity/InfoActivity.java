/*
 * Shows a message taken from the launching intent's "info_message" extra with yes and no buttons,
 * and hands RESULT_OK for yes or RESULT_CANCELED for no back to the caller.
 */
package dk.dravavia.swanmobile.util.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;

/**
 * {@link android.app.Activity Activity} used to present a modal information message to the user.
 */
public class InfoActivity extends AppCompatActivity {

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        // Lets the dialog appear over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        messageView = findViewById(R.id.messageTv);

        (findViewById(R.id.yesBtn)).setOnClickListener(view -> finishWithResult(true));
        (findViewById(R.id.noBtn)).setOnClickListener(view ->  finishWithResult(false));

        // Set message
        Intent intent = getIntent();
        // With no extras the layout's own text stays; extras lacking the key show the
        // missing_message string.
        if (intent.getExtras() != null) {
            String message = intent.getExtras()
                    .getString("info_message", getString(R.string.missing_message));
            messageView.setText(message);
        }
    }

    final void finishWithResult(boolean positive) {
        setResult(positive ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

}
