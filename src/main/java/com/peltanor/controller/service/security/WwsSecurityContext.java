/*
 * Supplies a JAX-RS security context for one fixed username, with role checks answered by the
 * shared security configuration.
 */
package com.peltanor.controller.service.security;

import com.webperfcenter.util.Debug;
import com.peltanor.controller.client.SecurityConfiguration;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

/**
 * Implement the JAX-RS SecurityContext
 */
public class WwsSecurityContext implements SecurityContext {
	public WwsSecurityContext(String username) {
		_username = username;
	}

	@Override
	public Principal getUserPrincipal() {
		Debug.log.out("WwsSecurityContext.getUserPrincipal(): " + _username);

		// A new Principal object is built on each call, and its name reads the stored username.
		return new Principal() {
			@Override
			public String getName() {
				return _username;
			}
		};
	}

	public boolean isUserInRole(String role) {
        // Role membership is looked up in the configuration singleton for this username.
        return SecurityConfiguration.getInstance().isUserInRole(_username, role);
	}

	public boolean isSecure() {
		// Reports secure unconditionally, whatever the connection.
		return true;
	}

	public String getAuthenticationScheme() {
		// No authentication scheme is named.
		return null;
	}

	private String _username;
}
