/*
 * Maps the scope of a Guice binding to the Jersey ComponentScope that controls how long Jersey
 * keeps the component; the binding calls back one of these methods when it accepts the visitor.
 */
package com.googlecode.ixridex.jersey;

import com.google.inject.Scope;
import com.google.inject.Scopes;
import com.google.inject.spi.BindingScopingVisitor;
import com.sun.jersey.core.spi.component.ComponentScope;

import java.lang.annotation.Annotation;

final class ComponentScopeVisitor implements BindingScopingVisitor<ComponentScope> {
			
	@Override
	public ComponentScope visitEagerSingleton() {
		return ComponentScope.Singleton;
	}

	@Override
	public ComponentScope visitNoScoping() {
		return ComponentScope.PerRequest;
	}

	@Override
	public ComponentScope visitScope(Scope scope) {
		if (Scopes.SINGLETON.equals(scope)) {
			return ComponentScope.Singleton;			
		} else if (Scopes.NO_SCOPE.equals(scope)) {
			return ComponentScope.PerRequest;
		}
		// Any other Scope instance, for example a custom one, gives Undefined.
		return ComponentScope.Undefined;
	}

	@Override
	public ComponentScope visitScopeAnnotation(
			Class<? extends Annotation> scopeAnnotation) {
		// A binding scoped only by annotation makes this throw, and the exception leaves the
		// provider lookup that asked.
		throw new UnsupportedOperationException();
	}
}
