package cn.cydavex.blackbirdinternational.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Commands run through the shell, as the network check runs ping. */
public class ShellUtilsTest {

    /** Rule: a command with more output than the pipe holds ends, and all of its output is read. */
    @Test(timeout = 60000)
    public void longOutputIsReadToTheEnd() {
        ShellUtils.CommandResult result = ShellUtils.execCmd("seq 1 100000", false, true);
        assertEquals(0, result.result);
        assertTrue(result.successMsg.startsWith("12345") && result.successMsg.endsWith("99999100000"));
    }
}
