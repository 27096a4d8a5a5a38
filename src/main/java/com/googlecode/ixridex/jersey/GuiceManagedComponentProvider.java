/*
 * Works like the instantiated provider but also reports a lifetime: the scope is taken from the
 * Guice binding when the provider is built and handed to Jersey unchanged.
 */
package com.googlecode.ixridex.jersey;

import com.google.inject.Injector;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.core.spi.component.ioc.IoCManagedComponentProvider;

final class GuiceManagedComponentProvider 
	extends GuiceInstantiatedComponentProvider
	implements IoCManagedComponentProvider {

	private final ComponentScope scope;

	public GuiceManagedComponentProvider(Injector injector,
			ComponentScope scope, Class<?> clazz) {
		super(injector, clazz);
		this.scope = scope;
	}
	@Override
	public ComponentScope getScope() {
		return scope;
	}
}
