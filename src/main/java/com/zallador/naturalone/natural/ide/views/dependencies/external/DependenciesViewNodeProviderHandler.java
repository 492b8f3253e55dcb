package com.zallador.naturalone.natural.ide.views.dependencies.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A Natural Dependencies View tree node provider handler.
 */
public class DependenciesViewNodeProviderHandler {
	
	/**
	 * A static registry shared by every caller. It stays null until the first provider is added,
	 * and registration order sets the order of the query.
	 */
	private static List<IDependenciesViewNodeProvider> dependenciesViewNodeProviders;
	
	/**
	 * Call any existing Natural Dependencies View tree node provider.
	 *
	 * @param parentNode
	 *            a parent Natural Dependencies View tree node
	 * @param naturalObject
	 *            a Natural object
	 * @return if a Natural Dependencies View tree node provider exists, returns one new
	 *         Natural Dependencies View tree node; otherwise returns null
	 */
	public static IDependenciesViewNode callDependenciesViewNodeProvider(
			IDependenciesViewNode parentNode, INaturalObject naturalObject) {
		if(dependenciesViewNodeProviders == null){
			return null;
		}
		
		// Providers are asked in registration order. The stream is lazy, so the first non-null
		// node wins and later providers are not called.
		Optional<IDependenciesViewNode> nodeOptional = dependenciesViewNodeProviders
				.stream().map(p -> p.provide(parentNode, naturalObject))
				.filter(n -> n != null).findFirst();
		
		// null means no provider is registered or every provider declined.
		return nodeOptional.isEmpty() ? null : nodeOptional.get();
	}
	
	/**
	 * Register a Natural Dependencies View tree node provider.	
	 * 
	 * @param dependenciesViewNodeProvider a Natural Dependencies View tree node provider
	 */
	public static void addDependenciesViewNodeProvider(
			IDependenciesViewNodeProvider dependenciesViewNodeProvider){

		if(dependenciesViewNodeProvider == null){
			return;
		}
		
		if(dependenciesViewNodeProviders == null){
			dependenciesViewNodeProviders = new ArrayList<IDependenciesViewNodeProvider>();
		}
		
		// Duplicates by equals are ignored, so each provider is asked at most once per call.
		if(dependenciesViewNodeProviders.contains(dependenciesViewNodeProvider)){
			return;
		}
		
		dependenciesViewNodeProviders.add(dependenciesViewNodeProvider);

	}
	
	/**
	 * Unregister a Natural Dependencies View tree node provider.
	 * 
	 * @param dependenciesViewNodeProvider a Natural Dependencies View tree node provider
	 */
	public static void removeDependenciesViewNodeProvider(
			IDependenciesViewNodeProvider dependenciesViewNodeProvider){
		
		if(dependenciesViewNodeProvider == null){
			return;
		}
		
		if(dependenciesViewNodeProviders == null){
			return;
		}
		
		// Removing a provider that was never registered does nothing. The list stays allocated
		// even when it becomes empty.
		if(!dependenciesViewNodeProviders.contains(dependenciesViewNodeProvider)){
			return;
		}
		
		dependenciesViewNodeProviders.remove(dependenciesViewNodeProvider);

	}
}
