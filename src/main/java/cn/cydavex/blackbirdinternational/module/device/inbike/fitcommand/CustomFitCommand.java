/*
 * Builds fixed 20-byte control frames for a bike device and hands them to an ISendPackage sender.
 * Every frame starts with the head byte 0xaa and a control byte. Byte 2 selects the action, bytes
 * 3 to 18 carry the payload or 0xff filler, and byte 19 is a CRC8 over bytes 0 to 18. The command
 * type given to the constructor picks the branch in getCommandBytes; for SET_SID and UNLOCK,
 * setSidSn must be called first, because the serial number and SID are packed into the payload.
 * send builds the frame, logs it and passes it to splitPackageSend.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.fitcommand;

import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.module.device.inbike.utils.CRC8;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.ISendPackage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 自定义fit命令
 *
 */


public class CustomFitCommand extends FitCommandBase {

    /**
     * Stays -1 with the no-argument constructor, which matches no branch in getCommandBytes.
     */
    private int commandType=-1;
    /**
     * Null with the no-argument constructor; splitPackageSend then sends nothing.
     */
    private ISendPackage mSender;
    private long sid;//bind 时使用
    private String sn;//bind 时使用


    /**
     * Must run before send for SET_SID and UNLOCK. sn must be a decimal number string, or
     * Long.parseLong throws NumberFormatException while the frame is built.
     */
    public void setSidSn(long sid,String sn)
    {
        this.sid = sid;
        this.sn =sn;
    }


    public CustomFitCommand() {

    }

    public CustomFitCommand(ISendPackage mSender,int commandType) {
        this.mSender = mSender;
        this.commandType = commandType;
    }

    @Override
    public void send() {

        byte[] bytes = this.getCommandBytes();
        // The name only serves as the log tag; it does not change the frame.
        String name = "命令文件";
        if(commandType == CustomFitCommandType.CUSTOME_TYPE_UPGRADE)
        {
            name = "DFU升级的命令";
        }
        else if(commandType == CustomFitCommandType.CUSTOME_TYPE_RECOVER_DEFAULT)
        {
            name = "恢复设备默认参数";
        }

        else if(commandType ==CustomFitCommandType.CUSTOME_TYPE_GET_SID)
        {
            name = "获取设备SID";
        }

        else if(commandType ==CustomFitCommandType.CUSTOME_TYPE_SET_SID)
        {
            name = "设置设备SID";
        }
        else if(commandType ==CustomFitCommandType.CUSTOME_TYPE_UNLOCK)
        {
            name = "解锁";
        }

        LogUtil.e(name, GibikeUtils.bytesToHexString(bytes));
        if(bytes != null) {
            // At 20 bytes per package, the 20-byte frame goes out as a single package.
            splitPackageSend(bytes, mSender, 20);
        }
    }

