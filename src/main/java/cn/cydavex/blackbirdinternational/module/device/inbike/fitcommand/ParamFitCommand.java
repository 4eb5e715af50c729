/*
 * Builds and sends one 20-byte parameter frame for a bike computer over an ISendPackage link. The
 * constructor fixes the command type. For the set-bike-param type call setWheelSize, and for the
 * set-page type call setCurrentPage, before send(), because getCommandBytes reads those fields at
 * that moment. getCommandBytes writes a head byte, a parameter code, a control code chosen by the
 * type, sixteen payload bytes mostly padded with 0xFF, and a CRC8 over the first nineteen bytes as
 * the last byte. send() logs the frame and passes it to splitPackageSend.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.fitcommand;

import android.content.Context;

import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.utils.CRC8;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ISendPackage;

public class ParamFitCommand extends FitCommandBase {
    /**
     * Link that splitPackageSend writes the finished frame to.
     */
    private ISendPackage mSender;
    /**
     * One of the ParamFitCommandType values; it picks the branch in getCommandBytes and the log
     * label in send.
     */
    private int commandType;
    /**
     * Used only by the set-page branch, to read the stored page layout through ShareUtil.
     */
    private Context context;

    /**
     * Goes into payload bytes 7 and 8 for the set-bike-param type only; it stays 0 until
     * setWheelSize is called.
     */
    private int wheelSize;
    /**
     * Written to byte 3 for the set-page type only.
     */
    private int currentPage;

    public ParamFitCommand(ISendPackage sender, int commandType, Context context) {
        mSender = sender;
        this.commandType = commandType;
        this.context = context;
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void send() {
        // The frame is rebuilt on every call, so setter changes made before send are picked up.
        byte[] command = getCommandBytes();
        LogUtil.e(commandType == ParamFitCommandType.PARAM_TYPE_SETBIKEPARAM ? "设置自行车参数"
                : commandType == ParamFitCommandType.PARAM_TYPE_SETPAGE ? "设置码表页面的命令" :
                commandType == ParamFitCommandType.PARAM_TYPE_SETHISTORY ? "设置历史里程的命令" : "命令文件", GibikeUtils.bytesToHexString(command));
        if (command != null) {
            // The chunk size of 20 equals the frame length that getCommandBytes builds.
            splitPackageSend(command, mSender, 20);
        }
    }

    @Override
    protected byte[] getCommandBytes() {
        byte[] mBytes = new byte[20];
        // the last byte holds the CRC8 over the first 19 bytes
        byte[] mCRCData = new byte[19];
        // Each constant goes through its binary-digit string before binaryString2byte, e.g. 0xAA
        // becomes "10101010"; every fixed byte below follows the same pattern.
        mBytes[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.HEAD_CODE));
        mBytes[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.PARAM_CODE));

        if (commandType == ParamFitCommandType.PARAM_TYPE_SETBIKEPARAM) {
            mBytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SETBIKEPARAM));
            for (int i = 3; i < 7; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            // 轮周长
            byte[] wheelSizeByte = GibikeUtils.intToByteArray1(wheelSize);
            // Takes element 3, then element 2, of the array from intToByteArray1; when that array
            // is null or shorter than four, both bytes become 0xFF instead.
            if (null != wheelSizeByte && wheelSizeByte.length > 3) {
                mBytes[7] = wheelSizeByte[3];
                mBytes[8] = wheelSizeByte[2];
            } else {
                mBytes[7] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
                mBytes[8] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 9; i < 19; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            // Each branch copies bytes 0 to 18 into the CRC buffer after filling them, so the
            // checksum covers the header and all payload bytes.
            for (int i = 0; i < 19; i++) {
                mCRCData[i] = mBytes[i];
            }
        } else if (commandType == ParamFitCommandType.PARAM_TYPE_GETBIKEPARAM) {
            // The read request reuses the SETBIKEPARAM control code and sends only 0xFF filler as
            // payload.
            mBytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SETBIKEPARAM));
            for (int i = 3; i < 19; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 0; i < 19; i++) {
                mCRCData[i] = mBytes[i];
            }
        } else if (commandType == ParamFitCommandType.PARAM_TYPE_SETPAGE) {
            mBytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SETPAGE));
            // Expects a comma-separated string with at least six fields of at least sixteen
            // characters each; fewer or shorter fields throw index exceptions, and a null string
            // fails at split.
            String sValue = ShareUtil.getBB10SSet(context);
            String[] mSValue = sValue.split(",");
            // Each field is cut into its first eight characters and its characters 8 to 15.
            String one1 = mSValue[0].substring(0, 8);
            String one2 = mSValue[0].substring(8, 16);
            String two1 = mSValue[1].substring(0, 8);
            String two2 = mSValue[1].substring(8, 16);
            String three1 = mSValue[2].substring(0, 8);
            String three2 = mSValue[2].substring(8, 16);
            String four1 = mSValue[3].substring(0, 8);
            String four2 = mSValue[3].substring(8, 16);
            String five1 = mSValue[4].substring(0, 8);
            String five2 = mSValue[4].substring(8, 16);
            String six1 = mSValue[5].substring(0, 8);
            String six2 = mSValue[5].substring(8, 16);
            // Byte 3 carries the page index and byte 4 a fixed 0xFF.
            mBytes[3] = GibikeUtils.binaryString2byte(Integer.toBinaryString(currentPage));
            mBytes[4] = GibikeUtils.binaryString2byte(Integer.toBinaryString(0xFF));
            // The second half of each field is written first: for a field "0000000100000010", byte
            // 5 gets the byte from "00000010" and byte 6 the one from "00000001"; fields two to
            // six fill bytes 7 to 16 the same way.
            mBytes[5] = GibikeUtils.binaryString2byte(one2);
            mBytes[6] = GibikeUtils.binaryString2byte(one1);
            mBytes[7] = GibikeUtils.binaryString2byte(two2);
            mBytes[8] = GibikeUtils.binaryString2byte(two1);
            mBytes[9] = GibikeUtils.binaryString2byte(three2);
            mBytes[10] = GibikeUtils.binaryString2byte(three1);
            mBytes[11] = GibikeUtils.binaryString2byte(four2);
            mBytes[12] = GibikeUtils.binaryString2byte(four1);
            mBytes[13] = GibikeUtils.binaryString2byte(five2);
            mBytes[14] = GibikeUtils.binaryString2byte(five1);
            mBytes[15] = GibikeUtils.binaryString2byte(six2);
            mBytes[16] = GibikeUtils.binaryString2byte(six1);
            // Logged before bytes 17 and 18 are filled, so those two still show as zero in this
            // output.
            LogUtil.e("Command", GibikeUtils.bytesToHexString(mBytes));
            for (int i = 17; i < 19; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 0; i < 19; i++) {
                mCRCData[i] = mBytes[i];
            }
        } else if (commandType == ParamFitCommandType.PARAM_TYPE_SETHISTORY) {
            mBytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SETHISTORY));
            for (int i = 3; i < 19; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 0; i < 19; i++) {
                mCRCData[i] = mBytes[i];
            }
        } else if (commandType == ParamFitCommandType.PARAM_TYPE_DEVICE) {
            mBytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SETDEVICE));
            for (int i = 3; i < 19; i++) {
                mBytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 0; i < 19; i++) {
                mCRCData[i] = mBytes[i];
            }
        }
        // The CRC8 of the nineteen copied bytes closes the frame as byte 19.
        mBytes[19] = CRC8.calcCrc8(mCRCData);
        LogUtil.i("ParamFitCommand", GibikeUtils.bytesToHexString(mBytes));
        return mBytes;
    }

    /**
     * Only HEAD_CODE and PARAM_CODE are read in this class; they form bytes 0 and 1 of every
     * frame.
     */
    static class COMMAND_CONSTANT {
        static int HEAD_CODE = 0xAA;
        static int PARAM_CODE = 0xF0;// 240
        static int CONTROL_CODE = 0x02;
        static int ERROR_CODE = 0x01;
        static int STATUS_CODE = 0x03;
        static int DATA_TRANSLATE_CODE = 0x06;
        static int MESSAGE_CODE = 0x05;
        static int FACTORY_TEST_MODE;
    }

    /**
     * Values for byte 2 of the frame; DEFAULT_CODE 0xFF is the filler for unused payload bytes.
     */
    static class CONTROL_CODE {      // 控制码
        static int DEFAULT_CODE = 0xFF;
        static int SETUSERINFO = 0x01;  // 设置用户信息
        static int SETBIKEPARAM = 0x02; //设置自行车参数
        static int SETBIKELIGHTPARAM = 0x03;    // 设置码表背光
        static int SETPAGE = 0x04;          // 设置码表页面
        static int SETBIKETIME = 0x05;  // 设置自行车时间
        static int SETHISTORY = 0x06;   // 设置码表历史里程
        static int SETDEVICE = 0x07;    // 出厂数据恢复默认值
    }

    /**
     * Values passed to the constructor as commandType; they select the frame layout and are not
     * written into the frame.
     */
    public static class ParamFitCommandType {
        public static int PARAM_TYPE_SETBIKEPARAM = 0x15;
        public static int PARAM_TYPE_GETBIKEPARAM = 0x16;
        public static int PARAM_TYPE_SETPAGE = 0x17;
        public static int PARAM_TYPE_GETPAGE = 0x18;
        public static int PARAM_TYPE_SETHISTORY = 0x19;
        public static int PARAM_TYPE_DEVICE = 0x1a;
    }
}
