/*
 * Builds a reflection proxy that implements one given interface, where every call runs a single
 * named public no-argument method on a target object; makeProxy fills a new handler with that
 * target and name.
 */
package gui.tray;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DynamicProxy implements InvocationHandler {
	private Object target;
	private String methodName;
	  
	public static Object makeProxy(Object aTarget,
			String aMethod, Class<?> aType) {
		ClassLoader loader = aTarget.getClass().getClassLoader();      
		DynamicProxy proxy = new DynamicProxy();
		proxy.target = aTarget;
		proxy.methodName = aMethod;
		return Proxy.newProxyInstance(
				loader,
				new Class[] {aType},
				proxy
				);
	}
	
	@Override
	public Object invoke(Object aProxy, Method aMethod, Object[] aArgs) {
		try {
			// the target method is always called without arguments
			Object[] stubParams = new Object[0];
			Class<?>[] stubTypes = new Class[0];
			Method myMethod = target.getClass().getMethod(
					methodName, stubTypes
					);
			return myMethod.invoke(target, stubParams);
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
