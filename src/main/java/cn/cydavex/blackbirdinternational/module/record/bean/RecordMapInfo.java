package cn.cydavex.blackbirdinternational.module.record.bean;

import cn.cydavex.blackbirdinternational.module.more.bean.LatLngMatrixInfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The points of a track with the south-west and north-east corners that bound them, used to fit
 * the map camera to the track.
 */
public class RecordMapInfo extends LatLngMatrixInfo {

    /**
     * The corners are set separately and are not derived from this list, so they must be updated
     * together with it.
     */
    private List<LatLng> latLngList;

    public List<LatLng> getLatLngList() {
        return latLngList;
    }

    public void setLatLngList(List<LatLng> latLngList) {
        this.latLngList = latLngList;
    }
}
