/*
 * Walks every nested class of R except styleable by reflection, resolves each int field through
 * the app's Resources, and checks that the entry name found there matches the field's type and
 * name.
 */
package uplay.SMSCenter;

import static org.junit.Assert.assertEquals;
import static uplay.SMSCenter.Start.app;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/** Each resource the app ships sits at the id the hand-written R gives it. */
	@Test
	public void everyShippedResourceKeepsItsRId() throws Exception {
		for (Class<?> type : R.class.getClasses())
			if (!type.getSimpleName().equals("styleable"))
				for (Field field : type.getFields()) {
					String name;
					try {
						name = app().getResources().getResourceName(field.getInt(null));
					} catch (Resources.NotFoundException absent) {
						// An id the app does not ship is skipped, not failed.
						continue;
					}
					// The package part of the found name is dropped and replaced with
					// uplay.SMSCenter, and dots become underscores as R fields cannot hold them,
					// so an entry a.b compares with field a_b.
					assertEquals("uplay.SMSCenter:" + type.getSimpleName() + "/" + field.getName(),
							"uplay.SMSCenter:" + name.substring(name.indexOf(':') + 1).replace('.', '_'));
				}
	}
}
