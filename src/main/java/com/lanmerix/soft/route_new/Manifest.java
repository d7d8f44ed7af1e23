/*
 * Holds one custom permission name as a static string constant.
 */
package com.lanmerix.soft.route_new;

public final class Manifest {
    public final static class permission {
        public final static String wavlink = "getui.permission.GetuiService.com.xby.soft.wavlink";
    }
}
