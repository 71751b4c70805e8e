package com.amap.api.location.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** GPS points to map points: a latitude,longitude pair converts as fromGpsToAMap converts the point. */
public class CoordinateConvertTest {

	@Test
	public void latitudeLongitudePairsConvertAsOnePoint() {
		GeoPoint point = CoordinateConvert.fromGpsToAMap(39.9, 116.4);
		double[] text = CoordinateConvert.fromSeveralGpsToAMap("39.9,116.4");
		double[] array = CoordinateConvert.fromSeveralGpsToAMap(new double[] { 39.9, 116.4 });
		assertEquals(point.getLatitudeE6(), (int) (text[0] * 1E6));
		assertEquals(point.getLongitudeE6(), (int) (text[1] * 1E6));
		assertEquals(text[0], array[0], 0);
		assertEquals(text[1], array[1], 0);
	}
}
