// Stand-in for the Adjust SDK's AdjustEvent: keeps the token, partner parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the token, partner parameters and revenue only to print them in recorded calls.
 */
public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();
    private String revenue = "";

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = ", " + revenue + " " + currency;
    }

    @Override
    public String toString() {
        return eventToken + ", " + partnerParameters + revenue;
    }
}
