/*
 * Carries one integer status value that is posted on the EventBus.
 */
package app.event

class StatusEvent(val value: Int)
