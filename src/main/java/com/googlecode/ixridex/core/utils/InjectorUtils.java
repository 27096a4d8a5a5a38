package com.googlecode.ixridex.core.utils;

import com.google.inject.Injector;

import javax.servlet.GenericServlet;

public final class InjectorUtils {

	private InjectorUtils() {
	}

	// Reads the injector that guice-servlet's GuiceServletContextListener puts into the servlet context.
	public static Injector retrieveInjector(GenericServlet servlet) {
		return (Injector) servlet.getServletContext().getAttribute(Injector.class.getName());
	}
}
