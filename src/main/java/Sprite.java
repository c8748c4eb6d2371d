import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements a sprite class for animated graphics.
 * A sprite is defined by a bitmap with the frames arranged
 * vertically. The frame size is then computed from the number
 * and overall size of the frames. Each sprite also has a current
 * frame index and an x-y location.
 */


public class Sprite {

    int frameCount; // number of frames in the animation
    int frameIndex; // animation frame index
    int tickLimit;
    int frameTicks;
    Image image;
    public int x, y; // location
    public int width, height;
    public int offsetX, offsetY, boxWidth, boxHeight, pad;
    byte anchor = -1;
    public int spacing = 5;
    public int scale = 1;
    public int zOrder = 1;
    
    public boolean flipped;
    public boolean visible;

    public Sprite() {
        this(null, 0);
    }

    /**
     * Frames are stacked vertically, so the frame height is the image height divided by
     * frameCount. For example, a 32-pixel-tall image with 2 frames gives height 16. A null image, as
     * the no-argument constructor gives, leaves the frame size 0.
     */
    public Sprite(Image image, int frameCount) {
    		 this.image = image;
        this.frameCount = frameCount;
		  flipped=false;
        // automatically set the first frame and collision rectangle
        x = 0;
        y = 0;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight() / frameCount;
        }
        frameIndex = 0;
        frameTicks = 3;
        tickLimit = 3;
    }

    /**
     * Advances the animation frame.
     * Each call to this method advances the frame index,
     * with wraparound to the first frame.
     */
    public void advanceFrame() {
        // Wraps to 0, so 2 frames cycle 0, 1, 0.
        frameIndex++;
        if (frameIndex == frameCount) {
            frameIndex = 0;
        }
    }

    public void paint(Graphics g) {
	         int cx = g.getClipX();
	         int cy = g.getClipY();
	         int cw = g.getClipWidth();
	         int ch = g.getClipHeight();		

            // The clip is one frame wide and tall, and the image is shifted up by
            // frameIndex*height. Frame 1 of height 16 is drawn at y-16, so only that frame shows.
            g.setClip(x, y, width, height);
            g.drawImage(image, x, y - (frameIndex * height), Graphics.LEFT | Graphics.TOP);

          // The old clip is restored.
          g.setClip(cx,cy,cw,ch);
    }  
  
    /**
     * Defines a bounding box for the sprite.
     * This box is used for intersection and collision tests.
     */
    public void setBounds(int offsetX, int offsetY, int width, int height) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        boxWidth = width;
        boxHeight = height;
    }

    /**
     * Returns true if the specified graphic element intersects
     * with this sprite.  Uses the bounding boxes of the sprite and
     * the specified element to perform the test.
     */
    public boolean intersects(int gX, int gY, int gW, int gH) {
        // Boxes that only touch edges do not count as overlapping.
        boolean noOverlap = gX + gW <= x + offsetX ||
            gX      >= x + offsetX + boxWidth  ||
            gY + gH <= y + offsetY ||
            gY      >= y + offsetY + boxHeight;
        return !noOverlap;
    }

    public boolean contains(int gX, int gY){
        // Unlike intersects, points on the right and bottom box edges count as inside.
        return gX >= x + offsetX && gX <= x + offsetX+boxWidth &&
               gY >= y + offsetY && gY <= y + offsetY+boxHeight;
    }

}
