package stubserver;

import static stubserver.StubServer.RET_NOT_FOUND;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Bike computers: binding one to the caller's account, the firmware catalogue the device screens
 * check the device's firmware against, and the details of the segments a device holds.
 */
final class Devices {

    /** checkFirmwareVersion "ret": the device runs the current firmware, or an older one. */
    static final int FIRMWARE_CURRENT = 1;
    static final int FIRMWARE_OUTDATED = 2;

    private Devices() {
    }

    static void register() {
        StubServer.on("bbs_bindBBS", "bindBBS", Devices::bind);
        StubServer.on("bbs_checkFirmwareVersion", "checkFirmwareVersion", Devices::checkFirmware);
        StubServer.on("bbs_setFirmwareVersion", "setFirmwareVersion", Devices::setFirmware);
        StubServer.on("bbs_getCurrentFirmware", "getCurrentFirmware", Devices::currentFirmware);
        StubServer.on("segment_getSegmentsByRefRoutebookIds", "getSegmentsByRefRoutebookIds", Devices::segmentsOnDevice);
    }

    /**
     * Binds the bike computer (by serial number) to the caller, moving it from any other account; the
     * reply names the binding ("sid") and the start of the newest ride synced from it ("last_fittime").
     */
    private static void bind(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        String sn = call.required("sn");
        String type = call.required("type").toLowerCase(Locale.ROOT);
        State.BikeComputer b = find(call.state, sn);
        if (b == null) {
            b = new State.BikeComputer();
            b.sn = sn;
            call.state.bikeComputers.add(b);
        }
        if (b.accountId != a.accountId) {
            b.sid = call.state.newId();
            b.accountId = a.accountId;
            b.lastFitTime = 0;
        }
        b.type = type;
        reply.put("sid", b.sid);
        reply.put("last_fittime", b.lastFitTime);
    }

    /** Compares the device's firmware with the catalogue's for its type; "ret" tells which is newer. */
    private static void checkFirmware(Call call, JSONObject reply) throws Exception {
        call.client();
        String type = call.required("type");
        String version = call.required("version");
        State.Firmware f = firmware(call.state, type);
        State.BikeComputer b = find(call.state, call.param("sn") == null ? "" : call.param("sn"));
        if (b != null) {
            b.firmware = version;
        }
        reply.put("ret", compare(version, f.version) >= 0 ? FIRMWARE_CURRENT : FIRMWARE_OUTDATED);
        reply.put("type", type);
        reply.put("url", f.url);
        reply.put("currentVersion", f.version);
    }

    /** Records the firmware a bike computer runs now (after an update). */
    private static void setFirmware(Call call, JSONObject reply) throws Exception {
        call.account();
        State.BikeComputer b = find(call.state, call.required("sn"));
        if (b == null) {
            throw new Failure(RET_NOT_FOUND, "No such bike computer");
        }
        b.firmware = call.required("version");
    }

    /** The catalogue's firmware for the type: where to download it and its version. */
    private static void currentFirmware(Call call, JSONObject reply) throws Exception {
        call.client();
        String type = call.required("type");
        State.Firmware f = firmware(call.state, type);
        reply.put("type", type);
        reply.put("url", f.url);
        reply.put("currentVersion", f.version);
    }

    /**
     * The segments a bike computer holds, named by their route book ids ("refRoutebookIds", comma
     * separated) as the device lists them; ids of segments the caller may not see are left out.
     */
    private static void segmentsOnDevice(Call call, JSONObject reply) throws Exception {
        State.Account a = call.account();
        List<String> ids = Arrays.asList(call.required("refRoutebookIds").split(","));
        JSONArray segments = new JSONArray();
        for (State.Segment g : call.state.segments) {
            if (ids.contains(String.valueOf(g.routebookId)) && (g.scope != 0 || g.accountId == a.accountId || g.subscribers.contains(a.accountId))) {
                segments.put(Segments.json(call.state, g, a.accountId));
            }
        }
        reply.put("segments", segments);
        reply.put("more", "NO");
    }

    static State.BikeComputer find(State s, String sn) {
        for (State.BikeComputer b : s.bikeComputers) {
            if (b.sn.equals(sn)) {
                return b;
            }
        }
        return null;
    }

    private static State.Firmware firmware(State s, String type) throws Failure {
        for (State.Firmware f : s.firmwares) {
            if (f.type.equalsIgnoreCase(type)) {
                return f;
            }
        }
        throw new Failure(RET_NOT_FOUND, "No firmware for " + type);
    }

    /** Compares dotted version numbers part by part ("2.10.0" is newer than "2.9.1"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
