package app.connectivity

/** 0 unavailable, 1 wifi, 2 mobile, 3 other. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class NetworkState
