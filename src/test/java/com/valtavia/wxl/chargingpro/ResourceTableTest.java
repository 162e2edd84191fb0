/*
 * Checks that each id field in the app's and the library's R classes still names the resource that
 * the running build links under that id.
 */
package com.valtavia.wxl.chargingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R classes are the truth: every resource the build links keeps the id they give it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void committedIdsNameTheLinkedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {R.class, com.wt.weiutils.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // Styleable fields hold attribute arrays and indices, not resource ids, so they
                // are skipped.
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field f : type.getDeclaredFields()) {
                    int id = f.getInt(null);
                    // Names with no resource of that type in the app package are skipped, so only
                    // linked resources are compared.
                    if (res.getIdentifier(f.getName(), type.getSimpleName(), "com.valtavia.wxl.chargingpro") == 0) continue;
                    assertEquals(r.getName() + "." + type.getSimpleName() + "." + f.getName(), f.getName(), res.getResourceEntryName(id));
                    checked++;
                }
            }
        }
        // Keeps the test from passing when every field was skipped.
        assertTrue(checked >= 2);
    }
}
