package app.base.util.coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchIn

/** Starts block in this context (a dispatcher), outside any caller's scope; the returned Job cancels it. */
fun CoroutineContext.launch(block: suspend CoroutineScope.() -> Unit): Job = CoroutineScope(this).launchIn(block = block)
