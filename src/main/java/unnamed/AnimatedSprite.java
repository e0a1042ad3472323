/*
 * Draws one frame of a horizontal sprite strip whose image is split into equal-width frames placed
 * side by side. setImage works out the frame size, setFrame picks a column, and draw shifts the
 * whole strip left so that only that column falls inside a clip rectangle at the sprite's position
 * minus the scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    private int frame = 0;
    public int phase = 0;
    private int frameCount;
    private int frameWidth;
    private int frameHeight;
    private Image image = null;
    private boolean visible;
    public int x = 0;
    public int y = 0;
    public int scrollX;
    public int scrollY;
    public boolean animating = false;
    public boolean finished = false;
    
    public void setFrame(int frame) {
        this.frame = frame;
    }
    
    public int getFrameHeight() {
        return frameHeight;
    }
    
    public int getFrameWidth() {
        return frameWidth;
    }
    
    /**
     * Frame width is the image width divided by frameCount, using integer division; a 96-pixel
     * strip with 4 frames gives 24-pixel frames. A zero count or a null image keeps the previous
     * frame sizes.
     */
    public void setImage(Image image, int frameCount) {
        this.image = image;
        if (frameCount > 0 && image != null) {
            frameWidth = image.getWidth() / frameCount;
            frameHeight = image.getHeight();
            this.frameCount = frameCount;
        }
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public int getDisplayWidth() {
        return frameWidth;
    }

    public int getDisplayHeight() {
        return frameHeight;
    }
    
    public void draw(Graphics g) {
        if (visible && image != null) {
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();
            
            int drawX = x - scrollX;
            int drawY = y - scrollY;
            
            // Clipping to one frame and drawing the strip at drawX minus frame*frameWidth leaves
            // only the chosen frame visible. The old clip is then restored so that later drawing
            // on the same Graphics is not cut off.
            g.setClip(drawX, drawY, frameWidth, frameHeight);
            int imageX = frame * frameWidth;
            g.drawImage(image, drawX - imageX, drawY, Graphics.TOP | Graphics.LEFT);
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }
    }

}
