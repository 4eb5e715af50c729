/*
 * Reads a FIT file from disk and turns its messages into a FitDecodeResult. startDecode registers
 * four listeners on a MesgBroadcaster and runs it over the file. The file-id, activity and session
 * listeners fill summary fields. The record listener appends one entry per record to each
 * WaypointArray list and updates the coordinate bounds and the running track distance. After the
 * run, startDecode derives the center point and copies the track distance into the ride summary.
 * getDecodeResult must be called after startDecode, because the result object is only created
 * there.
 */
package com.melnevel.fitwrapper;

import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.Field;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FitDecoder {
	private final String TAG = this.getClass().getName();
	private WaypointArray _waypointArray;
	private FitDecodeResult _fitDecodeResult;
	private RideActivityResult _rideActivity;
	/**
	 * Last point that passed the coordinate filter; the next step distance is measured from it.
	 */
	private Point _lastPoint;
	private String _filename;
	/**
	 * Int truncation of _trackDistanceSum, refreshed after every accepted step and copied into the
	 * ride summary at the end of startDecode.
	 */
	private int _trackDistance;
	private double _trackDistanceSum;
	/**
	 * Bounds in degrees of the filtered record coordinates, where Double.MAX_VALUE means no point
	 * yet; the same accepted point sets all four at once, so they are either all set or all unset.
	 */
	private double maxLat = Double.MAX_VALUE,minLat=Double.MAX_VALUE,maxLon=Double.MAX_VALUE,minLon=Double.MAX_VALUE;
	/**
	 * Waypoint lists and the ride summary are created once here, but the result object stays null
	 * until startDecode runs.
	 */
	public FitDecoder(final String fileName){
		_filename = fileName;
		_waypointArray = new WaypointArray();
		_rideActivity = new RideActivityResult();
		
	}
	/**
	 * Lists the names of the fields present in a message; each listener tests these names before
	 * calling a getter and stores a type-maximum marker (or null for dates) when the field is
	 * absent.
	 */
	private List<String> getFields(Mesg m){
		Collection<Field> fields = m.getFields();
		List<String> mfieldNames = new ArrayList<String>();
    	for(Field f : fields){
    		mfieldNames.add(f.getName());	
    	}
    	return mfieldNames;
	}
	private FileIdMesgListener _fileIdMesgListener = new FileIdMesgListener() {  
        public void onMesg(FileIdMesg mesg) {  
        	List<String> mfieldNames = getFields(mesg);
        	_fitDecodeResult.setCreateTime(mfieldNames.contains("time_created") ? mesg.getTimeCreated().getDate() : null);
        	_fitDecodeResult.setProduct(mfieldNames.contains("product") ? mesg.getProduct(): Integer.MAX_VALUE);
        	// An absent creation time, product or serial is stored as null, Integer.MAX_VALUE or
        	// Long.MAX_VALUE.
        	_fitDecodeResult.setSerial(mfieldNames.contains("serial_number") ? mesg.getSerialNumber(): Long.MAX_VALUE);
        }
	};  
	
	private ActivityMesgListener _activityMesgListener = new ActivityMesgListener() {  
        public void onMesg(ActivityMesg mesg) {  
        	List<String> mfieldNames = getFields(mesg);
        	if(mfieldNames.contains("timestamp")  && mfieldNames.contains("local_timestamp")){
        		// The offset is the local timestamp minus the UTC timestamp, e.g. timestamp 1000
        		// and local_timestamp 4600 give 3600; if either field is missing, Long.MAX_VALUE
        		// is stored instead.
        		long offset = mesg.getLocalTimestamp() - mesg.getTimestamp().getTimestamp();
        		_fitDecodeResult.setTimeZoneOffset(offset);
        	}else{
        		_fitDecodeResult.setTimeZoneOffset(Long.MAX_VALUE);
        	}
        }
	};  
	
	private SessionMesgListener _sessionMesgListener = new SessionMesgListener() {  
        public void onMesg(SessionMesg mesg) {  
        	List<String> mfieldNames = getFields(mesg);
        	_fitDecodeResult.setStartTime(mfieldNames.contains("start_time") ? mesg.getStartTime().getDate() : null);
        	// The start time goes to the result as a Date and to the ride summary as the raw FIT
        	// timestamp value.
        	_rideActivity.setStartTime(mfieldNames.contains("start_time") ? mesg.getStartTime().getTimestamp() : Long.MAX_VALUE);
        	_rideActivity.setStartPostionLat(mfieldNames.contains("start_position_lat") ? mesg.getStartPositionLat(): Integer.MAX_VALUE);
        	_rideActivity.setStartPostionLong(mfieldNames.contains("start_position_long") ? mesg.getStartPositionLong() : Integer.MAX_VALUE);
        	_rideActivity.setTotalElapsedTime(mfieldNames.contains("total_elapsed_time") ? mesg.getTotalElapsedTime().intValue() : Integer.MAX_VALUE);
        	_rideActivity.setTotalTimerTime(mfieldNames.contains("total_timer_time") ? mesg.getTotalTimerTime().intValue() : Integer.MAX_VALUE);
        	_rideActivity.setTotalDistance(mfieldNames.contains("total_distance") ? mesg.getTotalDistance().intValue() : Integer.MAX_VALUE);
        	_rideActivity.setNecLat(mfieldNames.contains("nec_lat")? mesg.getNecLat() : Integer.MAX_VALUE);
        	_rideActivity.setNecLong(mfieldNames.contains("nec_long") ? mesg.getNecLong() : Integer.MAX_VALUE);
        	_rideActivity.setSwcLat(mfieldNames.contains("swc_lat") ? mesg.getSwcLat() : Integer.MAX_VALUE);
        	_rideActivity.setSwcLong(mfieldNames.contains("swc_long") ? mesg.getSwcLong() : Integer.MAX_VALUE);
        	// Corner points are converted only when all four corner fields hold values other than
        	// Integer.MAX_VALUE; otherwise both corners become (Double.MAX_VALUE,
        	// Double.MAX_VALUE), so a partial box is never produced.
        	if(_rideActivity.getNecLat() != Integer.MAX_VALUE && _rideActivity.getNecLong() != Integer.MAX_VALUE &&
        	   _rideActivity.getSwcLat() != Integer.MAX_VALUE && _rideActivity.getSwcLong() != Integer.MAX_VALUE){
	        	Point necPoint=  new Point(FitUtil.getRealCoordinate(_rideActivity.getNecLat()), FitUtil.getRealCoordinate(_rideActivity.getNecLong()));
	        	Point swcPoint = new Point(FitUtil.getRealCoordinate(_rideActivity.getSwcLat()), FitUtil.getRealCoordinate(_rideActivity.getSwcLong()));
	        	_fitDecodeResult.setNortheast(necPoint);
	        	_fitDecodeResult.setSouthwest(swcPoint);
        	}else{
        		_fitDecodeResult.setNortheast(new Point(Double.MAX_VALUE, Double.MAX_VALUE));
	        	_fitDecodeResult.setSouthwest(new Point(Double.MAX_VALUE, Double.MAX_VALUE));
        	}
        	_rideActivity.setTotalMovingTime(mfieldNames.contains("total_moving_time") ? mesg.getTotalMovingTime().intValue() : Integer.MAX_VALUE);
        	_rideActivity.setTotalCalories(mfieldNames.contains("total_calories") ? mesg.getTotalCalories() : Integer.MAX_VALUE);
        	_rideActivity.setAvgSpeed(mfieldNames.contains("avg_speed") ? mesg.getAvgSpeed() : Float.MAX_VALUE);
        	_rideActivity.setMaxSpeed(mfieldNames.contains("max_speed") ? mesg.getMaxSpeed() : Float.MAX_VALUE);
        	_rideActivity.setAvgPower(mfieldNames.contains("avg_power") ? mesg.getAvgPower() : Integer.MAX_VALUE);
        	_rideActivity.setMaxPower(mfieldNames.contains("max_power") ? mesg.getMaxPower() : Integer.MAX_VALUE);
        	_rideActivity.setTotalAscent(mfieldNames.contains("total_ascent") ? mesg.getTotalAscent() : Integer.MAX_VALUE);
        	_rideActivity.setTotalDescent(mfieldNames.contains("total_descent") ? mesg.getTotalDescent() : Integer.MAX_VALUE);
        	_rideActivity.setAvgAltitude(mfieldNames.contains("avg_altitude") ? mesg.getAvgAltitude() : Float.MAX_VALUE);
        	_rideActivity.setMaxAltitude(mfieldNames.contains("max_altitude") ? mesg.getMaxAltitude() : Float.MAX_VALUE);
        	_rideActivity.setAvgGrade(mfieldNames.contains("avg_grade") ? mesg.getAvgGrade() : Float.MAX_VALUE);
        	_rideActivity.setAvgPosGrade(mfieldNames.contains("avg_pos_grade") ? mesg.getAvgPosGrade() : Float.MAX_VALUE);
        	_rideActivity.setAvgNegGrade(mfieldNames.contains("avg_neg_grade") ? mesg.getAvgNegGrade() : Float.MAX_VALUE);
        	_rideActivity.setMaxPosGrade(mfieldNames.contains("max_pos_grade") ? mesg.getMaxPosGrade() : Float.MAX_VALUE);
        	_rideActivity.setMaxNegGrade(mfieldNames.contains("max_neg_grade") ? mesg.getMaxNegGrade() : Float.MAX_VALUE);
        	_rideActivity.setAvgPosVerticalSpeed(mfieldNames.contains("avg_pos_vertical_speed") ? mesg.getAvgPosVerticalSpeed() : Float.MAX_VALUE);
        	_rideActivity.setAvgNegVerticalSpeed(mfieldNames.contains("avg_neg_vertical_speed") ? mesg.getAvgNegVerticalSpeed() : Float.MAX_VALUE);
        	_rideActivity.setMaxPosVerticalSpeed(mfieldNames.contains("max_pos_vertical_speed") ? mesg.getMaxPosVerticalSpeed() : Float.MAX_VALUE);
        	_rideActivity.setMaxNegVerticalSpeed(mfieldNames.contains("max_neg_vertical_speed") ? mesg.getMaxNegVerticalSpeed() : Float.MAX_VALUE);
        	_rideActivity.setMinAltitude(mfieldNames.contains("min_altitude") ? mesg.getMinAltitude() : Float.MAX_VALUE);
        	// Short and byte fields use 32767 and 127, the largest values of those types, as
        	// absent markers, in the same way int and float fields use MAX_VALUE.
        	_rideActivity.setAvgHeartRate(mfieldNames.contains("avg_heart_rate") ? mesg.getAvgHeartRate() : (short)32767);
        	_rideActivity.setMaxHeartRate(mfieldNames.contains("max_heart_rate") ? mesg.getMaxHeartRate() : (short)32767);
        	_rideActivity.setAvgCadence(mfieldNames.contains("avg_cadence") ?  mesg.getAvgCadence() : (short)32767);
        	_rideActivity.setMaxCadence( mfieldNames.contains("max_cadence") ? mesg.getMaxCadence() :(short)32767);
        	_rideActivity.setAvgTemperature(mfieldNames.contains("avg_temperature") ?  mesg.getAvgTemperature() :(byte)127);
        	_rideActivity.setMaxTemperature(mfieldNames.contains("max_temperature") ? mesg.getMaxTemperature(): (byte)127);
        	_rideActivity.setMinHeartRate(mfieldNames.contains("min_heart_rate") ?mesg.getMinHeartRate() : (short)32767);
        	_rideActivity.setEnhancedAvgSpeed(mfieldNames.contains("enhanced_avg_speed") ? mesg.getEnhancedAvgSpeed() : Float.MAX_VALUE);
        	_rideActivity.setEnhancedMaxSpeed(mfieldNames.contains("enhanced_max_speed") ? mesg.getEnhancedMaxSpeed() : Float.MAX_VALUE);
        	_rideActivity.setEnhancedAvgAltitude(mfieldNames.contains("enhanced_avg_altitude") ? mesg.getEnhancedAvgAltitude() : Float.MAX_VALUE);
        	_rideActivity.setEnhancedMaxAltitude(mfieldNames.contains("enhanced_max_altitude") ? mesg.getEnhancedMaxAltitude() : Float.MAX_VALUE);
        	_rideActivity.setEnhancedMinAltitude(mfieldNames.contains("enhanced_min_altitude") ? mesg.getEnhancedMinAltitude() : Float.MAX_VALUE);
        }  
    };  
    
    private RecordMesgListener _recordMesgListener = new RecordMesgListener() {  
    	public void onMesg(RecordMesg mesg) {  
    		// Every record adds exactly one entry to each WaypointArray list, including a
    		// placeholder coordinate when the position is missing, so index i in every list refers
    		// to the same record.
    		List<String> mfieldNames = getFields(mesg);
    		_waypointArray.getSpeed().add(mfieldNames.contains("speed") ? mesg.getSpeed() : Float.MAX_VALUE);
    		_waypointArray.getVerticalSpeed().add(mfieldNames.contains("vertical_speed") ? mesg.getVerticalSpeed() : Float.MAX_VALUE);
    		_waypointArray.getTimes().add(mfieldNames.contains("timestamp") ? mesg.getTimestamp().getTimestamp() : Long.MAX_VALUE );
    		_waypointArray.getTemperature().add(mfieldNames.contains("temperature") ? mesg.getTemperature() : (byte)127);
    		_waypointArray.getAltitudes().add(mfieldNames.contains("altitude") ? mesg.getAltitude() : Float.MAX_VALUE);
    		_waypointArray.getCadence().add(mfieldNames.contains("cadence") ? mesg.getCadence() : (short)32767);
    		_waypointArray.getCalorie().add(mfieldNames.contains("calories") ? mesg.getCalories() : Integer.MAX_VALUE);
			
			if(mfieldNames.contains("position_lat") && mfieldNames.contains("position_long")){
				Point ptSpetial=new Point();
				double lat=FitUtil.getRealCoordinate(mesg.getPositionLat());
				double lon=FitUtil.getRealCoordinate(mesg.getPositionLong());
				ptSpetial.setLat(lat);
				ptSpetial.setLon(lon);
				_waypointArray.getCoords().add(ptSpetial);

				if(_fitDecodeResult.getStartPoint() == null){
					_fitDecodeResult.setStartPoint(ptSpetial);
				}
				_fitDecodeResult.setEndPoint(ptSpetial);
				// The filter drops points where lat equals lon, where either is zero, or where
				// they lie outside the open ranges (-90, 90) and (-180, 180); the invalid
				// semicircle marker converts to 0 and is dropped here.
				if(lat != lon && lat >-90 && lat <90 && lon >-180 && lon <180 && lat !=0 && lon !=0){
					// The first accepted point replaces each MAX_VALUE marker outright, and later
					// points only widen the bounds.
					if(maxLat ==Double.MAX_VALUE){
						maxLat=lat;
					}else{
						if(lat >maxLat)  maxLat=lat;
					}
					
					if(minLat ==Double.MAX_VALUE){
						minLat=lat;
					}else{
						if(lat <minLat)  minLat=lat;
					}
					
					if(maxLon ==Double.MAX_VALUE){
						maxLon=lon;
					}else{
						if(lon >maxLon)  maxLon=lon;
					}
					
					if(minLon ==Double.MAX_VALUE){
						minLon=lon;
					}else{
						if(lon <minLon)  minLon=lon;
					}

					if(!_fitDecodeResult.getStartPoint().isCorrect()){
						_fitDecodeResult.setStartPoint(ptSpetial);	
					}
					_fitDecodeResult.setEndPoint(ptSpetial);
					// The first accepted point has no predecessor, so it adds no distance.
					if(_lastPoint != null){
						double distance = GpsMath.distance(ptSpetial.getLat(), ptSpetial.getLon(),_lastPoint.getLat(), _lastPoint.getLon());
						// skip jumps of 5 km or more between consecutive points
						if(distance < 5000){
							// Steps are summed as doubles, so a 12.7 m step adds 12.7. Only the
							// total is truncated to int.
							_trackDistanceSum += distance;
							// Steps of 8.6 and 4.9 give a sum of 13.5, so _trackDistance becomes
							// 13.
							_trackDistance = (int) _trackDistanceSum;
						}
					}
					// _lastPoint moves even when a step is skipped as a jump, so the next step is
					// measured from the far side of the jump.
					_lastPoint= ptSpetial;	
				}
			}else{
				// A record without both coordinates stores a (Double.MAX_VALUE, Double.MAX_VALUE)
				// placeholder and leaves the start and end points, bounds and track distance
				// untouched.
				Point ptSpetial=new Point();
				ptSpetial.setLat(Double.MAX_VALUE);
				ptSpetial.setLon(Double.MAX_VALUE);
				_waypointArray.getCoords().add(ptSpetial);
			}
			// These three lists are appended after the coordinate, which still gives one entry per
			// record.
			_waypointArray.getDistances().add(mfieldNames.contains("distance") ? mesg.getDistance() : Float.MAX_VALUE);
			_waypointArray.getHeartRate().add( mfieldNames.contains("heart_rate") ? mesg.getHeartRate() : (short)32767);
			_waypointArray.getPower().add(mfieldNames.contains("power") ? mesg.getPower() : Integer.MAX_VALUE);  
		
    	}
    };   
	
	/**
	 * Attaches the ride summary and waypoint lists to the result created by startDecode; calling
	 * this again returns the same object.
	 */
	public FitDecodeResult getDecodeResult() {
		_fitDecodeResult.setRideActivity(_rideActivity);
		_fitDecodeResult.setWaypoints(_waypointArray);
		return _fitDecodeResult;
	}
	
	public void startDecode() throws IOException,FitRuntimeException{
		// Only the result object is recreated per call; the waypoint lists, ride summary, bounds
		// and track distance are fields set up at construction and are not reset here.
		_fitDecodeResult = new FitDecodeResult();
        Decode decode = new Decode();  
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);  
        Log.d(TAG, Fit.PROTOCOL_VERSION_MAJOR + "." + Fit.PROTOCOL_VERSION_MINOR + "." + 20 + "." + 43 + "." + "Release");  
        File fitFile = new File(_filename);
        _fitDecodeResult.setFileLength(fitFile.length());
        FileInputStream in = new FileInputStream(fitFile);  
        // Listeners must be registered before run, which calls them as it decodes each message.
        mesgBroadcaster.addListener(_fileIdMesgListener);  
        mesgBroadcaster.addListener(_activityMesgListener);  
        mesgBroadcaster.addListener(_sessionMesgListener);  
        mesgBroadcaster.addListener(_recordMesgListener);  
        // run returns only after the whole stream is decoded, so the bounds and distance below
        // reflect every record.
        mesgBroadcaster.run(in);  
        in.close();  
        // The center is the midpoint of the bounds, e.g. latitudes 30.0 to 31.0 and longitudes
        // 120.0 to 121.0 give (30.5, 120.5); it is left unset when no record passed the filter.
        if(minLat !=Double.MAX_VALUE  && maxLat !=Double.MAX_VALUE
        && minLon !=Double.MAX_VALUE  && maxLon !=Double.MAX_VALUE){
        	_fitDecodeResult.setCenterPoint(new Point((maxLat + minLat)/2,(minLon + maxLon)/2));
        }
        // The track distance reaches the ride summary only here, after decoding.
        _rideActivity.setTrackDistance(_trackDistance);
	}
}
