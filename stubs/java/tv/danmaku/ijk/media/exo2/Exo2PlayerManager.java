// Stand-in for GSYVideoPlayer's Exo2PlayerManager: a name only.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
