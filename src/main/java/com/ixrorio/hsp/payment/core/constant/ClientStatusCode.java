/*
 * How a purchase step ended, kept alongside ClientStatus's step name.
 */
package com.ixrorio.hsp.payment.core.constant;

public enum ClientStatusCode {
	SUCCESS, LIBRARY_EXCEPTION, USER_CANCELED, RESPONSE_FAIL, NO_RESPONSE, DISAGREEMENT
}
