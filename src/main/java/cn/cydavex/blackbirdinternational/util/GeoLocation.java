/*
 * Mutable holder for a position fix with latitude, longitude, altitude, accuracy and time. It also
 * provides great-circle distance helpers and parsers that turn "lat,lng,alt" fields into an
 * instance. Constructors that take no accuracy default it to 10.0. Copying is done through the
 * copy constructor or set.
 */
package cn.cydavex.blackbirdinternational.util;

public class GeoLocation {

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经度
	 */
	private double longitude;

	/**
	 * 高程
	 */
	private double altitude;

	/**
	 * 定位精度
	 */
	private double accuracy;

	/**
	 * 定位时间
	 */
	private long time;

	public GeoLocation() {
	}

	/**
	 * Altitude and time default to 0 and accuracy to 10.0.
	 */
	public GeoLocation(double lat, double lng) {
		this.latitude = lat;
		this.longitude = lng;
		this.altitude = 0;
		this.accuracy = 10.0;
		this.time = 0;
	}

	public GeoLocation(double lat, double lng, double alt, long tm) {
		this.latitude = lat;
		this.longitude = lng;
		this.altitude = alt;
		this.accuracy = 10.0;
		this.time = tm;
	}

	public GeoLocation(double lat, double lng, double alt, double acu, long tm) {
		this.latitude = lat;
		this.longitude = lng;
		this.altitude = alt;
		this.accuracy = acu;
		this.time = tm;
	}

	/**
	 * Copies all five fields, so later changes to other do not affect this instance.
	 */
	public GeoLocation(GeoLocation other) {
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.altitude = other.altitude;
		this.accuracy = other.accuracy;
		this.time = other.time;
	}

	public void set(GeoLocation other) {
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.altitude = other.altitude;
		this.accuracy = other.accuracy;
		this.time = other.time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double value) {
		accuracy = value;
	}

	/**
	 * distance returns kilometres, so multiplying by 1000 gives metres.
	 */
	public double distanceTo(GeoLocation dest) {
		double dis = distance(latitude, longitude, dest.latitude, dest.longitude);
		dis *= (double) 1000;
		return dis;
	}

	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		// Identical points return 0 directly; rounding could otherwise push the cosine slightly
		// above 1, and Math.acos would give NaN.
		if ((lat1 == lat2) && (lng1 == lng2)) {
			return 0;
		}
		double theta = lng1 - lng2;
		// Spherical law of cosines; the result is the central angle's cosine.
		double dist = Math.sin(GeoLocation.deg2rad(lat1)) * Math.sin(GeoLocation.deg2rad(lat2)) + Math.cos(GeoLocation.deg2rad(lat1)) * Math.cos(GeoLocation.deg2rad(lat2))
				* Math.cos(GeoLocation.deg2rad(theta));
		dist = Math.acos(dist);
		dist = GeoLocation.rad2deg(dist);
		// Degrees times 60 gives nautical miles, times 1.1515 gives statute miles, and times
		// 1.609344 gives kilometres. One degree of latitude apart gives 60 × 1.1515 ≈ 69.09 miles
		// ≈ 111.19 km.
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		return (dist);
	}

	static double deg2rad(double deg) {
		return (deg / 180.0 * Math.PI);
	}

	static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * 解析GPS轨迹，格式：
	 * lat,lng,alt
	 * @param contentArray
	 * @param coordinateSystem
	 * @return
	 */
	public static GeoLocation  pasingTrackToLocation(String[] contentArray,String coordinateSystem){
		// Returns null for fewer than three fields or when any of the first three is empty; a
		// non-numeric field makes parseDouble throw NumberFormatException.
		if (contentArray.length < 3) {
			return null;
		}
		GeoLocation currentLocation = null;
		if (!contentArray[0].isEmpty() && !contentArray[1].isEmpty() && !contentArray[2].isEmpty()) {
			currentLocation = new GeoLocation();
			currentLocation.setLatitude(Double.parseDouble((contentArray[0])));
			currentLocation.setLongitude(Double.parseDouble(contentArray[1]));
			currentLocation.setAltitude(Double.parseDouble(contentArray[2]));
			currentLocation.setAccuracy(10);
			// BD-09 and WGS-84 input goes through the matching PositionUtil conversion; any other
			// system name leaves the coordinates as parsed. Altitude is never converted.
			if(coordinateSystem.equals("BD-09")){
				Gps gps = PositionUtil.bd09_To_Gcj02(currentLocation.getLatitude(), currentLocation.getLongitude());
				currentLocation.setLatitude(gps.getWgLat());
				currentLocation.setLongitude(gps.getWgLon());
			}else if(coordinateSystem.equals("WGS-84")){
				Gps gps = PositionUtil.gps84_To_Gcj02(currentLocation.getLatitude(), currentLocation.getLongitude());
				currentLocation.setLatitude(gps.getWgLat());
				currentLocation.setLongitude(gps.getWgLon());
			}
		}
		return currentLocation;
	}

	/**
	 * 解析GPS轨迹，格式：
	 * lat,lng,alt
	 * @param contentArray
	 * @param coordinateSystem
	 * @return
	 */
	public static GeoLocation parsingTrackToLocationCodingWGS(String[] contentArray,String coordinateSystem){
		if (contentArray.length < 3) {
			return null;
		}
		GeoLocation currentLocation = null;
		if (!contentArray[0].isEmpty() && !contentArray[1].isEmpty() && !contentArray[2].isEmpty()) {
			currentLocation = new GeoLocation();
			currentLocation.setLatitude(Double.parseDouble((contentArray[0])));
			currentLocation.setLongitude(Double.parseDouble(contentArray[1]));
			currentLocation.setAltitude(Double.parseDouble(contentArray[2]));
			currentLocation.setAccuracy(10);
			// BD-09 is converted in two steps, bd09_To_Gcj02 and then gcj_To_Gps84. GCJ-02 needs
			// only the second step, and any other name, "WGS-84" included, is kept as parsed.
			if(coordinateSystem.equals("BD-09")){ //百度
				Gps gcj_gps = PositionUtil.bd09_To_Gcj02(currentLocation.getLatitude(), currentLocation.getLongitude());
				Gps gps = PositionUtil.gcj_To_Gps84(gcj_gps.getWgLat(),gcj_gps.getWgLon());
				currentLocation.setLatitude(gps.getWgLat());
				currentLocation.setLongitude(gps.getWgLon());
			}else if(coordinateSystem.equals("GCJ-02")){ //高德
				Gps gps = PositionUtil.gcj_To_Gps84(currentLocation.getLatitude(), currentLocation.getLongitude());
				currentLocation.setLatitude(gps.getWgLat());
				currentLocation.setLongitude(gps.getWgLon());
			}
		}
		return currentLocation;
	}

}
