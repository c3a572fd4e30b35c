/*
 * Collects trace lines in a static queue and writes them to the private file zp_traces.txt.
 * addTrace pairs entries by action: the first entry for an action waits in the map, and the next
 * entry with the same action removes it and queues the elapsed time. Entries whose tag starts with
 * START_APP are also queued as printed. run lowers its thread to background priority and
 * overwrites the file with every line queued so far.
 */
package de.belvevel.lib.util.debug;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TraceWriter implements Runnable {

	private static final Queue<String> messages = new ConcurrentLinkedQueue<String>();
	private static final Map<String, TraceEntry> traces = new HashMap<String, TraceEntry>();
	private Context context;

	public TraceWriter(Context context) {
		this.context = context;
	}

	public static void addTrace(TraceEntry trace) {
		if (trace.getTag().startsWith(TraceEntry.START_APP)) {
			messages.add(trace.print());
		}

		// A second trace for the same action closes it and records the duration
		if (traces.containsKey(trace.getAction())) {
			TraceEntry previous = traces.get(trace.getAction());
			// Example: entries for "load" at 1000 and 3500 millis queue "load 2.5s".
			messages.add(trace.getAction()
					+ " "
					+ ((double) (trace.getMillis() - previous.getMillis()) / 1000)
					+ "s");
			traces.remove(trace.getAction());
		} else {
			traces.put(trace.getAction(), trace);
		}
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Log.d("zp_trace: writing " + messages.size() + " traces", messages.toString());
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput("zp_traces.txt", Context.MODE_PRIVATE));
			for (String t : messages) {
				 outputStreamWriter.append(t + "\n");
			}
			outputStreamWriter.close();
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 
		Log.d("zp_trace: wrote logs", messages.toString());
	}
}
