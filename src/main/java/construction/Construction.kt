package construction

import com.google.gson.internal.UnsafeAllocator

interface ObjectFactory {
    fun createInstance(): Any?
}

/** Creates instances without running a constructor. */
class UnsafeAllocation {
    fun allocate(type: Class<*>): Any = UnsafeAllocator.INSTANCE.newInstance(type)

    companion object {
        val INSTANCE = UnsafeAllocation()
    }
}
