/*
 * Timestamped trace record: each entry stores the wall-clock millis at construction together with
 * a tag and an action, and the start and finish factories build their tag from the shared prefix
 * plus the separator.
 */
package de.belvevel.lib.util.debug;

public final class TraceEntry {

	public static final String TRACE_PREFIX = "_T_";
	public static final String START_APP = TRACE_PREFIX + "START_APP";
	public static final String SEPARATOR = "@";
	public static final String START_TAG = TRACE_PREFIX + "start: ";
	public static final String FINISH_TAG = TRACE_PREFIX + "finish: ";

	private long millis;
	private String tag;
	private String action;

	private TraceEntry() {
	}

	public TraceEntry(String tag, String action) {
		super();
		this.millis = System.currentTimeMillis();
		this.tag = tag;
		this.action = action;
	}

	public static TraceEntry TraceStart(String action) {
		return new TraceEntry(START_TAG + SEPARATOR, action);
	}

	public static TraceEntry TraceFinish(String action) {
		return new TraceEntry(FINISH_TAG + SEPARATOR, action);
	}

	public String print() {
		return tag + action + SEPARATOR + millis;
	}

	public long getMillis() {
		return millis;
	}

	public String getTag() {
		return tag;
	}

	public String getAction() {
		return action;
	}

}
