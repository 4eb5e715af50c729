package com.belnolix.oneblekit.BikeComputer.Protocol.Protocol;

/**
 * A file on, or for, the bike computer: its name, size in bytes and content. In transfer results
 * startByte carries the bytes sent so far (upload progress) or a status code (see
 * OBKBikeComputerProtocol); bigFile marks an upload that may resume where the device left off.
 */
public class OBKBikeComputerFile {

    /**
     * The name and the data start empty rather than null.
     */
    private String fileName = "";
    private int size;
    private byte[] fileData = new byte[0];
    /**
     * This holds either a byte count or a status code depending on the result; the field itself
     * does not say which.
     */
    private int startByte;
    /**
     * False unless set, so an upload starts from the beginning by default.
     */
    private boolean bigFile;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public int getStartByte() {
        return startByte;
    }

    public void setStartByte(int startByte) {
        this.startByte = startByte;
    }

    public boolean isBigFile() {
        return bigFile;
    }

    public void setBigFile(boolean bigFile) {
        this.bigFile = bigFile;
    }
}
