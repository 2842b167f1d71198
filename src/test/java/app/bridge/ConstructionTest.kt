/*
 * Tests construct, isInstanceOfAny and resolve on handlers built from a constructor, a class, a
 * class array and an instance.
 */
package app.bridge

import android.view.View
import android.widget.TextView
import container.ComponentInstance
import container.ComponentLookup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The field is 3 only when the initializer runs, which tells the two construct paths apart.
 */
class Receipt {
    var lines = 3
}

class BrokenReceipt {
    init {
        throw IllegalStateException("no printer")
    }
}

@RunWith(RobolectricTestRunner::class)
class ConstructionTest {
    @Test
    fun constructRunsTheConstructorOrSkipsIt() {
        assertEquals(3, (PluginHandler(Receipt::class.java.getConstructor(), 7).construct() as Receipt).lines)
        // Built from the class rather than a constructor, construct is expected to skip the
        // initializer and leave the field at 0.
        assertEquals(0, (PluginHandler(Receipt::class.java, 0).construct() as Receipt).lines)

        val failure = try {
            PluginHandler(BrokenReceipt::class.java.getConstructor(), 7).construct(); null
        } catch (e: RuntimeException) { e }
        // A failing constructor is expected as a RuntimeException naming the constructor, with the
        // thrown exception as its cause.
        assertEquals("Failed to invoke constructor 'app.bridge.BrokenReceipt()' with no args", failure!!.message)
        assertEquals("no printer", failure.cause!!.message)
    }

    @Test
    fun isInstanceOfAnyMatchesAnyClassInTheArray() {
        val view = View(RuntimeEnvironment.getApplication())
        assertTrue(PluginHandler(arrayOf(TextView::class.java, View::class.java), 0).isInstanceOfAny(view))
        assertFalse(PluginHandler(arrayOf(TextView::class.java), 0).isInstanceOfAny(view))
        // An empty array matches nothing, so the answer is false.
        assertFalse(PluginHandler(emptyArray<Class<*>>(), 0).isInstanceOfAny(view))
    }

    @Test
    fun resolveReturnsTheTargetInstance() {
        val instance = ComponentInstance()
        assertSame(instance, PluginHandler(instance, 0).resolve(object : ComponentLookup {}))
    }
}
