/*
 * A checked exception type with no fields or constructors of its own.
 */
package com.quanevex.billing.util;

public class Base64DecoderException extends Exception {

}
