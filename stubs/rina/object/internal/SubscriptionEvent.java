// Stand-in for the RINA framework (see README): a PUB or SUB event on one RIB attribute.
package rina.object.internal;

public class SubscriptionEvent {

	public enum EventType { PUB, SUB }

	private final EventType eventType;
	private final int period;
	private final String attribute;
	private final String publisherName;

	public SubscriptionEvent(EventType eventType, int period, String attribute) {
		this(eventType, period, attribute, null);
	}

	public SubscriptionEvent(EventType eventType, int period, String attribute, String publisherName) {
		this.eventType = eventType;
		this.period = period;
		this.attribute = attribute;
		this.publisherName = publisherName;
	}

	public EventType getEventType() {
		return eventType;
	}

	/**
	 * period in seconds
	 */
	public int getPeriod() {
		return period;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getPublisherName() {
		return publisherName;
	}
}
