package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A Natural Dependencies View resource handler.
 */
public class DependenciesViewResourceHandler {
	
	/**
	 * A static registry shared by every caller. It stays null until the first provider is added,
	 * and registration order sets the order of the query.
	 */
	private static List<IDependenciesViewResourceProvider> dependenciesViewResourceProviders;
	
	/**
	 * Call any existing Natural Dependencies View resource provider to have the Natural Dependencies
	 * View retrieve the dependencies for a Natural object.
	 *
	 * @param parentNode
	 *            a parent Dependencies View tree node
	 * @param naturalObject
	 *            a Natural object in the Dependencies View tree
	 * @return if a Natural Dependencies View resource provider exists, returns new Natural
	 *         Dependencies View tree nodes; otherwise returns null
	 */
	public static IDependenciesViewNode[] callDependenciesViewResourceProvider(
			IDependenciesViewNode parentNode, INaturalObject naturalObject) {
		if(dependenciesViewResourceProviders == null){
			return null;
		}
		
		// Providers are asked in registration order, and the first non-null array wins. An empty
		// array is non-null, so it still stops the search and yields no children.
		Optional<IDependenciesViewNode[]> nodeOptional = dependenciesViewResourceProviders
				.stream().map(p -> p.provide(parentNode, naturalObject))
				.filter(n -> n != null).findFirst();
		
		// null means no provider is registered or every provider returned null. Callers must tell
		// this apart from an empty array.
		return nodeOptional.isEmpty() ? null : nodeOptional.get();
	}
	
	/**
	 * Register a Natural Dependencies View resource provider,
	 * that will make the Natural Dependencies View retrieve the dependencies for a Natural object.
	 * 
	 * @param dependenciesViewResourceProvider a Natural Dependencies View resource provider
	 */
	public static void addDependenciesViewResourceProvider(
			IDependenciesViewResourceProvider dependenciesViewResourceProvider){

		if(dependenciesViewResourceProvider == null){
			return;
		}
		
		if(dependenciesViewResourceProviders == null){
			dependenciesViewResourceProviders = new ArrayList<IDependenciesViewResourceProvider>();
		}
		
		// Duplicates by equals are ignored, so each provider is asked at most once per call.
		if(dependenciesViewResourceProviders.contains(dependenciesViewResourceProvider)){
			return;
		}
		
		dependenciesViewResourceProviders.add(dependenciesViewResourceProvider);

	}
	
	/**
	 * Unregister a Natural Dependencies View resource provider.
	 * 
	 * @param dependenciesViewResourceProvider a Natural Dependencies View resource provider
	 */
	public static void removeDependenciesViewResourceProvider(IDependenciesViewResourceProvider dependenciesViewResourceProvider){
		
		if(dependenciesViewResourceProvider == null){
			return;
		}
		
		if(dependenciesViewResourceProviders == null){
			return;
		}
		
		// Removing an unregistered provider does nothing. The list is kept even when it becomes
		// empty.
		if(!dependenciesViewResourceProviders.contains(dependenciesViewResourceProvider)){
			return;
		}
		
		dependenciesViewResourceProviders.remove(dependenciesViewResourceProvider);

	}
}
