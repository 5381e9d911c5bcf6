/* Stand-in for the Singular SDK, which is not served here: called members only; it logs each event it is given. */
package com.singular.sdk;

public class SingularAdData {

    private final String adPlatform;
    private final String currency;
    private final double revenue;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return adPlatform + " " + revenue + " " + currency;
    }
}
