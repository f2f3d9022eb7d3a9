// Stand-in for the Load Tester engine's listener dispatcher: one proxy that calls every target.
package com.webperformanceinc.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MethodDispatcher<T>
{
  public MethodDispatcher(Class<T> type)
  {
    _type = type;
  }

  public void addTarget(T target)
  {
    _targets.add(target);
  }

  public void removeTarget(T target)
  {
    _targets.remove(target);
  }

  @SuppressWarnings("unchecked")
  public static <T> T getImplementation(final MethodDispatcher<T> dispatcher)
  {
    return (T)Proxy.newProxyInstance(dispatcher._type.getClassLoader(), new Class<?>[] { dispatcher._type }, new InvocationHandler()
    {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        if(method.getDeclaringClass() == Object.class)
          return method.invoke(dispatcher, args);
        for(T target : dispatcher._targets)
        {
          try
          {
            method.invoke(target, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
        }
        return null;
      }
    });
  }

  private final Class<T> _type;
  private final List<T> _targets = new CopyOnWriteArrayList<T>();
}
