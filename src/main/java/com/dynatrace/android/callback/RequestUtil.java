package com.dynatrace.android.callback;

import com.dynatrace.android.agent.Global;
import com.dynatrace.android.agent.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpPost;

/**
 * Util class for gathering information from a WebRequest.
 * <p/>
 * As of now, we can extract any URL Variable, that is visible in a POST.
 * The value is returned as a String.
 * <p/>
 * Note:
 * We do not support extracting URL Variables from GET requests.
 */
class RequestUtil {

    private static final String FAILED_MSG = "Failed to fetch ";
    private static final String VALUE_SEP = "=";

    private static final String LOGTAG = "caa-a" + RequestUtil.class.getSimpleName();

    /**
     * Only HttpPost bodies are searched. Any other request, and a null one, yields null.
     */
    static String findInRequest(String variableName, HttpRequest request) {
        if (request instanceof HttpPost)
            return findInPostRequest(variableName, (HttpPost) request);
        else
            return null;
    }

    /**
     * This method will try to search a given variable in the POST request. It will try to find the
     * POST-Parameter and extract the value.
     *
     * @param variableName name of the POST parameter that will be used to search for the value
     * @param request request object, that will be checked for parameters
     * @return String with the value of the POST parameter
     */
    static String findInPostRequest(String variableName, HttpPost request) {

        String value = null;

        // A null request, null name or empty name leaves the result null.
        if (null != request && null != variableName && variableName.length() >= 1) {
            HttpEntity entity = request.getEntity();
            // Only repeatable entities are read, since writeTo() on a one-shot entity would use up
            // the body before it is sent.
            if (null != entity && entity.isRepeatable()) {
                // initial buffer size: the content length, at most 500
                int length = (int) entity.getContentLength();
                // A content length of -1 means unknown. This only sizes the buffer, which still
                // grows past 500: a length of 12000 starts at 500.
                if (length < 0 || length > 500) {
                    length = 500;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
                try {
                    entity.writeTo(baos);
                    // This decodes with the platform default charset, not the entity's declared
                    // one.
                    String content = baos.toString();

                    int vStart = -1;
                    int vEnd = -1;
                    int varOccurs = content.indexOf(variableName + VALUE_SEP);
                    // the name counts only at the start of the body or right after a '&'
                    while (varOccurs > 0 && content.charAt(varOccurs - 1) != '&') {
                        varOccurs = content.indexOf(variableName + VALUE_SEP, varOccurs + 1);
                    }
                    if (varOccurs >= 0) {
                        vStart = content.indexOf(VALUE_SEP, varOccurs);
                        vEnd = content.indexOf('&', varOccurs);
                        if (vStart > 0 && vEnd < 0)
                            vEnd = content.length();
                    }
                    // This requires a non-empty value, so "id=&x" gives null. For "xid=1&id=2":
                    // vStart=8, vEnd=10 (the body length), value "2".
                    if (vEnd > vStart + 1 && vStart > varOccurs) {
                        // urlDecode the value, just to be sure
                        value = URLDecoder.decode(content.substring(vStart + 1, vEnd), "UTF-8");
                    }

                } catch (IOException | IllegalArgumentException e) {
                    // Read or decode failures are only logged, and the method returns null.
                    Utility.zlogD(LOGTAG, FAILED_MSG + variableName, e);
                }

            } else {
                if (Global.DEBUG)
                    Utility.zlogD(LOGTAG, FAILED_MSG + variableName);
            }
        }

        return value;
    }

}
