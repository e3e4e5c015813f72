/*
 * Value returned by BillingHelper.getBillingServiceType, chosen from the app's installer.
 */
package yoga.util.billing;

/**
 * The store that sells the app's products: Google Play or the Amazon Appstore.
 */
public enum BillingServiceType {
    GOOGLE,
    AMAZON
}
