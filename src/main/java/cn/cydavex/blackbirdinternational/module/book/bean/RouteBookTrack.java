/*
 * Represents a track point with an altitude and a distance value, as built by
 * RouteBook.getRouteBookTrack. latLng is transient and is written by hand in writeObject after the
 * default fields, then restored in readObject in the same order.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RouteBookTrack implements Serializable{

	/**
	 * Serialized form includes LatLng as its latitude and longitude.
	 */
	private static final long serialVersionUID = -2276761348285532707L;
	
	
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it instead.
	 */
	private transient LatLng latLng;
	private double mAltitude;
	private double distance;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public double getmAltitude() {
		return mAltitude;
	}

	public void setmAltitude(double mAltitude) {
		this.mAltitude = mAltitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// A presence flag comes first so that a null latLng round-trips as null, with no
		// coordinates written for it.
		out.writeBoolean(latLng != null);
		if (latLng != null) {
			out.writeDouble(latLng.latitude);
			out.writeDouble(latLng.longitude);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in.readBoolean()) {
			// Java evaluates arguments left to right, so latitude is read before longitude,
			// matching the order in writeObject.
			latLng = new LatLng(in.readDouble(), in.readDouble());
		}
	}

	@Override
	public String toString() {
		return "RouteBookTrack{" +
				"latLng=" + latLng +
				", mAltitude=" + mAltitude +
				", distance=" + distance +
				'}';
	}
}
