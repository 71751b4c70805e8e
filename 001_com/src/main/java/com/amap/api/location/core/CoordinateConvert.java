/*
 * Converts GPS latitude/longitude values to AMap coordinates through
 * CoordinateTransform.gpsToAMap, for a single point or a list of pairs. Every method returns null
 * on any failure.
 */
package com.amap.api.location.core;

import com.aps.CoordinateTransform;

public class CoordinateConvert {
	
	public static GeoPoint fromGpsToAMap(double gpsLatitude,double gpsLongitude){
		try{
			double[] a = CoordinateTransform.gpsToAMap(gpsLongitude, gpsLatitude);
			// Degrees become integer microdegrees, truncated toward zero, so a converted latitude
			// of 39.5 becomes 39500000.
			GeoPoint point = new GeoPoint((int)(a[1]*1E6), (int)(a[0]*1E6));
				return point;
		}catch(Throwable e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static double[] fromSeveralGpsToAMap(String gpsLatitudeLongitudes){
		try{
			// The values are taken in latitude,longitude pairs, and each pair goes to gpsToAMap as
			// (longitude, latitude). The output keeps the latitude,longitude pair order.
			String[] ss = gpsLatitudeLongitudes.split(",");
			int length = ss.length;
			double[] ds = new double[length];
			// With an odd number of values, the last one has no partner and stays 0.0 in the
			// output. A value that is not a number makes the whole call return null.
			for(int i=0;i<length/2;i++){
				double[] result = CoordinateTransform.gpsToAMap(Double.parseDouble(ss[i*2+1]), Double.parseDouble(ss[i*2]));
				ds[i*2] = result[1];
				ds[i*2+1] = result[0];
			}
			return ds;
		}catch(Throwable e){
			e.printStackTrace();
			return null;
		}
				
	}
	
	public static double[] fromSeveralGpsToAMap(double[] gpsLatitudeLongitudes){
		try {
			int length = gpsLatitudeLongitudes.length;
			double[] ds = new double[length];
			for(int i=0;i<length/2;i++){
				double[] result = CoordinateTransform.gpsToAMap(gpsLatitudeLongitudes[i*2+1], gpsLatitudeLongitudes[i*2]);
				ds[i*2] = result[1];
				ds[i*2+1] = result[0];
			}
			return ds;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
