/*
 * Mutable record for one ride's summary values: start time and position, elapsed, timer and moving
 * times, distances, calories, speed, power, ascent and descent, altitude, grade, vertical speed,
 * heart rate, cadence and temperature. The no-argument constructor leaves every field at zero.
 * Each setter copies its argument in with no check, conversion or rounding, so the class neither
 * validates nor computes anything. Whatever fills it decides the units and must set each value it
 * wants read, because a getter for a field never set returns zero, which looks the same as a real
 * zero reading.
 */
package com.melnevel.fitwrapper;

public class RideActivityResult {
    /**
     * Held as long while the other time fields are int, so a value such as 3,000,000,000 fits
     * here. A caller passing that value to setTotalElapsedTime would have to cast it to int, where
     * it wraps to -1,294,967,296.
     */
    private long startTime;
    /**
     * Position coordinates here and in the nec and swc fields are plain ints with no scaling
     * applied, so the stored number is exactly what the setter received.
     */
    private int startPostionLat;
    private int startPostionLong;
    /**
     * Elapsed, timer and moving times are stored separately and none is derived from another, so
     * each must be set on its own.
     */
    private int totalElapsedTime;
    private int totalTimerTime;
    /**
     * Distances are int like the times and get no unit conversion; totalDistance and trackDistance
     * are independent values, neither computed from the other.
     */
    private int totalDistance;
    private int trackDistance;
    private int necLat;
    private int necLong;
    private int swcLat;
    private int swcLong;
    private int totalMovingTime;
    private int totalCalories;
    /**
     * Speeds, altitudes, grades and vertical speeds are float and keep fractions, while power,
     * ascent and descent are int and keep whole numbers only.
     */
    private float avgSpeed;
    private float maxSpeed;
    private int avgPower;
    private int maxPower;
    private int totalAscent;
    private int totalDescent;
    private float avgAltitude;
    private float maxAltitude;
    /**
     * Grade and vertical-speed values come as average, positive, negative and maximum variants,
     * each set independently. The class does not require a Neg value to be negative or a Max value
     * to be at least its Avg.
     */
    private float avgGrade;
    private float avgPosGrade;
    private float avgNegGrade;
    private float maxPosGrade;
    private float maxNegGrade;
    private float avgPosVerticalSpeed;
    private float avgNegVerticalSpeed;
    private float maxPosVerticalSpeed;
    private float maxNegVerticalSpeed;
    private float minAltitude;

    /**
     * Heart rate and cadence use short, range -32,768 to 32,767. Their setters take short, so an
     * int argument needs a cast, and (short) 40000 would store -25,536.
     */
    private short avgHeartRate;
    private short maxHeartRate;
    private short avgCadence;
    private short maxCadence;
    /**
     * Temperatures use byte, range -128 to 127; a caller casting a larger int wraps it, so (byte)
     * 200 stores -56.
     */
    private byte avgTemperature;
    private byte maxTemperature;
    private short minHeartRate;

    /**
     * Each enhanced value is kept beside its plain counterpart (maxSpeed, avgSpeed, avgAltitude,
     * maxAltitude, minAltitude) with no link between them, so a reader must know which one was
     * filled.
     */
    private float enhancedMaxSpeed;
    private float enhancedAvgSpeed;
    private float enhancedAvgAltitude;
    private float enhancedMaxAltitude;
    private float enhancedMinAltitude;

    public RideActivityResult() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStartPostionLat() {
        return startPostionLat;
    }

    public void setStartPostionLat(int startPostionLat) {
        this.startPostionLat = startPostionLat;
    }

    public int getStartPostionLong() {
        return startPostionLong;
    }

    public void setStartPostionLong(int startPostionLong) {
        this.startPostionLong = startPostionLong;
    }

    public int getTotalElapsedTime() {
        return totalElapsedTime;
    }

    public void setTotalElapsedTime(int totalElapsedTime) {
        this.totalElapsedTime = totalElapsedTime;
    }

    public int getTotalTimerTime() {
        return totalTimerTime;
    }

