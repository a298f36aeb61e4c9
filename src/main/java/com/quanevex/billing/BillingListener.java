/*
 * Empty interface, used only as the listener parameter type when providers are created.
 */
package com.quanevex.billing;

public interface BillingListener {
}
