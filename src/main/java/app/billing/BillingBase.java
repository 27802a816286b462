/*
 * Defines billing operations that do nothing. isSupported and onActivityResult return false.
 */
package app.billing;

import android.content.Intent;
import android.content.SharedPreferences;

public class BillingBase {

    protected String[] skus = {"IabBaseManager.noskus"};

    public boolean isSupported() {
        return false;
    }

    public void connect() {

    }

    /**
     * Returns the final skus entry. With the default one-element array, that entry is its only
     * value.
     */
    public String getLastSku() {
        return skus[skus.length - 1];
    }

    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        return false;
    }

    public void consume(String mOwnedSku) {

    }

    public void dispose() {

    }

    public void restore(SharedPreferences preferences) {

    }
}
