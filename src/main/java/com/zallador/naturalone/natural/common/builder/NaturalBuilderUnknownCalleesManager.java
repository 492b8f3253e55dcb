package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps two mirrored indexes: object to its unknown callee keys, and callee key to the objects
 * calling it. Callee c is in an object's set exactly when the object is in c's set. Each
 * LinkedHashMap maps a key to itself and serves as an insertion-ordered set.
 */
public class NaturalBuilderUnknownCalleesManager
{
	/*
	 * Hash map to store all objects which contain unknown callees.
	 */
	private HashMap<INaturalObject, LinkedHashMap<String, String>>		unknownCalleesOfNaturalObject	= null;

	/*
	 * Hash map to store all unknown callees and their associated objects.
	 */
	private HashMap<String, LinkedHashMap<INaturalObject, INaturalObject>>	naturalObjectsWithUnknownCallees	= null;

	/**
	 * Maps are created lazily; removeAll sets them to null, and the next access creates empty ones
	 * again.
	 */
	private HashMap<INaturalObject, LinkedHashMap<String, String>> getUnknownCalleesOfNaturalObjectMap()
	{
		if (this.unknownCalleesOfNaturalObject == null)
		{
			this.unknownCalleesOfNaturalObject = new HashMap<INaturalObject, LinkedHashMap<String, String>>();
		}
		return this.unknownCalleesOfNaturalObject;
	}

	private HashMap<String, LinkedHashMap<INaturalObject, INaturalObject>> getNaturalObjectsWithUnknownCalleesMap()
	{
		if (this.naturalObjectsWithUnknownCallees == null)
		{
			this.naturalObjectsWithUnknownCallees = new HashMap<String, LinkedHashMap<INaturalObject, INaturalObject>>();
		}
		return this.naturalObjectsWithUnknownCallees;
	}

	/*
	 * Function: getCalleeFromNaturalObject ()
	 * 
	 * This function returns an identifier of the specified Natural object
	 * suitable to store it inside the hash map.
	 */
	public String getCalleeFromNaturalObject (INaturalObject naturalObjectCallee)
	{
		// Key is the long name for types that have one, otherwise the name, then "|" and the type
		// character; name ABC with type character X gives "ABC|X". Long-name types are cast to
		// INaturalSource.
		return (naturalObjectCallee.getType().hasLongName() ? ((INaturalSource) naturalObjectCallee).getLongName() : naturalObjectCallee.getName())
					+ "|" //$NON-NLS-1$
					+ naturalObjectCallee.getType().getChar();
	}

	public INaturalObject[] getNaturalObjectsWithUnknownCallees()
	{
		// Returns a snapshot; later changes to the map do not affect the array.
		return this.getUnknownCalleesOfNaturalObjectMap().keySet().toArray(
			new INaturalObject[0]);
	}

