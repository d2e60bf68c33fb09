package game;

/** A map animation: its image, the cell it is drawn from, its frame count and each frame's delay */
public final class AnimationSpec {

    String fileName;
    int originCol;
    int originRow;
    int frameCount;
    int[] frameDelays;

    AnimationSpec(String fileName, int originCol, int originRow, int frameCount, int[] frameDelays) {
        this.fileName = fileName;
        this.originCol = originCol;
        this.originRow = originRow;
        this.frameCount = frameCount;
        this.frameDelays = frameDelays;
    }
}
