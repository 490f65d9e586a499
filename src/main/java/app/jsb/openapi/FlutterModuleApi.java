/*
 * Concrete Flutter-side API that JSB modules use to send invokeMethod calls over the given
 * messenger.
 */
package app.jsb.openapi;

import io.flutter.plugin.common.BinaryMessenger;

public final class FlutterModuleApi extends PigeonJsbMessages.ModuleFlutterApi {
    public FlutterModuleApi(BinaryMessenger binaryMessenger) {
        super(binaryMessenger);
    }
}
