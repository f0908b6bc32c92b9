/*
 * Checks the package and caller gates that CLUtilLoader applies, and that CLContainer reads its
 * XML attributes once it is allowed. Each test resets the loader through Licence first, so the
 * tests don't depend on their order.
 */
package com.android.carl.carllib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;


import com.android.carl.carllib.R;
import com.android.carl.carllib.view.CLContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CLUtilLoaderTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void refusesAnUnlicensedPackage() throws Exception {
		// Any package but the licensed one must make the CLContainer constructor throw with
		// exactly this message.
		Licence.init("com.example.other");
		try {
			new CLContainer(context);
			fail();
		} catch (RuntimeException e) {
			assertEquals("un athorized to use this lib", e.getMessage());
		}
	}

	@Test
	public void refusesAWrongCallerAndPassesTheListedOne() throws Exception {
		Licence.grant();
		assertTrue(CLUtilLoader.getInstance().isValid());
		try {
			check("com.example.Caller");
			fail();
		} catch (RuntimeException e) {
			// The listed name is the only allowed caller, and the message names it.
			assertTrue(e.getMessage().startsWith("un athorized to only com.example.Caller"));
		}
		// Listing this test class itself passes, because check is called from it.
		check(getClass().getName());
	}

	// The gate looks two frames up, at the caller of this method.
	private void check(String caller) {
		CLUtilLoader.assetNestClass(new String[]{caller});
	}

	@Test
	public void containerTakesItsXmlAttributes() throws Exception {
		Licence.grant();
		// an application whose package is not the one its R classes live in
		Context app = new ContextWrapper(context) {
			public String getPackageName() {
				return "com.android.carl.carllib.debug";
			}
		};
		// The attributes arrive as strings and are expected to land in the private fields read
		// below as an int, an int and a boolean.
		CLContainer c = new CLContainer(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.orientation, "1")
				.addAttribute(R.attr.clgravity, "2")
				.addAttribute(R.attr.touchable, "false").build());
		assertEquals(1, field(c, "orientation"));
		assertEquals(2, field(c, "gravity"));
		assertEquals(false, field(c, "touchable"));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in CLContainer, so the name must be a field declared there,
		// not one inherited.
		Field f = CLContainer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
