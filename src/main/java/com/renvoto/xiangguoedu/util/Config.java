package com.renvoto.xiangguoedu.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Server addresses. Each is a setting: a system property, with this machine as the default.
 * Relative image, video and APK paths are joined to SERVER_RESOURCE with no separator.
 */
public class Config {
    public static String SERVER_URL = System.getProperty("xiangguo.server", "http://127.0.0.1:8080/");
    /**
     * These defaults are read once, at class load. A later change to SERVER_URL does not move the
     * resource or websocket address.
     */
    public static String SERVER_RESOURCE = System.getProperty("xiangguo.resource", SERVER_URL);
    public static String SERVER_WEBSOCKET = System.getProperty("xiangguo.websocket",
            SERVER_URL.replaceFirst("^http", "ws") + "websocket");

    /** Typed text as a query value: URL-encoded, a space as %20 (the server reads '+' as a plus). */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e); // every Java platform has UTF-8
        }
    }
}
