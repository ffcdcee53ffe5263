/*
 * Uses reflection to check that every int field in the androidx.recyclerview R classes for attr,
 * dimen and id resolves to a same-named resource in the app package. It also checks that each
 * RecyclerView styleable index points at the right attribute and that the array is sorted.
 */
package com.telvirio.parent

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** androidx.recyclerview.R keeps fixed ids (src/main/java): each must name its own resource. */
@RunWith(RobolectricTestRunner::class)
class RecyclerIdsTest {
    @Test fun fixedIdsNameTheirResources() {
        val res = RuntimeEnvironment.getApplication().resources
        fun ints(c: Class<*>) = c.declaredFields.filter { it.type == Int::class.javaPrimitiveType }
        for (type in listOf("attr", "dimen", "id")) {
            for (f in ints(Class.forName("androidx.recyclerview.R\$$type")))
                assertEquals("com.telvirio.parent:$type/${f.name}", res.getResourceName(f.getInt(null)))
        }
        val arr = androidx.recyclerview.R.styleable.RecyclerView
        val idx = ints(androidx.recyclerview.R.styleable::class.java)
        assertEquals(arr.size, idx.size)
        for (f in idx) {
            val n = f.name.removePrefix("RecyclerView_")
            // The android_ prefix marks a framework attribute, so RecyclerView_android_orientation
            // must resolve to android:attr/orientation.
            val want = if (n.startsWith("android_")) "android:attr/" + n.removePrefix("android_") else "com.telvirio.parent:attr/$n"
            assertEquals(want, res.getResourceName(arr[f.getInt(null)]))
        }
        assertEquals(arr.sorted(), arr.toList())  // obtainStyledAttributes wants ascending ids
    }
}
