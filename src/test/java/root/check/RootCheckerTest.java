package root.check;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isRootedAndItsChecksOnTheDevice() {
        // the hidden lists are empty: no binary, package or process matches
        RootChecker.context = context;
        assertFalse(RootChecker.hasRootBinaryIn("su"));
        assertFalse(RootChecker.hasRootPackage(null));
        assertFalse(RootChecker.hasRootProcess());
        // the hidden mount command is empty, and Runtime.exec("") refuses it: isRooted stops there
        assertThrows(IllegalArgumentException.class, RootChecker::hasMountIssue);
        assertThrows(IllegalArgumentException.class, () -> RootChecker.isRooted(context));
    }
}
