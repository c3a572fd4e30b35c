/*
 * Reads numbered URL filter definitions from a Properties set and uses them to rewrite web request
 * descriptions. start() builds the shared instance only when filter 0 has a non-empty UrlName,
 * stores the properties and calls run() on the calling thread. run() loads filters from
 * consecutive indices until a UrlName is missing or empty, then compiles each expression into its
 * pattern. getFilteredReqDesc tries the filters in load order, and the first one whose regex is
 * found in the description picks the output: the whole description, the host, the last path
 * segment, host plus segment, or null.
 */
package com.dynatrace.android.agent;

import com.dynatrace.android.agent.util.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WebReqUrlFilterManager implements Runnable {
	private final static String LOGTAG = Global.LOG_PREFIX + WebReqUrlFilterManager.class.getSimpleName();

	protected static final String PROP_URL_FILTER_PREFIX = "DTXUrlFilter.",
			PROP_URL_FILTER_TYPE_SUFFIX = "Filter",
			PROP_URL_FILTER_URL_NAME_SUFFIX = "UrlName";
	
 	protected  volatile Properties props = null;
	protected List<WebReqUrlFilter> filterList =new ArrayList<WebReqUrlFilter>();

	/**
	 * Set only by start() when filter 0 exists; a later start() without filters leaves any earlier
	 * instance in place.
	 */
	protected static WebReqUrlFilterManager instance = null;

	public static void start(Properties prop) {
		if (prop == null) {
			return;
		}
		// We want to initialize and run if at least one filter expression exists.
		String firstFilterExpr = prop.getProperty("DTXUrlFilter.0.UrlName");
		if ((firstFilterExpr != null) && (firstFilterExpr.length() > 0)) {
			if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("First filter expression is '%s', initializing",firstFilterExpr));
			instance = new WebReqUrlFilterManager();
			instance.props = prop;
			instance.run();
		}
	}

	public static WebReqUrlFilterManager getInstance() {
		return instance;
	}

	@Override
	public void run() {
		
		WebReqUrlFilter.FilterType filterType = WebReqUrlFilter.FilterType.UNKNOWN;

		int filterIndex = 0;
		String propName = "", filterExpr ="";
		do {
			// For index 2 this reads "DTXUrlFilter.2.UrlName", and the type comes from
			// "DTXUrlFilter.2.Filter".
			propName = PROP_URL_FILTER_PREFIX + filterIndex + "." + PROP_URL_FILTER_URL_NAME_SUFFIX;
			if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("Getting property '%s'", propName));
			filterExpr = props.getProperty(propName);
			if ((filterExpr != null) && (filterExpr.length() > 0)) {
				if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("Filter expression %d is '%s'", filterIndex, filterExpr));
				filterType = WebReqUrlFilter.FilterType.parseFilterType(props.getProperty(PROP_URL_FILTER_PREFIX + filterIndex + "." + PROP_URL_FILTER_TYPE_SUFFIX));
				if (Global.DEBUG) Utility.zlogD(LOGTAG, "Filter type is " + filterType);
				try {
					// A filter whose construction throws is logged and skipped, but the index
					// still advances, so later indices are still read.
					filterList.add(new WebReqUrlFilter(filterExpr, filterType));
				} catch (Exception e) {
					Utility.zlogE(LOGTAG, String.format("Can't add '%s' filter: %s", filterExpr, e.toString()));
				}
				filterIndex++;
			}
		} while ((filterExpr != null) && (filterType != null) && (filterExpr.length() > 0));
		
		for (int i=0 ; i<filterList.size(); i++) {
			try { 
				WebReqUrlFilter filter = filterList.get(i);
				if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("Compiling/Setting filter pattern using '%s'", filter.geturlNameExpr()));
				// Patterns are compiled only after every expression is loaded; a bad regex is
				// logged and its filter stays in the list.
				filter.setPattern( Pattern.compile(filter.geturlNameExpr()) );
			}
			catch( PatternSyntaxException pe ) {
				Utility.zlogE(LOGTAG, String.format("Can't compile regex pattern from '%s'", filterList.get(i).geturlNameExpr()));
			}
		}
	}
	
	public int getFilterCount() { return filterList.size(); }


	protected String getFilePart(URL url) {
		// Keeps only the text after the last slash: "/app/img/logo.png" gives "logo.png", text
		// with no slash comes back unchanged, and null becomes "".
		String filePart = Utility.trimWebRequest(url.getFile());
		
		// Tokenize file name based on slashes.  Return last token
		if ((filePart != null) && filePart.contains("/")) {
			filePart = filePart.substring(filePart.lastIndexOf("/")+1);
		} else if (filePart == null) {
			filePart = "";
		}
		
		return filePart;
	}
	
	/**
	 * Returns reqDesc unchanged when there are no filters or none match, and null when the first
	 * matching filter has type NONE.
	 */
	public String getFilteredReqDesc(String reqDesc, URL url) {
		String reqDescOut = reqDesc;
		WebReqUrlFilter webReqUrlFilter = null;
		Matcher matcher = null;
		boolean matchFound = false;
		
		if (filterList.size() > 0) {
			try {
				if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("Looking for matching filter using '%s'", reqDesc));
				for (int i=0; i<filterList.size(); i++) {
					webReqUrlFilter = filterList.get(i);
					// find() looks for the pattern anywhere in the description, so an expression
					// like "api" matches without covering the whole string.
					matcher = webReqUrlFilter.getPattern().matcher(reqDesc);
					
					if ( matcher.find() ) {
						// We found a match, so we assume that it is the correct filter to use.
						matchFound = true;
						if (Global.DEBUG) Utility.zlogD(LOGTAG, String.format("Matched reqDesc '%s' against filter expression '%s'", reqDesc, webReqUrlFilter.geturlNameExpr()));

						// Parse based on the type of parse indicated in the matched filter.
						if (webReqUrlFilter.getFilterType() == WebReqUrlFilter.FilterType.ALL) {
							// Return the whole URL without any parsing
							reqDescOut = reqDesc;
						} else if (webReqUrlFilter.getFilterType() == WebReqUrlFilter.FilterType.SERVER) {
							reqDescOut = url.getHost();
						} else if (webReqUrlFilter.getFilterType() == WebReqUrlFilter.FilterType.FILE) {
							reqDescOut = getFilePart(url);
						} else if (webReqUrlFilter.getFilterType() == WebReqUrlFilter.FilterType.SERVER_PLUS_FILE) {
							reqDescOut = url.getHost() + "/" + getFilePart(url); 
						} else if (webReqUrlFilter.getFilterType() == WebReqUrlFilter.FilterType.NONE) {
							reqDescOut = null;
						} else {
							// Otherwise, let's do nothing
							reqDescOut = reqDesc;
						} 
						// Only the first matching filter counts; later filters are never tried, so
						// list order sets precedence.
						break;
					}
				}
					
				// Both debug-only early returns give back the same reqDescOut as the final return,
				// so they change only logging.
				if (Global.DEBUG && (matcher == null) ) { 
					Utility.zlogD(LOGTAG, "Matcher is null. Filter count is " + filterList.size());
					return reqDescOut;
				}

				
				if (Global.DEBUG && !matchFound) { 
					Utility.zlogD(LOGTAG, "No matching filter found. Filter count is " + filterList.size());
					return reqDescOut;
				}

				if (Global.DEBUG && (matcher != null) && matchFound) Utility.zlogD(LOGTAG, String.format("Returning '%s' based on filter type %s", reqDescOut, webReqUrlFilter.getFilterType()));

			} catch (Exception e) {
				// Each branch assigns reqDescOut in a single expression, so if one throws (for
				// example a null url) the original reqDesc is returned.
				Utility.zlogE(LOGTAG, "Error when checking for pattern match: " + e.toString(), e);
			}
		}

		return reqDescOut;
	}
	
	
}
