// Stand-in for the Cocos2d-x engine's Cocos2dxAccelerometer (org.cocos2dx.lib, not served): sensor readings go nowhere.
package org.cocos2dx.lib;

public class Cocos2dxAccelerometer {
    public static void onSensorChanged(float x, float y, float z, long timestamp) {
    }
}
