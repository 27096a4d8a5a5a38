/*
 * Supplies Jersey with objects that a Guice injector builds for one class. getInjectableInstance
 * returns its argument unchanged, so Jersey works with the object Guice built.
 */
package com.googlecode.ixridex.jersey;

import com.google.inject.Injector;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;

class GuiceInstantiatedComponentProvider implements IoCInstantiatedComponentProvider {
	
	private final Injector injector;
	private final Class<?> type;

	public GuiceInstantiatedComponentProvider(Injector injector,
			Class<?> clazz) {
		this.injector = injector;
		this.type = clazz;
	}
	
	@Override
	public final Object getInjectableInstance(Object o) {
		return o;
	}

	@Override
	public final Object getInstance() {
		// Each call asks the injector, so an unscoped class gives a new object every time.
		return injector.getInstance(type);
	}

}
