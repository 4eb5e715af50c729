/*
 * Carries the connection state of one Bluetooth device so it can go into an Intent or Bundle as a
 * Parcelable. The state is a MAC string, several status and count integers, a device type and a
 * FastBle BleDevice. Nothing here reads or changes the counters. writeToParcel and the Parcel
 * constructor copy every field in one fixed order.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.clj.fastble.data.BleDevice;

public class DeviceConnect implements Parcelable {
    private String deviceMac;
    private int connectStatus;
    private int connectCount;
    private int deviceType;
    private int reConnectCount;
    private int operateInterval;
    private int notifyStatus;
    /**
     * BleDevice is itself Parcelable, which lets it travel nested inside this object.
     */
    private BleDevice bleDevice;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectCount() {
        return connectCount;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getReConnectCount() {
        return reConnectCount;
    }

    public void setReConnectCount(int reConnectCount) {
        this.reConnectCount = reConnectCount;
    }

    public int getOperateInterval() {
        return operateInterval;
    }

    public void setOperateInterval(int operateInterval) {
        this.operateInterval = operateInterval;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must mirror the Parcel constructor; reads are positional, so any
        // mismatch corrupts every later field.
        dest.writeString(this.deviceMac);
        dest.writeInt(this.connectStatus);
        dest.writeInt(this.connectCount);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.reConnectCount);
        dest.writeInt(this.operateInterval);
        dest.writeInt(this.notifyStatus);
        // writeParcelable records the object's class name before its contents. When bleDevice is
        // null it writes a null marker, which the reader turns back into null. The flags pass
        // through unchanged.
        dest.writeParcelable(this.bleDevice, flags);
    }

    public DeviceConnect() {
    }

    protected DeviceConnect(Parcel in) {
        this.deviceMac = in.readString();
        this.connectStatus = in.readInt();
        this.connectCount = in.readInt();
        this.deviceType = in.readInt();
        this.reConnectCount = in.readInt();
        this.operateInterval = in.readInt();
        this.notifyStatus = in.readInt();
        // The BleDevice class loader is needed to find that library class when the parcel is read
        // in another component. This must stay the last read, to match the last write.
        this.bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
    }

    /**
     * Static CREATOR field that Android looks up by name to rebuild instances.
     */
    public static final Parcelable.Creator<DeviceConnect> CREATOR = new Parcelable.Creator<DeviceConnect>() {
        @Override
        public DeviceConnect createFromParcel(Parcel source) {
            return new DeviceConnect(source);
        }

        @Override
        public DeviceConnect[] newArray(int size) {
            return new DeviceConnect[size];
        }
    };

    @Override
    public String toString() {
        // bleDevice is appended through its own toString and prints as null when unset.
        return "DeviceConnect{" +
                "deviceMac='" + deviceMac + '\'' +
                ", connectStatus=" + connectStatus +
                ", connectCount=" + connectCount +
                ", deviceType=" + deviceType +
                ", reConnectCount=" + reConnectCount +
                ", operateInterval=" + operateInterval +
                ", notifyStatus=" + notifyStatus +
                ", bleDevice=" + bleDevice +
                '}';
    }
}
