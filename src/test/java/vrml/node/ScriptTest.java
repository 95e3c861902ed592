package vrml.node;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import vrml.TestHost;

public class ScriptTest {

    @Test
    public void mainPrintsItsNotice() {
        assertEquals("You are using Nexternet Player java classes with an older version of Cosmo or Nexternet Player\n",
            TestHost.printed(() -> Script.main(new String[0])));
    }
}
