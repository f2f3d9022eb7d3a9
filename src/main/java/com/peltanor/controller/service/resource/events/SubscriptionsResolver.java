package com.peltanor.controller.service.resource.events;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * The purpose of this class is just to make an instance of a SubscriptionManager available to our service.
 */
@Provider
public class SubscriptionsResolver
        implements ContextResolver<SubscriptionManager>
{
  public SubscriptionsResolver()
  {
  }

  @Override
  public SubscriptionManager getContext(Class<?> aClass)
  {
    return _instance;
  }

  private SubscriptionManager _instance = new SubscriptionManager();
}
