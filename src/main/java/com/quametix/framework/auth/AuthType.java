/*
 * Four authentication modes as plain enum constants, with no attached values.
 */
package com.quametix.framework.auth;

public enum AuthType {Authenticated, Unauthenticated, StrictlyUnauthenticated, UnauthenticatedRedirect}
