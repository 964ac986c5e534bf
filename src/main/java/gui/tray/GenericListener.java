package gui.tray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventObject;

/**
 * Builds listeners of types known only at run time (the SWT ones loaded by TraySWTReflect): the
 * named listener method calls the target's public method of the given name with the event.
 */
public class GenericListener {

	public static Object create(Class<?> listenerType, final String listenerMethod, final Object target,
			String targetMethod) {
		try {
			final Method method = target.getClass().getMethod(targetMethod, EventObject.class);
			InvocationHandler handler = new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
					String name = called.getName();
					if (name.equals(listenerMethod)) {
						return method.invoke(target, args[0]);
					}
					// Object's own methods, so the proxy can live in listener lists
					if (name.equals("equals")) {
						return proxy == args[0];
					}
					if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					}
					if (name.equals("toString")) {
						return "GenericListener[" + listenerMethod + " -> " + method + "]";
					}
					// Any other listener method does nothing
					return null;
				}
			};
			return Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, handler);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(targetMethod, e);
		}
	}
}
