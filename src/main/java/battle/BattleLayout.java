/*
 * Layout constants for the battle screen. The canvas size is read once, when the interface is
 * first initialized, and every coordinate is shifted by originX and originY so that a fixed
 * 176x220 design stays centered on the real display. The interface also holds the Random that all
 * of HitCheck's rolls draw from. The canvas must already exist when any of these constants is
 * first read, because the values are never recomputed afterwards.
 */
package battle;

//
// Battle screen layout -- coordinate constants for viewport and UI elements
//

public interface BattleLayout {
    
    //
    // Screen size and the origin of the centered 176x220 layout
    //
    int screenWidth = current.RPGMIDlet.instance.canvas.getWidth();
    int screenHeight = current.RPGMIDlet.instance.canvas.getHeight();

    /**
     * Half of the spare width. For example, a 240-wide canvas gives (240 - 176) / 2 = 32. A canvas
     * narrower than 176 gives a negative origin, so the layout extends past the left edge.
     */
    int originX = (screenWidth - 176) / 2;
    int originY = (screenHeight - 220) / 2;

    //
    // Random number source
    //
    java.util.Random random = new java.util.Random(System.currentTimeMillis());
    
    /**
     * Each array is a flat run of x,y pairs, already offset by the origin.
     */
    final int[] borderPoints = {
        0 + originX, 143 + originY, 
        15 + originX, 146 + originY, 
        0 + originX, 143 + originY };


    final int[] menuPoints = {
        1 + originX, 162 + originY, 
        1 + originX, 192 + originY, 
        25 + originX, 192 + originY, 
        54 + originX, 192 + originY, 
        2 + originX, 199 + originY, 
        25 + originX, 205 + originY, 
        54 + originX, 205 + originY, 
        2 + originX, 212 + originY };
    

    final int[] cursorPoints = {
        16 + originX, 163 + originY, 
        2 + originX, 164 + originY, 
        15 + originX, 163 + originY, 
        159 + originX, 206 + originY, 
        87 + originX, 168 + originY };


    final int[] dividerPoints = {
        82 + originX, 162 + originY, 
        82 + originX, 214 + originY };



    final int panelX = 126 + originX;
    final int panelY = 198 + originY;



    final int lowerPanelX = 0 + originX;
    final int lowerPanelY = 161 + originY;

    
    final int[] barPoints = {
        0 + originX, 0 + originY, 
        88 + originX, 2 + originY,
        12  + originX, 2 + originY, 
        160 + originX, 10 + originY, 
        160 + originX, 12 + originY };

    final int barX = 0 + originX;
    final int barY = 0 + originY;
    
}
