/*
 * Resolves host names for three services (passport, open API and file upload), preferring the list
 * DDNS returns for a fixed key and otherwise falling back to a built-in default host. Each nested
 * class binds one key, such as "uac.passport", to its default and hands both to the two private
 * helpers. Adding a service therefore means adding one more key-and-default pair.
 */
package com.zalrelor.uac.android.common.http;

public class Host {
    public static final String DEFAULT_UAC_PASSPORT = "passport.cloud.example";
    public static final String DEFAULT_UAC_OPENAPI = "openapi.cloud.example";
    public static final String DEFAULT_UAC_FILE = "file.cloud.example";
    
    public static final String REDIRECT_URL = "http://auther.cloud.example";
    
    /**
     * A null or zero-length DDNS answer yields a one-element array. For example, with no answer
     * for "uac.file" the result is {"file.cloud.example"}, so this method never returns null or an
     * empty array.
     */
    private static String[] getHosts(String url, String def) {
        String[] hosts = DDNS.getHostsAvailable(url);
        if (null != hosts && 0 < hosts.length) {
            return hosts;
        }
        String[] defs = {def};
        return defs;
    }
    
    /**
     * Makes its own DDNS lookup rather than reusing getHosts, and returns the first entry of a
     * non-empty answer.
     */
    private static String getDefaultHost(String url, String def) {
        String[] hosts = DDNS.getHostsAvailable(url);
        if (null != hosts && 0 < hosts.length) {
            return hosts[0];
        }
        return def;
    }
    
    public static class Passport {
        public static String[] getHosts() {
            return Host.getHosts("uac.passport", DEFAULT_UAC_PASSPORT);
        }
        
        public static String getDefaultHost() {
            return Host.getDefaultHost("uac.passport", DEFAULT_UAC_PASSPORT);
        }
    }
    
    public static class OpenApi {
        public static String[] getHosts() {
            return Host.getHosts("uac.openapi", DEFAULT_UAC_OPENAPI);
        }
        
        public static String getDefaultHost() {
            return Host.getDefaultHost("uac.openapi", DEFAULT_UAC_OPENAPI);
        }
    }
    
    public static class FileUpload {
        public static String[] getHosts() {
            return Host.getHosts("uac.file", DEFAULT_UAC_FILE);
        }
        
        public static String getDefaultHost() {
            return Host.getDefaultHost("uac.file", DEFAULT_UAC_FILE);
        }
    }
}
