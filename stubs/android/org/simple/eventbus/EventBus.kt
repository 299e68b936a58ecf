// Stand-in for the android-eventbus library (org.simple.eventbus), which no registry serves:
// delivers a posted event to each registered object's @Subscriber methods whose tag and
// parameter type match, found by reflection.
package org.simple.eventbus

class EventBus {
    private val subscribers = mutableListOf<Any>()

    @Synchronized
    fun register(subscriber: Any) {
        if (subscribers.none { it === subscriber }) subscribers.add(subscriber)
    }

    @Synchronized
    fun unregister(subscriber: Any) {
        subscribers.removeAll { it === subscriber }
    }

    fun post(event: Any, tag: String) {
        val targets = synchronized(this) { subscribers.toList() }
        for (target in targets) {
            for (method in target.javaClass.methods) {
                val subscriber = method.getAnnotation(Subscriber::class.java) ?: continue
                if (subscriber.tag == tag && method.parameterTypes.size == 1 &&
                        method.parameterTypes[0].isInstance(event)) {
                    // This runs on the posting thread, while the library by default delivers on
                    // the main thread.
                    method.invoke(target, event)
                }
            }
        }
    }

    companion object {
        private val defaultBus = EventBus()

        @JvmStatic
        fun getDefault(): EventBus = defaultBus
    }
}
