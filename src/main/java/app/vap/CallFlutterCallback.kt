/*
 * Concrete ResultCallback that callFlutter creates for each outgoing call.
 */
package app.vap

class CallFlutterCallback(callback: ((Any?) -> Unit)?) : CallFlutterBridge.ResultCallback(callback)
