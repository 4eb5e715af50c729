/*
 * Holds the identifiers, model and firmware details of one bound device. It can be built from a
 * JSON object with parseJsonToBean and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfo implements Parcelable {
    private long sid;
    private long sn;
    private int model;
    private long accountId;
    private int firmwareVersion;
    private long lastFittime;
    private String firmwareVersionString;
    private long clientId;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getSn() {
        return sn;
    }

    public void setSn(long sn) {
        this.sn = sn;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public long getLastFittime() {
        return lastFittime;
    }

    public void setLastFittime(long lastFittime) {
        this.lastFittime = lastFittime;
    }

    public String getFirmwareVersionString() {
        return firmwareVersionString;
    }

    public void setFirmwareVersionString(String firmwareVersionString) {
        this.firmwareVersionString = firmwareVersionString;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field. Values are read back
        // by position, so adding a field in only one place shifts every later value.
        dest.writeLong(this.sid);
        dest.writeLong(this.sn);
        dest.writeInt(this.model);
        dest.writeLong(this.accountId);
        dest.writeInt(this.firmwareVersion);
        dest.writeLong(this.lastFittime);
        dest.writeString(this.firmwareVersionString);
        dest.writeLong(this.clientId);
    }

    public BindInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: long, long, int, long, int, long, String,
     * long.
     */
    protected BindInfo(Parcel in) {
        this.sid = in.readLong();
        this.sn = in.readLong();
        this.model = in.readInt();
        this.accountId = in.readLong();
        this.firmwareVersion = in.readInt();
        this.lastFittime = in.readLong();
        this.firmwareVersionString = in.readString();
        this.clientId = in.readLong();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel;
     * newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<BindInfo> CREATOR = new Parcelable.Creator<BindInfo>() {
        @Override
        public BindInfo createFromParcel(Parcel source) {
            return new BindInfo(source);
        }

        @Override
        public BindInfo[] newArray(int size) {
            return new BindInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BindInfo{" +
                "sid=" + sid +
                ", sn=" + sn +
                ", model=" + model +
                ", accountId=" + accountId +
                ", firmwareVersion=" + firmwareVersion +
                ", lastFittime=" + lastFittime +
                ", firmwareVersionString='" + firmwareVersionString + '\'' +
                ", clientId=" + clientId +
                '}';
    }

    /**
     * 将json转换为 bean
     *
     * @param jsonObject
     */
    public static BindInfo parseJsonToBean(JSONObject jsonObject) {

        // Each key is optional; a missing key leaves its field at 0, or null for
        // firmwareVersionString.
        BindInfo deviceInfo = new BindInfo();
        // One try block wraps every read, so a value that org.json cannot convert stops parsing at
        // that key. Example: {"sid":5,"sn":"x","model":2} sets sid to 5, fails on sn, never
        // reaches model, and returns an object with only sid set.
        try {
            if (jsonObject.has("sid")) {
                deviceInfo.setSid(jsonObject.getLong("sid"));
            }
            if (jsonObject.has("sn")) {
                deviceInfo.setSn(jsonObject.getLong("sn"));
            }

            if (jsonObject.has("accountId")) {
                deviceInfo.setAccountId(jsonObject.getLong("accountId"));
            }
            if (jsonObject.has("lastFittime")) {
                deviceInfo.setLastFittime(jsonObject.getLong("lastFittime"));
            }
            if (jsonObject.has("model")) {
                deviceInfo.setModel(jsonObject.getInt("model"));
            }
            if (jsonObject.has("firmwareVersion")) {
                deviceInfo.setFirmwareVersion(jsonObject.getInt("firmwareVersion"));
            }

            if (jsonObject.has("firmwareVersionString")) {
                deviceInfo.setFirmwareVersionString(jsonObject.getString("firmwareVersionString"));
            }
            if (jsonObject.has("clientId")) {
                deviceInfo.setClientId(jsonObject.getLong("clientId"));
            }
        } catch (JSONException e) {
            // The exception is only printed. The caller still gets the partly filled object and
            // cannot tell that parsing stopped early.
            e.printStackTrace();
        }
        return deviceInfo;
    }
}
