package com.dortedex.acc.links;

/**
 * Hyperlinks that are used within the app.
 */
public class WebLinks {
    public final static String URL_ACC_TUTORIALS = "https://www.vendor.example/products/companion-classic/support";
    /**
     * Holds constants only, so the constructor is private to prevent instances.
     */
    private WebLinks() {
        // Empty constructor
    }
}