    @Override
    protected byte[] getCommandBytes() {
        // bytes is the frame; bytes1 receives copies of its first 19 bytes so the CRC covers
        // everything except the checksum slot.
        byte[] bytes = new byte[20];

        byte[] bytes1 = new byte[19];

        bytes[0] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.HEAD_CODE));
        bytes[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(COMMAND_CONSTANT.CONTROL_CODE));
       // The upgrade, get-SID, factory-reset and recover-default branches differ only in byte 2;
       // all of them fill bytes 3 to 18 with 0xff.
       if(commandType == CustomFitCommandType.CUSTOME_TYPE_UPGRADE) {
           bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DFU_CODE));

           for (int i = 3; i < 19; i++) {
               bytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
           }
           for (int i = 0; i < 19; i++) {
               bytes1[i] = bytes[i];
           }
       }
        else if(commandType == CustomFitCommandType.CUSTOME_TYPE_RECOVER_DEFAULT){
           bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.RECOVERY_DEVICE_PARA));

           for (int i = 3; i < 19; i++) {
               bytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
           }
           for (int i = 0; i < 19; i++) {
               bytes1[i] = bytes[i];
           }
       }
        else if(commandType == CustomFitCommandType.CUSTOME_TYPE_GET_SID){
           bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.GET_SID_CODE));

           for (int i = 3; i < 19; i++) {
               bytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
           }
           for (int i = 0; i < 19; i++) {
               bytes1[i] = bytes[i];
           }
       }
        else if(commandType == CustomFitCommandType.CUSTOME_TYPE_SET_SID || commandType == CustomFitCommandType.CUSTOME_TYPE_UNLOCK)
        {

            // UNLOCK shares the whole payload layout with SET_SID and differs only in the action
            // code in byte 2.
            if(commandType == CustomFitCommandType.CUSTOME_TYPE_SET_SID) {
                bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.SET_SID_CODE));

            }
            else if(commandType == CustomFitCommandType.CUSTOME_TYPE_UNLOCK) {
                bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.BIND_SID_CODE));
            }

            // The serial number is read as a decimal number and written as hex, zero-padded on the
            // left to 8 digits; if it needs more than 8 digits, the substrings below keep only the
            // first 8.
            String snHexStr= Long.toHexString(Long.parseLong(sn));
            if(snHexStr.length()<8){
                StringBuffer stringBuffer=new StringBuffer();
                for(int i=0;i<8-snHexStr.length();i++){
                    stringBuffer.append("0");
                }
                stringBuffer.append(snHexStr);
                snHexStr=stringBuffer.toString();
            }

            String[] dataSnHex=new String[4];
            dataSnHex[0]=snHexStr.substring(0,2);
            dataSnHex[1]=snHexStr.substring(2,4);
            dataSnHex[2]=snHexStr.substring(4,6);
            dataSnHex[3]=snHexStr.substring(6,8);

            // Stored least significant byte first: sn "305419896" is 0x12345678, giving bytes 3 to
            // 6 = 78 56 34 12.
            bytes[3] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dataSnHex[3],16)));
            bytes[4] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dataSnHex[2],16)));
            bytes[5] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dataSnHex[1],16)));
            bytes[6] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dataSnHex[0],16)));


            // The current local date as yyyyMMdd digits is treated as one decimal number, then
            // padded and stored least significant byte first in bytes 7 to 10, the same way as sn.
            String dateStr=new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            String dateHexStr=Long.toHexString(Long.parseLong(dateStr));
            if(dateHexStr.length()<8){
                StringBuffer stringBuffer=new StringBuffer();
                for(int i=0;i<8-dateHexStr.length();i++){
                    stringBuffer.append("0");
                }
                stringBuffer.append(dateHexStr);
                dateHexStr=stringBuffer.toString();
            }
            LogUtil.i("TAG", "dateHexStr="+dateHexStr);
            String[] dateHex=new String[4];
            dateHex[0]=dateHexStr.substring(0,2);
            dateHex[1]=dateHexStr.substring(2,4);
            dateHex[2]=dateHexStr.substring(4,6);
            dateHex[3]=dateHexStr.substring(6,8);
            bytes[7] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dateHex[3],16)));
            bytes[8] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dateHex[2],16)));
            bytes[9] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dateHex[1],16)));
            bytes[10]= GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(dateHex[0],16)));


            // The SID takes as many bytes as its hex form needs, padded to an even digit count.
            // For example, sid 0x1A2B3 gives "1a2b3", which is padded to "01a2b3" and split into
            // 01 a2 b3, then written reversed so that bytes 11 to 13 = b3 a2 01.
            String sidHexStr= Long.toHexString(this.sid);
            if(sidHexStr.length()%2!=0) {
                sidHexStr= "0"+sidHexStr;
                LogUtil.i("CustomFitCommand",sidHexStr);
            }
            String[] sidHex=new String[sidHexStr.length()/2];
            for(int i=0;i<sidHexStr.length()/2;i++){
                sidHex[i]  = sidHexStr.substring(2*i,2*i+2);
            }
            for (int i = 0; i < sidHex.length; i++) {
                bytes[11+i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(Integer.valueOf(sidHex[sidHex.length-i-1],16)));
            }
            //不够8位，补FF
            for(int i=0;i<8-sidHex.length;i++){
                // The filler runs from byte 11 + sidHex.length up to byte 18; in the three-byte
                // example that is bytes 14 to 18, while a negative sid has 16 hex digits and
                // already fills all 8 bytes.
                bytes[11+sidHex.length+i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
            }

            for (int i = 0; i < 19; i++) {
                bytes1[i] = bytes[i];
            }
        }
        else if(commandType == CustomFitCommandType.CUSTOME_TYPE_FACTORYRESET){
           bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.FACTORYRESET_CODE));

           for (int i = 3; i < 19; i++) {
               bytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(CONTROL_CODE.DEFAULT_CODE));
           }
           for (int i = 0; i < 19; i++) {
               bytes1[i] = bytes[i];
           }
       }
        else if (commandType == CustomFitCommandType.CUSTOM_TYPE_JWD){
            // This type overrides the control byte with 0xEC and uses action 0x1, taking its
            // filler from ParamFitCommand's DEFAULT_CODE rather than from this class's.
            bytes[1] = GibikeUtils.binaryString2byte(Integer.toBinaryString(0xEC));
            bytes[2] = GibikeUtils.binaryString2byte(Integer.toBinaryString(0x1));
            for (int i = 3; i < 19; i++) {
                bytes[i] = GibikeUtils.binaryString2byte(Integer.toBinaryString(ParamFitCommand.CONTROL_CODE.DEFAULT_CODE));
            }
            for (int i = 0; i < 19; i++) {
                bytes1[i] = bytes[i];
            }

        }

        // The checksum covers bytes 0 to 18 only, because byte 19 holds the CRC itself.
        byte crc = CRC8.calcCrc8(bytes1);
        bytes[19] = crc;

        LogUtil.i("CustomFitCommand", GibikeUtils.bytesToHexString(bytes));


        return bytes;
    }

    /**
     * Frame-level byte values; byte 0 and byte 1 of the frames built here come from HEAD_CODE and
     * CONTROL_CODE, except that JWD overrides byte 1.
     */
    static class COMMAND_CONSTANT {
        static int HEAD_CODE = 0xaa;
        static int CONTROL_CODE = 0xe8;
        static int FACTORY_TEST_CODE = 0xe0;
        static int FACTORY_TEST_MODE = 0x0;
        static int ERROR_CODE = 0x01;
        static int STATUS_CODE = 0x03;
        static int PARAM_CODE = 0x04;
        static int MESSAGE_CODE = 0x05;
        static int DATA_TRANSLATE_CODE = 0x06;
    }

    /**
     * Action codes written into byte 2; DEFAULT_CODE 0xff is the filler for unused payload bytes.
     */
    static class CONTROL_CODE {
        static int SET_SID_CODE = 0x80;

        static int BIND_SID_CODE = 0x83;

        static int GET_SID_CODE = 0x81;

        static int UNBIND_SID_CODE = 0x82;

        static int FACTORYRESET_CODE = 0x2;

        static int CLERT_DEVICE_PARA = 0x4;
        static int RECOVERY_DEVICE_PARA = 0x3;

        static int RECOVERY_CODE = 0x1;
        static int DFU_CODE = 0x0;
        static int DEFAULT_CODE = 0xff;
    }

    /**
     * Public identifiers passed to the constructor to choose the frame; getCommandBytes builds
     * frames for UPGRADE, GET_SID, SET_SID, UNLOCK, FACTORYRESET, RECOVER_DEFAULT and JWD.
     */
    public static class CustomFitCommandType {
        public static int CUSTOME_TYPE_UPGRADE = 0x01;
        public static int CUSTOME_TYPE_GETSTATUS = 0x02;
        public static int CUSTOME_TYPE_GET_SID = 0x03;
        public static int CUSTOME_TYPE_SET_SID = 0x04;
        public static int CUSTOME_TYPE_UNLOCK = 0x05;
        public static int CUSTOME_TYPE_FACTORYRESET = 0x07;
        public static int CUSTOME_TYPE_RECOVER_DEFAULT = 0x06;
        public static int CUSTOME_TYPE_GET_LINE_LIST = 0x0a;
        public static int CUSTOME_TYPE_GET_SINGLE_LINE = 0x0b;
        public static int CUSTOME_TYPE_SET_SN = 0x0e;
        public static int CUSTOME_TYPE_DELETE_RECORD = 0x14;
        public static int CUSTOM_TYPE_JWD= 0x21;
    }
}
