package com.peltanor.controller.service.security;

import com.peltanor.controller.service.resource.Session;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * Gives every request the security context of the user named in its HTTP session (none when the session has no name),
 * so that @RolesAllowed is decided by the SecurityConfiguration.
 */
@Provider
@Priority(Priorities.AUTHENTICATION)
public class SessionSecurityFilter implements ContainerRequestFilter {

	@Override
	public void filter(ContainerRequestContext context) {
		HttpSession session = _request.getSession(false);
		String username = null;
		if (session != null)
			username = (String) session.getAttribute(Session.USERNAME_PARAM);
		context.setSecurityContext(new WwsSecurityContext(username));
	}

	@Context
	HttpServletRequest _request;
}
