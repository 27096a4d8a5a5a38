package com.googlecode.ixridex.jersey;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.servlet.GuiceServletContextListener;

import java.net.InetSocketAddress;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Example web application: Jetty hosts GuiceContainer, which serves GET /hello?name=… from a Guice module.
 */
public class HelloExample {

	public static class HelloService {
		public String greet(String name) {
			return "Hello, " + name + "!";
		}
	}

	@Path("hello")
	public static class HelloResource {
		@Inject
		HelloService service;

		@GET
		public String hello(@QueryParam("name") String name) {
			return service.greet(name);
		}
	}

	public static class HelloModule extends AbstractModule {
		@Override
		protected void configure() {
			// Singleton scope means every request's HelloResource shares one HelloService.
			bind(HelloService.class).in(Singleton.class);
			// Left unscoped, so a new HelloResource is built for each request.
			bind(HelloResource.class);
		}
	}

	public static void main(String[] args) throws Exception {
		// join blocks until the server stops.
		start(Integer.parseInt(args[0]), Guice.createInjector(new HelloModule())).join();
	}

	// Starts Jetty on localhost with the injector in its servlet context and GuiceContainer at /*;
	// params are the servlet's init parameters, name then value.
	static Server start(int port, final Injector injector, String... params) throws Exception {
		// Port 0 lets Jetty pick a free port.
		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler(server, "/");
		// The listener puts this injector into the servlet context, which is where
		// InjectorUtils.retrieveInjector looks for it.
		context.addEventListener(new GuiceServletContextListener() {
			@Override
			protected Injector getInjector() {
				return injector;
			}
		});
		ServletHolder holder = context.addServlet(GuiceContainer.class, "/*");
		// params must come as name/value pairs.
		for (int i = 0; i < params.length; i += 2) {
			holder.setInitParameter(params[i], params[i + 1]);
		}
		// The init parameters are set before start, because the servlet receives them when it is
		// initialized.
		server.start();
		return server;
	}
}
