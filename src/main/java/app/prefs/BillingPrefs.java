/*
 * Persists billing flags and values for each product in one private SharedPreferences file. Each
 * key is a fixed prefix plus the SKU, so SKU "pro" is stored under is_bought_pro, price_pro and so
 * on. The public per-SKU methods go through the protected typed get/put helpers, which fetch the
 * preferences on every call and save through commit. getInstance hands out one shared instance.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import yoga.YogaApplication;

public class BillingPrefs {

    /**
     * Looks the file up again through the application context on each call, so
     * YogaApplication.getContext() must already return a context before any accessor runs.
     */
    private SharedPreferences getPrefs() {
        return YogaApplication.getContext().getSharedPreferences("in_app_billing_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The nested holder class is loaded on the first call, so the holder's instance is created
     * lazily and, by JVM class-initialization rules, only once even when threads make that first
     * call at the same time.
     */
    public static BillingPrefs getInstance() {
        return BillingPrefsHolder.INSTANCE;
    }

    // Getters and setters
    private boolean getBooleanPref(SharedPreferences prefs, String key) {
        // A missing key reads as false, so an SKU that was never recorded counts as not bought,
        // not checked and not successful.
        return prefs.getBoolean(key, false);
    }

    private void putBooleanPref(SharedPreferences prefs, String key, boolean newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, newValue);
        commit(editor);
    }

    private String getStringPref(SharedPreferences prefs, String key) {
        return prefs.getString(key, null);
    }

    private float getFloatPref(SharedPreferences prefs, String key) {
        return prefs.getFloat(key, 0);
    }

    private void putStringPref(SharedPreferences prefs, String key, String newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, newValue);
        commit(editor);
    }

    private void putFloatPref(SharedPreferences prefs, String key, float newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, newValue);
        commit(editor);
    }

    protected void putBoolean(String key, boolean value) {
        putBooleanPref(getPrefs(), key, value);
    }

    protected void putString(String key, String value) {
        putStringPref(getPrefs(), key, value);
    }

    protected void putFloat(String key, float value) {
        putFloatPref(getPrefs(), key, value);
    }

    /**
     * Every put helper ends here. apply() updates the in-memory preferences at once and writes to
     * disk in the background without reporting failure. A subclass can override this method to
     * change how edits are saved.
     */
    protected void commit(SharedPreferences.Editor editor) {
        editor.apply();
    }

    protected boolean getBoolean(String key) {
        return getBooleanPref(getPrefs(), key);
    }

    protected String getString(String key) {
        return getStringPref(getPrefs(), key);
    }

    protected float getFloat(String key) {
        return getFloatPref(getPrefs(), key);
    }

    public void setBought(String sku, boolean isBought) {
        putBoolean("is_bought_" + sku, isBought);
    }

    public boolean isBought(String sku) {
        return getBoolean("is_bought_" + sku);
    }

    public void setCanceled(String sku, boolean isCanceled) {
        putBoolean("is_canceled_" + sku, isCanceled);
    }

    /**
     * Reads the same is_bought_ key as isBought, so the two methods always return the same value.
     */
    public boolean isPurchased(String sku) {
        return getBoolean("is_bought_" + sku);
    }

    public void setJson(String sku, String json) {
        putString("json_" + sku, json);
    }

    public void setSignature(String sku, String signature) {
        putString("signature_" + sku, signature);
    }

    public void setCheckedOnServer(String sku, boolean isChecked) {
        putBoolean("checked_on_server_" + sku, isChecked);
    }

    public boolean isCheckedOnServer(String sku) {
        return getBoolean("checked_on_server_" + sku);
    }

    public void setSuccessOnServer(String sku, boolean isSuccess) {
        putBoolean("success_on_server_" + sku, isSuccess);
    }

    public boolean isSuccessOnServer(String sku) {
        return getBoolean("success_on_server_" + sku);
    }

    public void setCurrency(String sku, String currency) {
        putString("currency_" + sku, currency);
    }

    /**
     * Returns null when no currency was saved for the SKU.
     */
    public String getCurrency(String sku) {
        return getString("currency_" + sku);
    }

    public void setPrice(String sku, float price) {
        putFloat("price_" + sku, price);
    }

    /**
     * The float is boxed on return, so an SKU with no stored price gives 0.0 rather than null.
     */
    public Float getPrice(String sku) {
        return getFloat("price_" + sku);
    }

    // Initialization-on-demand holder
    private static class BillingPrefsHolder {
        private static BillingPrefs INSTANCE = new BillingPrefs();
    }
}
