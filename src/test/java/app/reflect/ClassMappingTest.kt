/*
 * Checks that getJavaClass maps Kotlin's Int to the boxed java.lang.Integer, while String keeps
 * its own Java class.
 */
package app.reflect

import org.junit.Assert.assertEquals
import org.junit.Test

class ClassMappingTest {
    @Test
    fun boxesPrimitivesAndKeepsOtherClasses() {
        assertEquals(java.lang.Integer::class.java, Int::class.getJavaClass())
        assertEquals(String::class.java, String::class.getJavaClass())
    }
}
