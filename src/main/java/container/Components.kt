/*
 * An open base for component instances and an empty marker for lookups.
 */
package container

open class ComponentInstance

interface ComponentLookup
