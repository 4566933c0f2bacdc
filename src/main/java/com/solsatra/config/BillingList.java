package com.solsatra.config;

import java.util.Vector;

/**
 * The billing methods of one price item.
 */
final class BillingList {
    Vector items = new Vector();
}
