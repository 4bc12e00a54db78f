// Stand-in for the User Messaging Platform's ConsentForm: its dismissal listener.
package com.google.android.ump;

public class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
