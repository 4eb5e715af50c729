/*
 * Boxed-Float latitude/longitude pair that can be parsed from a "lat,lng" string. It exposes the
 * coordinates as rounded millionths of a degree and compares by value, with null fields allowed in
 * equals and hashCode.
 */
package cn.cydavex.blackbirdinternational.util;

public class GeoPoint {
	
	public GeoPoint() {
		
	}

	public GeoPoint(Float lat, Float lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * "31.5,121.4" gives lat 31.5 and lng 121.4; an empty first field sets both to 0.
	 */
	public GeoPoint(String strGeoPint) {
		String[] xyz = strGeoPint.split(",");
		if (xyz[0].isEmpty() || xyz[0].isEmpty()) {
			this.lat = (float) 0;
			this.lng = (float) 0;
		} else {
			this.lat = Float.parseFloat(xyz[0]);
			this.lng = Float.parseFloat(xyz[1]);
		}
	}

	private Float lat;
	private Float lng;

	public Float getLat() {
		return lat;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public Float getLng() {
		return lng;
	}

	public void setLng(Float lng) {
		this.lng = lng;
	}

	// 纬度坐标
	public long getLongLat() {
		// Scales to millionths of a degree, so a latitude of 31.5 gives 31500000; lat must be
		// non-null because the Float is unboxed.
		return Math.round(this.lat * 1E6);
	}

	// 经度坐标
	public long getLongLng() {
		return Math.round(this.lng * 1E6);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lat == null) ? 0 : lat.hashCode());
		result = prime * result + ((lng == null) ? 0 : lng.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GeoPoint other = (GeoPoint) obj;
		if (lat == null) {
			if (other.lat != null)
				return false;
		} else if (!lat.equals(other.lat))
			return false;
		if (lng == null) {
			if (other.lng != null)
				return false;
		} else if (!lng.equals(other.lng))
			return false;
		return true;
	}
	
}
