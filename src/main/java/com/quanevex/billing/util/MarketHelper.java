/*
 * An empty class that holds no fields or methods.
 */
package com.quanevex.billing.util;

public class MarketHelper {

}
