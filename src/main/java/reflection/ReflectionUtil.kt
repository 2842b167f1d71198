package reflection

import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor

object ReflectionUtil {
    fun constructorToString(constructor: Constructor<*>): String = ReflectionHelper.constructorToString(constructor)
}
