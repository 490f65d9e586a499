// Stand-in for Tencent VAP (com.tencent.qgame.animplayer): one image or text source of a mixed animation.
package com.tencent.qgame.animplayer.mix

import android.graphics.Bitmap

class Resource(val tag: String, val type: String) {
    var bitmap: Bitmap? = null
    var text: String? = null
}
