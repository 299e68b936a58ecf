// Stand-in for the android-eventbus library (org.simple.eventbus), which no registry serves:
// marks a method that receives the events posted with its tag.
package org.simple.eventbus

/**
 * Unlike the library's annotation, this one has no mode.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Subscriber(val tag: String = "")
