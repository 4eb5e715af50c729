/*
 * Holds one completion flag per step of the OBKApiBase base-info chain, eleven in all, each
 * starting false. A flag is set when the step's reply is stored or its one-second timeout passes,
 * and the count of set flags picks the next step. OBKApiBase never clears a flag; it starts a new
 * run with a new instance instead.
 */
package com.belnolix.oneblekit.Common.API;

public class OBKBleInfoStatus {

    /**
     * Steps 0 to 3 of the chain: battery, firmware, hardware and software reads.
     */
    private boolean readBattery;
    private boolean readFirmVersion;
    private boolean readHardVersion;
    private boolean readSoftVersion;
    /**
     * Steps 7 to 10 of the chain, in field order.
     */
    private boolean readSystemId;
    private boolean readModel;
    private boolean readSerial;
    private boolean readManufacturer;
    /**
     * Steps 4 to 6, the commands written to the OTA characteristic.
     */
    private boolean getCmdVersion;
    private boolean getCmdMac;
    private boolean getCmdCustomer;

    /**
     * Explicit false values match the Java defaults, so a new instance counts as zero finished
     * steps.
     */
    public OBKBleInfoStatus(){
        readBattery = false;

        readFirmVersion = false;

        readHardVersion = false;

        readSoftVersion = false;

        readSystemId = false;

        readModel = false;

        readSerial = false;

        readManufacturer = false;

        getCmdVersion = false;

        getCmdMac = false;

        getCmdCustomer = false;
    }

    /**
     * Accessors hold no logic; the counting is done by OBKApiBase.getCmdOKNumber.
     */
    public boolean isReadBattery() {
        return readBattery;
    }

    public void setReadBattery(boolean readBattery) {
        this.readBattery = readBattery;
    }

    public boolean isReadFirmVersion() {
        return readFirmVersion;
    }

    public void setReadFirmVersion(boolean readFirmVersion) {
        this.readFirmVersion = readFirmVersion;
    }

    public boolean isReadHardVersion() {
        return readHardVersion;
    }

    public void setReadHardVersion(boolean readHardVersion) {
        this.readHardVersion = readHardVersion;
    }

    public boolean isReadSoftVersion() {
        return readSoftVersion;
    }

    public void setReadSoftVersion(boolean readSoftVersion) {
        this.readSoftVersion = readSoftVersion;
    }

    public boolean isReadSystemId() {
        return readSystemId;
    }

    public void setReadSystemId(boolean readSystemId) {
        this.readSystemId = readSystemId;
    }

    public boolean isReadModel() {
        return readModel;
    }

    public void setReadModel(boolean readModel) {
        this.readModel = readModel;
    }

    public boolean isReadSerial() {
        return readSerial;
    }

    public void setReadSerial(boolean readSerial) {
        this.readSerial = readSerial;
    }

    public boolean isReadManufacturer() {
        return readManufacturer;
    }

    public void setReadManufacturer(boolean readManufacturer) {
        this.readManufacturer = readManufacturer;
    }

    public boolean isGetCmdVersion() {
        return getCmdVersion;
    }

    public void setGetCmdVersion(boolean getCmdVersion) {
        this.getCmdVersion = getCmdVersion;
    }

    public boolean isGetCmdMac() {
        return getCmdMac;
    }

    public void setGetCmdMac(boolean getCmdMac) {
        this.getCmdMac = getCmdMac;
    }

    public boolean isGetCmdCustomer() {
        return getCmdCustomer;
    }

    public void setGetCmdCustomer(boolean getCmdCustomer) {
        this.getCmdCustomer = getCmdCustomer;
    }
}
