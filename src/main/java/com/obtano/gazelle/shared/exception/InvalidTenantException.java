/*
 * GazelleException subtype with only the implicit no-argument constructor, so it carries no
 * message.
 */
package com.obtano.gazelle.shared.exception;

public class InvalidTenantException extends GazelleException {

	private static final long serialVersionUID = -2947198206905602416L;

}
