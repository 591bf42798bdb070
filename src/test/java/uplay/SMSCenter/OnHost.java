/*
 * Gives each subclass Start's host before the test and, after it, a few serve rounds so the app's
 * background threads finish while the stores still exist.
 */
package uplay.SMSCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test on the start's host: set up before, its background work settled after. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnHost {
	@Before
	public void onHost() throws Exception {
		Start.host();
	}

	@After
	public void settled() throws Exception {
		Start.settle();
	}
}
