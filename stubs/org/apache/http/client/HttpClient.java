/*
 * Stand-in for Apache HttpClient's interface (Android's org.apache.http.legacy library), which
 * android-all lacks: Volley's Volley.newRequestQueue names it on its pre-Gingerbread path (never
 * taken here), and the JVM's verifier must find the type to load Volley at all.
 */
package org.apache.http.client;

public interface HttpClient {
}