	/*
	 * Function: add ()
	 * 
	 * This function adds the specified object to the unknown callees map.
	 */
	public void add (INaturalObject naturalObject)
	{
		// An exception is logged and may leave the two maps partly updated.
		try
		{
			/*
			 * Get the previous unknown callees for the object if exist.
			 */
			LinkedHashMap<String, String> prevCallees = this.getUnknownCalleesOfNaturalObjectMap().get(naturalObject);

			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

			/*
			 * Get the actual unknown callees.
			 */
			LinkedHashMap<String, String> currCallees = new LinkedHashMap<String, String>();

			for (INaturalObject naturalObjectCallee : naturalBuilderObject.getCallees())
			{
				if (naturalObjectCallee.isUnknown())
				{
					String calleeFromNaturalObject = this.getCalleeFromNaturalObject (naturalObjectCallee);
					
					// The same unknown callee listed twice collapses to one key.
					currCallees.put(calleeFromNaturalObject, calleeFromNaturalObject);
				}
			}

			/*
			 * No unknown callees for this object ?
			 */
			if (currCallees.size() == 0)
			{
				// Objects with no unknown callee are dropped, so getNumberOfObjects counts only
				// objects that have at least one.
				this.getUnknownCalleesOfNaturalObjectMap().remove(naturalObject);
			}
			else
			{
				/*
				 * Add this object to the unknown callees map.
				 */
				this.getUnknownCalleesOfNaturalObjectMap().put(naturalObject, currCallees);
			}

			/*
			 * Loop over all current callees.
			 */
			for (String callee : currCallees.keySet().toArray(new String[0]))
			{
				/*
				 * Is a previous set of unknown callees exists for the object,
				 * then check if the current one is contained in the previous
				 * set.
				 */
				if (prevCallees != null && prevCallees.get(callee) != null)
				{
					/*
					 * The callee exist in the previous set, and nothing will be
					 * changed, so remove this one from the previous set.
					 */
					prevCallees.remove(callee);
				}

				/*
				 * Now check here if the current one already exist.
				 */
				LinkedHashMap<INaturalObject, INaturalObject> hashMap = this.getNaturalObjectsWithUnknownCalleesMap().get(callee);

				if (hashMap == null)
				{
					/*
					 * Not exist, so create a new one.
					 */
					hashMap = new LinkedHashMap<INaturalObject, INaturalObject>();
				}

				/*
				 * If the object does not exist inside the current hash map
				 * ...
				 */
				if (hashMap.get(naturalObject) == null)
				{
					/*
					 * ... then insert the object into the hash map. and insert
					 * this hash map into the map.
					 */
					hashMap.put(naturalObject, naturalObject);
					// The put is needed for a newly created set and is harmless for an existing
					// one.
					this.getNaturalObjectsWithUnknownCalleesMap().put(callee, hashMap);
				}
			} /* for all unknown callees ... */

			/*
			 * If there are previous unknown callees left, that were not found
			 * or added again. Then they have to be removed from the current
			 * map.
			 */
			if (prevCallees != null && prevCallees.size() != 0)
			{
				/*
				 * Walk down the list of left unknowns callees. We have three
				 * possible states:
				 * 
				 * 1) The previous unknown callee exist inside the current map 
				 *    with a list of objects. Then the current object has to 
				 *    removed from this list.
				 * 
				 * 2) The previous unknown callee exist inside the current map, 
				 *    but does not have an object list. Then the current object
				 *    has to removed from this list as well, the list will be 
				 *    now empty and has to be removed as well from the map.
				 * 
				 * 3) The previous unknown callee does not exist inside the 
				 *    current map. Nothing has to be done.
				 */
				for (String callee : prevCallees.keySet().toArray(new String[0]))
				{
					// prevCallees now holds only callees the object no longer has. Example:
					// previous {A|P, B|P} and current {B|P, C|P} leave A|P, so the object leaves
					// A|P's set after joining C|P's.
					LinkedHashMap<INaturalObject, INaturalObject> hashMap = this.getNaturalObjectsWithUnknownCalleesMap().get(callee);

					if (hashMap != null)
					{
						hashMap.remove(naturalObject);

						if (hashMap.size() == 0)
						{
							// Empty sets are removed so that a callee key exists only while some
							// object waits for it.
							this.getNaturalObjectsWithUnknownCalleesMap().remove(callee);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	public void remove(INaturalObject naturalObject)
	{
		try
		{
			/*
			 * Get the prev known callees for the object. If no callees are
			 * found then nothing is to do really.
			 */
			LinkedHashMap<String, String> callees = this.getUnknownCalleesOfNaturalObjectMap().get(naturalObject);

			if (callees == null)
			{
				return;
			}

			// Removed from the forward map first; the loop works on the keys of the detached set.
			this.getUnknownCalleesOfNaturalObjectMap().remove(naturalObject);

			for (String callee : callees.keySet().toArray(new String[0]))
			{
				LinkedHashMap<INaturalObject, INaturalObject> naturalObjects = this.getNaturalObjectsWithUnknownCalleesMap().get(callee);

				if (naturalObjects != null)
				{
					if (naturalObjects.get(naturalObject) != null)
					{
						naturalObjects.remove(naturalObject);

						if (naturalObjects.size() == 0)
						{
							this.getNaturalObjectsWithUnknownCalleesMap().remove(callee);
						}
						else
						{
							// Puts back the same set object; the map is effectively unchanged.
							this.getNaturalObjectsWithUnknownCalleesMap().put(callee, naturalObjects);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	/*
	 * This function returns an array of Natural objects which has subscribed 
	 * for the specified callee. If no such exists then an empty array will 
	 * obviously returned.
	 */
	public INaturalObject[] findNaturalObjectsForCallee(INaturalObject naturalObjectCallee)
	{
		String calleeName = this.getCalleeFromNaturalObject (naturalObjectCallee);
		
		/*
		 * Check if the callee exists inside the unknown callees map.
		 */
		HashMap<String, LinkedHashMap<INaturalObject, INaturalObject>> unKnownCalleesMap = this.getNaturalObjectsWithUnknownCalleesMap();

		/*
		 * As there might be no objects for a specific callee null can be 
		 * returned by the map.
		 */
		LinkedHashMap<INaturalObject, INaturalObject> naturalObjects = unKnownCalleesMap.get(calleeName);
		// Never returns null; a callee that is unknown to the map gives an empty array.
		return naturalObjects == null ? new INaturalObject[0] : naturalObjects.keySet().toArray(new INaturalObject[naturalObjects.size()]);
	}

	public int getNumberOfObjects()
	{
		return this.getUnknownCalleesOfNaturalObjectMap().size();
	}

	/*
	 * Function: toString ()
	 * 
	 * This function returns a sorted dump of both maps for debugging.
	 */
	public String toString()
	{
		StringBuilder content = new StringBuilder(this.getClass().getSimpleName() + "\n"); //$NON-NLS-1$

		content.append("\tunknownCalleesOfNaturalObjectMap\n"); //$NON-NLS-1$

		/*
		 * Sort the list.
		 */
		List<INaturalObject> naturalObjects = Arrays.asList(this.getUnknownCalleesOfNaturalObjectMap().keySet().toArray(
			new INaturalObject[0]));
		// Sorting relies on INaturalObject being Comparable; the fixed-size list from
		// Arrays.asList allows sorting in place.
		Collections.sort(naturalObjects);

		for (INaturalObject naturalObject : naturalObjects)
		{
			/*
			 * Sort list of callees.
			 */
			content.append("\t\tobject=" + naturalObject + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			List<String> callees = Arrays.asList(this.getUnknownCalleesOfNaturalObjectMap().get(
				naturalObject).keySet().toArray(new String[0]));

			Collections.sort(callees);

			for (String callee : callees)
			{
				content.append("\t\t\tcallee=" + callee + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		content.append("\tnaturalObjectsWithUnknownCalleesMap\n"); //$NON-NLS-1$

		/*
		 * Sort list of callees.
		 */
		List<String> callees = Arrays.asList(this.getNaturalObjectsWithUnknownCalleesMap().keySet().toArray(
			new String[0]));
		Collections.sort(callees);

		for (String callee : callees)
		{
			content.append("\t\tcallee=" + callee + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

			naturalObjects = Arrays.asList(this.getNaturalObjectsWithUnknownCalleesMap().get(
				callee).keySet().toArray(new INaturalObject[0]));
			
			Collections.sort(naturalObjects);

			for (INaturalObject naturalObject : naturalObjects)
			{
				content.append("\t\t\tobject=" + naturalObject + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return content.toString();
	}

	/**
	 * Rebuilds by running add for each object of the other manager, so callees are recomputed from
	 * the current builder objects rather than copied. If the argument is this instance, removeAll
	 * empties it first and nothing is copied.
	 */
	public void copy(NaturalBuilderUnknownCalleesManager unknownCalleeManager)
	{
		/*
		 * Clear all stacks.
		 */
		this.removeAll();

		for (INaturalObject naturalObject : unknownCalleeManager.getNaturalObjectsWithUnknownCallees())
		{
			this.add(naturalObject);
		}
	}

	public void removeAll()
	{
		// Clearing and nulling makes the lazy getters start from new empty maps.
		if (this.unknownCalleesOfNaturalObject != null)
		{
			this.unknownCalleesOfNaturalObject.clear();
			this.unknownCalleesOfNaturalObject = null;
		}

		if (this.naturalObjectsWithUnknownCallees != null)
		{
			this.naturalObjectsWithUnknownCallees.clear();
			this.naturalObjectsWithUnknownCallees = null;
		}
	}

	public void reset()
	{
		this.removeAll();
	}
}
