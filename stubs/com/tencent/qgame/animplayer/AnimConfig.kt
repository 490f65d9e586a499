// Stand-in for Tencent VAP (com.tencent.qgame.animplayer): the animation's figures, read from the file's "vapc" box.
package com.tencent.qgame.animplayer

class AnimConfig {
    var fps = 0
    var totalFrames = 0
    var width = 0
    var height = 0
}
