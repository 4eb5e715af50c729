/*
 * Base for device commands: subclasses build their bytes in getCommandBytes and send them, and can
 * use splitPackageSend to cut the data into fixed-size packages for the sender.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.fitcommand;

import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ISendPackage;

public abstract class FitCommandBase {

    public abstract void send();

    protected abstract byte[] getCommandBytes();

    /**
     * Copies length bytes starting at start; callers must keep start + length within the array.
     */
    private byte[] getBytesSince(byte[] bytes, int start, int length) {
        byte[] retBytes = new byte[length];
        for (int i = start; i < start + length; i++) {
            retBytes[i - start] = bytes[i];
        }

        return retBytes;
    }

    protected void splitPackageSend(byte[] data, ISendPackage sender, int packageSize) {
        // Rounds up so a partial tail gets its own package: 45 bytes at size 20 give 3 packages of
        // 20, 20 and 5, and empty data sends nothing.
        int times = (int) Math.ceil((double) data.length / (double) packageSize);
        for (int i = 0; i < times; i++) {
            if (i == times - 1) {
                byte[] pack = getBytesSince(data, i * packageSize, data.length - i * packageSize);
                if (sender != null) sender.send(pack);
            } else {
                byte[] pack = getBytesSince(data, i * packageSize, packageSize);
                if (sender != null) sender.send(pack);
            }
        }
    }

}
