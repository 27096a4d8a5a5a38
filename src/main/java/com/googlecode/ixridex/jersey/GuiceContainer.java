/*
 * Servlet that runs Jersey with its resources and providers taken from a Guice injector. init
 * fetches this servlet's injector before calling super.init, because Jersey's start-up ends in
 * initiate, which needs that field. initiate adds the bound root resource and provider classes to
 * the configuration and gives Jersey a provider factory backed by the same injector.
 */
package com.googlecode.ixridex.jersey;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.googlecode.ixridex.core.utils.InjectorUtils;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.lang.reflect.Type;

import javax.servlet.ServletException;

public final class GuiceContainer extends ServletContainer {

	private static final long serialVersionUID = 1L;
	private Injector injector;
	
	@Override
	public void init() throws ServletException {
		injector = InjectorUtils.retrieveInjector(this);
		super.init();
	}
	
	@Override
	protected void initiate(
			ResourceConfig rc, WebApplication wa) {
		// Classes are added before wa.initiate so that Jersey sees them when it builds the
		// application.
		register(rc, injector);
		wa.initiate(rc, new GuiceComponentProviderFactory(injector));
	}
	
	// Registers bound provider and root resource classes of the injector and all its parents.
	private static void register( ResourceConfig rc, Injector injector ) {
		if ( injector == null ) 
			return;
		for (Key<?> key : injector.getBindings().keySet() ) {
			Type type = key.getTypeLiteral().getType();
			// Keys with a parameterized type, such as List<String>, are not Class objects and are
			// skipped.
			if ( type instanceof Class<?> ) {
				Class<?> klazz = (Class<?>)type;
				if ( ResourceConfig.isProviderClass(klazz) || ResourceConfig.isRootResourceClass(klazz) ) {
					rc.getClasses().add( klazz );
				}
			}
		}
		register( rc, injector.getParent() );
	}
}
