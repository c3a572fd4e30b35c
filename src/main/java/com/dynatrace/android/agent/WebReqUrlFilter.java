package com.dynatrace.android.agent;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The base class defining the common URL filter infrastructure.
 */
public class WebReqUrlFilter {
  /**
   * The int values 0 to 4 are the known filter types; UNKNOWN maps to -1.
   */
  public enum FilterType {
	  ALL (0),
	  SERVER (1),
	  FILE (2),
	  SERVER_PLUS_FILE (3),
	  NONE (4),
	  // this is not a valid type but rather a marker for "could not be resolved"
	  UNKNOWN (-1)
	  ;
	  
	  private int type;
	  
	  FilterType(int type){
		  this.type = type;
	  }
	  
	  public int getTypeAsInt(){
		  return type;
	  }
	  
	  /**
	   * Case-insensitive, with Locale.US so that the device locale cannot change how letters are
	   * lowercased. Null or unrecognized text, including text with surrounding spaces, gives
	   * UNKNOWN.
	   */
	  public static FilterType parseFilterType(String type){
		  FilterType result = FilterType.UNKNOWN;
		  String modType = type != null ? type.toLowerCase(Locale.US) : null;
		  if (modType != null){
			  if (modType.equals("all")){
				  result = ALL;
			  } else if (modType.equals("server")){
				  result = SERVER;
			  } else if (modType.equals("file")){
				  result = FILE;
			  } else if (modType.equals("server+file")){
				  result = SERVER_PLUS_FILE;
			  } else if (modType.equals("none")){
				  result = NONE;
			  }
		  }
		  return result;
	  }
  };
    
    protected String urlNameExpr;
    protected Pattern urlNamePattern;
    protected FilterType urlFilterType; // filter type

    /**
     * Constructor that expects the filter string expression and the filter type
     * (which must be one of the known types)
     *
     * @param filterExpr  the expression which defines the filter
     * @param filterType  the filter type to be used
     */
    public WebReqUrlFilter(String filterExpr, FilterType filterType) {
        // just check if the expression is usable
        if (filterExpr == null ||
                filterExpr.length() == 0 ||
                filterType == null ||
                filterType == FilterType.UNKNOWN) {
            // Null or empty expressions, null types and UNKNOWN are rejected here, so every
            // instance has a usable type.
            throw new IllegalArgumentException (String.format("Invalid filter expression ('%s') and/or type ('%s')",
                    filterExpr, filterType));
        }
        urlNameExpr = filterExpr;
        urlFilterType = filterType;
        // "^$" matches only the empty string until setPattern supplies the real pattern.
        urlNamePattern = Pattern.compile("^$");
    }

    /**
     * The generic way to set the pattern of the filter expression.
     *
     * @param p  the compiled regex
     */
    public void setPattern(Pattern p) {
        // A null pattern is ignored and the previous one is kept.
        if (p != null){
            urlNamePattern = p;
        }
    }

    /**
     * @return  the filter expression string
     */
    public String geturlNameExpr() {
        return urlNameExpr;
    }

    /**
     * @return the compiled URL pattern
     */
    public Pattern getPattern() {
        return urlNamePattern;
    }

    /**
     * @return   the filter type
     */
    public FilterType getFilterType() {
        return urlFilterType;
    }
}
