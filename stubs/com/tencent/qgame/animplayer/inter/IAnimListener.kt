// Stand-in for Tencent VAP (com.tencent.qgame.animplayer): the player's listener.
package com.tencent.qgame.animplayer.inter

import com.tencent.qgame.animplayer.AnimConfig

/**
 * onVideoConfigReady has no body here, while VAP's returns true by default.
 */
interface IAnimListener {
    fun onVideoConfigReady(config: AnimConfig): Boolean
    fun onVideoStart()
    fun onVideoRender(frameIndex: Int, config: AnimConfig?)
    fun onVideoComplete()
    fun onVideoDestroy()
    fun onFailed(errorType: Int, errorMsg: String?)
}
