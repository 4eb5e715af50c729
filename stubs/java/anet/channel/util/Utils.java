// Stand-in for the anet network SDK's anet.channel.util.Utils (not served by Maven Central).
// DeviceBikeComputerActivity only imports it (its dialog action no longer reads Utils.context), so the
// class has no members.
package anet.channel.util;

public class Utils {
    private Utils() {
    }
}
