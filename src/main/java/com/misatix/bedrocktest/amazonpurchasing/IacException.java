/*
 * Thrown by parseResponse when a deal response has no entity or no content to read.
 */
package com.misatix.bedrocktest.amazonpurchasing;

public class IacException extends Exception {

	public IacException(String message) {
		super(message);
	}
}
