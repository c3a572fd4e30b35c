/*
 * Lists the lines of zp_traces.txt, the file TraceWriter writes, one row per line. onResume
 * rereads the file each time the activity comes to the foreground and binds the lines through an
 * ArrayAdapter, so a newer write shows up after returning to the screen. If opening or reading
 * fails, the list shows the lines read before the failure, possibly none. Every lifecycle override
 * reports to the imported Callback before calling the superclass.
 */
package de.belvevel.lib.util.debug;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dynatrace.android.callback.Callback;

import de.belvevel.R;
import de.belvevel.lib.Injector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ViewTracesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		Injector.inject(this);
		setContentView(R.layout.activity_view_traces);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The list view exists only after setContentView in onCreate, which runs before onResume.
		ListView listview = (ListView) findViewById(R.id.traces_list_view);
		ArrayList<String> traces = new ArrayList<String>();
		try{
			InputStreamReader inputStreamReader = new InputStreamReader(openFileInput("zp_traces.txt"));
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			// readLine gives null at end of file, which ends the loop, and the lines keep their
			// file order.
			while((receiveString = bufferedReader.readLine()) != null){
				traces.add(receiveString);
			}
			inputStreamReader.close();
		} catch(IOException e){
			Log.e("Exception", "File write failed: " + e.toString());
		}
		// Each string is rendered with the textview_traces row layout.
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.textview_traces,
				traces));
		Callback.onResume(this);
		super.onResume();
	}

	private ArrayList<String> aggregateTraces(ArrayList<String> traces) {
		ArrayList<String> aggregated = new ArrayList<String>();
		for (String t: traces) {
			String[] s = t.split(TraceEntry.SEPARATOR);
		}		
		return aggregated;
	}

    @Override
    public void onPause() {
       Callback.onPause(this);
       super.onPause();
    }
    
    @Override
    public void onPostCreate(android.os.Bundle savedInstanceState) {
        Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }
    
    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }
    
    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }
    
    @Override
    public void onStop() {
       Callback.onStop(this);
       super.onStop();
    }
}
