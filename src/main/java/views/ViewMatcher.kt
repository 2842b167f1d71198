/*
 * Tests a view against some set of types, answering true or false.
 */
package views

import android.view.View

interface ViewMatcher {
    fun isInstanceOfAny(view: View): Boolean
}
