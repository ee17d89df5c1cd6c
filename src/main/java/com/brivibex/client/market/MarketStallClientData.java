/*
 * Client-side holder for the latest market stall view; apply replaces it, and view returns null
 * until one has been applied.
 */
package com.brivibex.client.market;

import com.brivibex.market.MarketStallView;

public final class MarketStallClientData {
    private static MarketStallView view;

    private MarketStallClientData() {
    }

    public static MarketStallView view() {
        return view;
    }

    public static void apply(MarketStallView newView) {
        view = newView;
    }
}
