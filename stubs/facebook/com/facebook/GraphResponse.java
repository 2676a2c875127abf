/* Stand-in for a Graph API response (com.facebook.GraphResponse); the plug-in reads only the JSON handed beside it. */
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
