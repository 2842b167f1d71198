/*
 * An interface with no methods; ImageBuffer takes one, possibly null.
 */
package listeners

interface ImageCloseListener
