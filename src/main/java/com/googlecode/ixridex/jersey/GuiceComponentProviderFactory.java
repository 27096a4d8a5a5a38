/*
 * Tells Jersey how to get each component class from Guice. If the class's key is bound in the
 * injector or one of its ancestors, the injector holding that binding supplies instances, and the
 * binding's Guice scope becomes the Jersey scope. A concrete class that is not bound but has a
 * public no-argument or @Inject constructor is built by the starting injector, and Jersey picks
 * its scope. Any other class gets null, so Guice takes no part in it.
 */
package com.googlecode.ixridex.jersey;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

final class GuiceComponentProviderFactory implements IoCComponentProviderFactory {

	private final Injector injector;

	public GuiceComponentProviderFactory(Injector injector) {
		this.injector = injector;
	}
	
	@Override
	public IoCComponentProvider getComponentProvider(Class<?> clazz) {
		// The lookup depends only on the class, so no component context is needed.
		return getComponentProvider(null, clazz);
	}

	@Override
	public IoCComponentProvider getComponentProvider(
			ComponentContext cc, Class<?> clazz) {
		Key<?> key = Key.get(clazz);		
		// Taking the binding's own injector rather than a child means the scope lookup and the
		// instances come from where the key is bound.
		Injector local = searchBinderInjector(injector, key);
		if (local != null) {
			ComponentScope scope = local.getBinding(key).acceptScopingVisitor(new ComponentScopeVisitor());
			return new GuiceManagedComponentProvider(local, scope, clazz);
		} else if (isGuiceInjectable(clazz)) {
			// The starting injector is used here, so Guice builds the class without an explicit
			// binding, and the provider reports no scope.
			return new GuiceInstantiatedComponentProvider(injector, clazz);
		} else {		
			return null;
		}
	}

	// Finds the injector in the parent chain that holds an explicit binding for the key.
	private static Injector searchBinderInjector(Injector injector, Key<?> key) {
		if (injector == null) {
			return null;
		} else if (injector.getBindings().containsKey(key)) {
			return injector;
		} else {
			return searchBinderInjector(injector.getParent(), key);
		}
	}

	private static boolean isGuiceInjectable(Class<?> clazz)
	{
		// Interfaces and abstract classes cannot be constructed.
		if ( Modifier.isAbstract( clazz.getModifiers() ) || Modifier.isInterface( clazz.getModifiers() ) ) { 
			return false;
		}
		for ( Constructor<?> constructor : clazz.getConstructors() ) { 
			if ( Modifier.isPublic( constructor.getModifiers() ) ) {
				// A class whose public constructors all take arguments and have no @Inject yields
				// false; one public no-argument constructor is enough for true.
				if ( constructor.getParameterTypes().length == 0 
						|| constructor.isAnnotationPresent(Inject.class) )
					return true;
			}
		}
		return false;
	}
}
