/*
 * Resolves one component from a lookup, giving any object or null.
 */
package components

import container.ComponentLookup

interface ComponentResolver {
    fun resolve(lookup: ComponentLookup): Any?
}
