/*
 * Starts HelloExample's Jetty server with a given injector and checks over real HTTP how
 * GuiceContainer serves Guice-bound resources and providers, follows Guice scopes, handles classes
 * that Jersey lists but Guice does not bind, and reads parent and child injectors. Each server
 * test calls serve once, and stop shuts that server down afterward. The last test checks
 * ComponentScopeVisitor and GuiceComponentProviderFactory directly, without a server.
 */
package com.googlecode.ixridex.jersey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletScopes;
import com.googlecode.ixridex.jersey.HelloExample.HelloModule;
import com.googlecode.ixridex.jersey.HelloExample.HelloResource;
import com.sun.jersey.core.spi.component.ComponentScope;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Test;

public class GuiceContainerTest {

	/**
	 * Keeps the status of each WebApplicationException but replaces its body with "mapped", so a
	 * test can tell that the Guice-bound mapper ran.
	 */
	@Provider
	public static class Mapper implements ExceptionMapper<WebApplicationException> {
		@Override
		public Response toResponse(WebApplicationException e) {
			return Response.status(e.getResponse().getStatus()).entity("mapped").build();
		}
	}

	@Path("count")
	public static class Counter {
		int n;

		@GET
		public String count() {
			return "" + ++n;
		}
	}

	@Path("fresh")
	public static class Fresh extends Counter {
		@QueryParam("n")
		public void setN(int n) {
			this.n = n;
		}
	}

	@Path("query")
	public static class Query {
		private final String q;

		public Query(@QueryParam("q") String q) {
			this.q = q;
		}

		@GET
		public String query() {
			return q;
		}
	}

	private Server server;

	@After
	public void stop() throws Exception {
		// The server stays null when a test fails before serve assigns it, or when the test never
		// starts one.
		if (server != null) {
			server.stop();
		}
	}

	private String get(String path) throws Exception {
		// Port 0 was requested, so the port Jetty actually bound has to be read back from its
		// connector.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// For error statuses, HttpURLConnection.getInputStream throws, so the body is read from
		// the error stream instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The "\\A" delimiter makes Scanner return the whole body as one token.
		return c.getResponseCode() + " " + new Scanner(in).useDelimiter("\\A").next();
	}

	private void serve(Injector injector, String... params) throws Exception {
		server = HelloExample.start(0, injector, params);
	}

	@Test
	public void servesBoundResourcesAndProviders() throws Exception {
		serve(Guice.createInjector(new HelloModule(), b -> b.bind(Mapper.class).in(Singleton.class)));
		assertEquals("200 Hello, Ann!", get("/hello?name=Ann"));
		// No resource matches /nope, so Jersey's 404 goes through Mapper.
		assertEquals("404 mapped", get("/nope"));
	}

	@Test
	public void lifecycleFollowsGuiceScope() throws Exception {
		serve(Guice.createInjector(b -> {
			b.bind(Counter.class).in(Singleton.class);
			b.bind(Fresh.class);
		}));
		assertEquals("200 1", get("/count"));
		assertEquals("200 2", get("/count"));
		// Fresh is unscoped, so each request gets a new instance: n=4 is set by the setter and
		// count returns 5, and the next plain request starts again from 0 and returns 1.
		assertEquals("200 5", get("/fresh?n=4"));
		assertEquals("200 1", get("/fresh"));
	}

	@Test
	public void buildsUnboundClassesInGuiceOrLeavesThemToJersey() throws Exception {
		// The init parameters make Jersey register the two classes by name, separated by ";",
		// while the injector binds neither.
		serve(Guice.createInjector(), "com.sun.jersey.config.property.resourceConfigClass",
				"com.sun.jersey.api.core.ClassNamesResourceConfig", "com.sun.jersey.config.property.classnames",
				HelloResource.class.getName() + ";" + Query.class.getName());
		// Expects HelloResource's @Inject field to be filled even though Guice has no explicit
		// binding for it.
		assertEquals("200 Hello, Bo!", get("/hello?name=Bo"));
		// Query has only a @QueryParam constructor, and the test expects it to be built with q=x.
		assertEquals("200 x", get("/query?q=x"));
	}

	@Test
	public void servesBindingsOfParentAndChildInjectors() throws Exception {
		Module child = b -> b.bind(Counter.class);
		// HelloResource comes from the parent injector and Counter from the child injector.
		serve(Guice.createInjector(new HelloModule()).createChildInjector(child));
		assertEquals("200 Hello, Cy!", get("/hello?name=Cy"));
		assertEquals("200 1", get("/count"));
	}

	@Test
	public void mapsGuiceScopesAndLeavesAbstractTypesToJersey() {
		ComponentScopeVisitor visitor = new ComponentScopeVisitor();
		assertEquals(ComponentScope.Singleton, visitor.visitEagerSingleton());
		assertEquals(ComponentScope.Undefined, visitor.visitScope(ServletScopes.REQUEST));
		assertThrows(UnsupportedOperationException.class, () -> visitor.visitScopeAnnotation(Singleton.class));
		// An abstract type such as InputStream is expected to get no provider, which leaves it to
		// Jersey.
		assertNull(new GuiceComponentProviderFactory(Guice.createInjector()).getComponentProvider(InputStream.class));
	}
}
