package com.yahoo.yadsdk.events;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <P>
 * A basic event object which encapsulates all the event details.
 * </P>
 */
public class YEventData implements Serializable {
	/**
	 * Fixed so stored events still deserialize after fields are edited; change it only together
	 * with a format change.
	 */
	private static final long serialVersionUID = -6486961219602935105L;

	private String eventType;

	private String eventSrc;

	private HashMap<String, String> eventDataHashMap;

	/**
	 * Combines the same three fields as equals, nulls as 0, keeping equal events at equal hashes;
	 * update both methods together.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash includes the mutable detail map, so changing that map while the event sits in a
		// hash-based collection strands it.
		result = prime * result
				+ ((eventDataHashMap == null) ? 0 : eventDataHashMap.hashCode());
		result = prime * result
				+ ((eventSrc == null) ? 0 : eventSrc.hashCode());
		result = prime * result
				+ ((eventType == null) ? 0 : eventType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		YEventData other = (YEventData) obj;
		if (eventDataHashMap == null) {
			if (other.eventDataHashMap != null)
				return false;
		} else if (!eventDataHashMap.equals(other.eventDataHashMap))
			return false;
		if (eventSrc == null) {
			if (other.eventSrc != null)
				return false;
		} else if (!eventSrc.equals(other.eventSrc))
			return false;
		if (eventType == null) {
			if (other.eventType != null)
				return false;
		} else if (!eventType.equals(other.eventType))
			return false;
		return true;
	}

	/**
	 * Create a YEventData class object
	 * 
	 * @param eventType
	 *            the type of the event
	 * @param eventSrc
	 *            the src string for the event
	 * @param hashMap
	 *            the details for the event
	 */
	public YEventData(String eventType, String eventSrc,
			HashMap<String, String> hashMap) {
		this.eventType = eventType;
		this.eventSrc = eventSrc;
		// The map is kept by reference, not copied; later changes by the caller show up in this
		// event and its hash.
		this.eventDataHashMap = hashMap;

	}

	/**
	 * Get the event-type of this data object
	 * 
	 * @return Returns the event type.
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * Get the event src string for this data object
	 * 
	 * @return Returns the event source string.
	 */
	public String getEventSrc() {
		return eventSrc;
	}

	/**
	 * Get the event details for this data object
	 * 
	 * @return Returns the event details as a hash map.
	 */
	public HashMap<String, String> getEventDataHashMap() {
		return eventDataHashMap;
	}

	/**
	 * <P>
	 * Returns whether the event can be consolidated with other events during
	 * the event delivery...
	 * </P>
	 * <P>
	 * For now, "beacon" is the only non-consolidatible event.
	 * </P>
	 * 
	 * @return Returns a string value denoting whether the event can be
	 *         consolidated with other events for delivery.
	 */
	public String getConsolidatibleState() {
		// Matching ignores case, so "Beacon" is also non-consolidatible; a null event type throws
		// here.
		return (this.getEventType().equalsIgnoreCase("beacon") ? "Non-Consolidatible"
				: "Consolidatible");
	}

	/**
	 * Get the event related details as a string.
	 * 
	 * @return return a toString of the object
	 */
	@Override
	public String toString() {
		return "YEventData [mEventType=" + eventType + ", mEventSrc="
				+ eventSrc + ", mEventDataHashMap=" + eventDataHashMap + "]";
	}
}
