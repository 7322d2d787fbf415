// Stand-in for GSYVideoPlayer's Exo2PlayerManager: only a marker naming the ExoPlayer engine
// for PlayerFactory.setPlayManager; the stand-in player always plays on android.media.MediaPlayer.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
