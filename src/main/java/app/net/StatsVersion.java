/*
 * Strips the marker prefix from a fixed tag, yielding "2.4.9".
 */
package app.net;

public class StatsVersion {
	
	private static String VERSION_MARK = "VERSION-DXStatsService-";
	
    public static String getStatsVersion(){
    	return "VERSION-DXStatsService-2.4.9".substring(VERSION_MARK.length());
    }
}
