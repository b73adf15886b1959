/*
 * Shows a PIN entry screen and returns RESULT_OK to its caller when the presenter accepts the
 * code. The OK button passes the typed text to PinPresenter, which reports back through onSuccess
 * or onFailure of the PinView interface. The presenter's view reference is set in onCreate and
 * cleared in onDestroy, so the presenter makes no calls into a destroyed activity.
 */
package dk.dravavia.swanmobile.pin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import dk.dravavia.swanmobile.R;

public class PinActivity extends AppCompatActivity implements PinView {

    // UI

    LinearLayout pinLayout;

    // MVP

    final PinPresenter presenter = new PinPresenter();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin);

        pinLayout = findViewById(R.id.pinLl);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.swanmobile);

        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Together with the navigation icon, this shows the toolbar's up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final TextInputEditText textInput = findViewById(R.id.pinTiet);
        final Button okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // String.valueOf turns a null getText result into the text "null" instead of
                // throwing, and the presenter then rejects that text.
                presenter.checkPinCode(String.valueOf(textInput.getText()));
            }
        });

        presenter.view = this;
    }

    @Override
    public void onDestroy() {
        presenter.view = null;
        super.onDestroy();
    }

    @Override
    public final void onSuccess() {

        // The caller receives RESULT_OK; leaving any other way, such as pressing back, keeps the
        // default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onFailure() {
        // Posting to the main looper makes this safe to call from any thread; it relies on
        // pinLayout, which is assigned in onCreate.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                Snackbar.make(pinLayout, R.string.pin_code_incorrect, Snackbar.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
