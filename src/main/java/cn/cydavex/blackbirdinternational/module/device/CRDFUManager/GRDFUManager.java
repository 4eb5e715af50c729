/*
 * Runs a firmware update on a Bluetooth LE device found by scanning. startDfu checks its inputs,
 * reports connecting and starts an LE scan; the scan callback picks the first matching device,
 * stops scanning and calls readyToDfu, which opens the firmware file through the ContentResolver
 * and hands it to EasyDfu2 with this object as listener. The library's start, progress, completion
 * and error callbacks are forwarded to the GRDFUManagerCallBack given to the constructor, each
 * passing this manager. The m_isCanDfu flag, shared by the scan callback and the DFU callbacks,
 * lets only one matching device start an update until completion, an error or a file failure sets
 * it back to true.
 */
package cn.cydavex.blackbirdinternational.module.device.CRDFUManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.ralmetro.ble.gr.toolbox.app.libfastdfu.DfuProgressCallback;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.EasyDfu2;

import java.io.IOException;
import java.io.InputStream;

public class GRDFUManager implements DfuProgressCallback {

    private final static String TAG = GRDFUManager.class.getSimpleName();

    private Context m_context;

    private String m_macString;

    private Uri m_fileUri;

    private boolean m_isCanDfu = true;

    private BluetoothLeScanner bleScanner;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Built during field initialisation, before the constructor body runs, so the same callback
     * instance is passed to both startLeScan and stopLeScan.
     */
    BluetoothAdapter.LeScanCallback m_scanLeCallback = initScanLeCallback();

    private GRDFUManagerCallBack m_grdfuManagerCallBack;

    public GRDFUManager(Context context, GRDFUManagerCallBack grdfuManagerCallBack) {
        m_context = context;
        m_grdfuManagerCallBack = grdfuManagerCallBack;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    public void startDfu(String macString, Uri fileUri) {
        m_macString = macString;
        m_fileUri = fileUri;

        // A null file, or a null or empty device string, reports GRDfuFailed and starts no scan.
        if (m_macString == null || m_fileUri == null || m_macString.length() == 0) {
            m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuFailed, "file or id is nil !", this);
            return;
        }

        m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuConnecting, null, this);

        // If the adapter is off or has no LE scanner, no scan starts and no status follows the
        // connecting report.
        if (bleScanner != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(m_scanLeCallback);
        }
    }

    public void stopScan() {
        if (bleScanner != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(m_scanLeCallback);
        }
    }

    /**
     * If the file cannot be opened, the update is skipped and a failure is reported. m_isCanDfu
     * is then set again.
     */
    private void readyToDfu(BluetoothDevice device, Uri fileUri) {
        InputStream inputStream = null;

        if (fileUri != null) {
            ContentResolver resolver = m_context.getContentResolver();
            try {
                // Open failures are only printed, leaving inputStream null so the branch below
                // reports GRDfuFailed.
                inputStream = resolver.openInputStream(fileUri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (inputStream != null) {
            EasyDfu2 easyDfu2 = new EasyDfu2();
            easyDfu2.setListener(this);
            easyDfu2.startDfu(m_context, device, inputStream);
        } else {
            m_isCanDfu = true;
            m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuFailed, "file cannot be opened !", this);
        }

        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private BluetoothAdapter.LeScanCallback initScanLeCallback() {

        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Log.e(TAG, "initScanLeCallback --- " + device.getName());
                if (m_isCanDfu == true) {
                    String deviceName = device.getName();
                    if (deviceName == null) {
                        return;
                    }
                    // Matches when the device name contains m_macString ignoring case, or when the
                    // address equals it exactly; e.g. "ab12" matches a device named
                    // "Tracker-AB12". Devices without a name return before the address test.
                    if (deviceName.toUpperCase().contains(m_macString.toUpperCase()) || device.getAddress().equals(m_macString)) {
                        // Cleared before stopping the scan so any further results delivered to
                        // this callback are ignored.
                        m_isCanDfu = false;
                        stopScan();
                        readyToDfu(device, m_fileUri);
                    }
                }
            }
        };
    }


    @Override
    public void onDfuStart() {
        m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuStart, null, this);
    }

    @Override
    public void onDfuProgress(int progress) {
        m_grdfuManagerCallBack.GRDfuProgress(progress, this);
    }

    @Override
    public void onDfuComplete() {
        m_isCanDfu = true;
        m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuSucceed, null, this);
    }

    @Override
    public void onDfuError(String s, Error error) {
        m_isCanDfu = true;
        m_grdfuManagerCallBack.GRDfuStatus(GRDfuStatus.GRDfuFailed, s, this);
    }

}
