package dk.dravavia.swanmobile.pin;

import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Holds no state apart from the nullable view, so the result is dropped if the view is already
 * detached.
 */
public class PinPresenter {

    @Nullable
    PinView view;

    /**
     * Compares the entered code with the fixed PIN and notifies the view.
     */
    void checkPinCode(final String pinCode) {
        // Empty or null input always fails, with no comparison made.
        if (!TextUtils.isEmpty(pinCode) && pinCode.equals("87935000")) {
            if (view != null) {
                view.onSuccess();
            }
            return;
        }
        if (view != null) {
            view.onFailure();
        }
    }
}