    public void setTotalTimerTime(int totalTimerTime) {
        this.totalTimerTime = totalTimerTime;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTrackDistance() {
        return trackDistance;
    }

    public void setTrackDistance(int trackDistance) {
        this.trackDistance = trackDistance;
    }

    public int getNecLat() {
        return necLat;
    }

    public void setNecLat(int necLat) {
        this.necLat = necLat;
    }

    public int getNecLong() {
        return necLong;
    }

    public void setNecLong(int necLong) {
        this.necLong = necLong;
    }

    public int getSwcLat() {
        return swcLat;
    }

    public void setSwcLat(int swcLat) {
        this.swcLat = swcLat;
    }

    public int getSwcLong() {
        return swcLong;
    }

    public void setSwcLong(int swcLong) {
        this.swcLong = swcLong;
    }

    public int getTotalMovingTime() {
        return totalMovingTime;
    }

    public void setTotalMovingTime(int totalMovingTime) {
        this.totalMovingTime = totalMovingTime;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public int getTotalAscent() {
        return totalAscent;
    }

    public void setTotalAscent(int totalAscent) {
        this.totalAscent = totalAscent;
    }

    public int getTotalDescent() {
        return totalDescent;
    }

    public void setTotalDescent(int totalDescent) {
        this.totalDescent = totalDescent;
    }

    public float getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(float avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getAvgGrade() {
        return avgGrade;
    }

    public void setAvgGrade(float avgGrade) {
        this.avgGrade = avgGrade;
    }

    public float getAvgPosGrade() {
        return avgPosGrade;
    }

    public void setAvgPosGrade(float avgPosGrade) {
        this.avgPosGrade = avgPosGrade;
    }

    public float getAvgNegGrade() {
        return avgNegGrade;
    }

    public void setAvgNegGrade(float avgNegGrade) {
        this.avgNegGrade = avgNegGrade;
    }

    public float getMaxPosGrade() {
        return maxPosGrade;
    }

    public void setMaxPosGrade(float maxPosGrade) {
        this.maxPosGrade = maxPosGrade;
    }

    public float getMaxNegGrade() {
        return maxNegGrade;
    }

    public void setMaxNegGrade(float maxNegGrade) {
        this.maxNegGrade = maxNegGrade;
    }

    public float getAvgPosVerticalSpeed() {
        return avgPosVerticalSpeed;
    }

    public void setAvgPosVerticalSpeed(float avgPosVerticalSpeed) {
        this.avgPosVerticalSpeed = avgPosVerticalSpeed;
    }

    public float getAvgNegVerticalSpeed() {
        return avgNegVerticalSpeed;
    }

    public void setAvgNegVerticalSpeed(float avgNegVerticalSpeed) {
        this.avgNegVerticalSpeed = avgNegVerticalSpeed;
    }

    public float getMaxPosVerticalSpeed() {
        return maxPosVerticalSpeed;
    }

    public void setMaxPosVerticalSpeed(float maxPosVerticalSpeed) {
        this.maxPosVerticalSpeed = maxPosVerticalSpeed;
    }

    public float getMaxNegVerticalSpeed() {
        return maxNegVerticalSpeed;
    }

    public void setMaxNegVerticalSpeed(float maxNegVerticalSpeed) {
        this.maxNegVerticalSpeed = maxNegVerticalSpeed;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public short getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(short avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public short getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(short maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public short getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(short avgCadence) {
        this.avgCadence = avgCadence;
    }

    public short getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(short maxCadence) {
        this.maxCadence = maxCadence;
    }

    public byte getAvgTemperature() {
        return avgTemperature;
    }

    /**
     * Receives an already narrowed byte, so any wrap from an out-of-range int happened in the
     * caller before this call.
     */
    public void setAvgTemperature(byte avgTemperature) {
        this.avgTemperature = avgTemperature;
    }

    public byte getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(byte maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public short getMinHeartRate() {
        return minHeartRate;
    }

    /**
     * minHeartRate is declared apart from the other heart-rate fields but is stored the same way;
     * nothing compares it with avgHeartRate or maxHeartRate.
     */
    public void setMinHeartRate(short minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public float getEnhancedMaxSpeed() {
        return enhancedMaxSpeed;
    }

    public void setEnhancedMaxSpeed(float enhancedMaxSpeed) {
        this.enhancedMaxSpeed = enhancedMaxSpeed;
    }

    public float getEnhancedAvgSpeed() {
        return enhancedAvgSpeed;
    }

    public void setEnhancedAvgSpeed(float enhancedAvgSpeed) {
        this.enhancedAvgSpeed = enhancedAvgSpeed;
    }

    public float getEnhancedAvgAltitude() {
        return enhancedAvgAltitude;
    }

    public void setEnhancedAvgAltitude(float enhancedAvgAltitude) {
        this.enhancedAvgAltitude = enhancedAvgAltitude;
    }

    public float getEnhancedMaxAltitude() {
        return enhancedMaxAltitude;
    }

    public void setEnhancedMaxAltitude(float enhancedMaxAltitude) {
        this.enhancedMaxAltitude = enhancedMaxAltitude;
    }

    public float getEnhancedMinAltitude() {
        return enhancedMinAltitude;
    }

    /**
     * Like every setter here, stores the argument as given, so a NaN or negative altitude is
     * accepted unchanged.
     */
    public void setEnhancedMinAltitude(float enhancedMinAltitude) {
        this.enhancedMinAltitude = enhancedMinAltitude;
    }
}
