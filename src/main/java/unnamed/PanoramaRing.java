/*
 * Builds and draws a 360-degree ring of panorama images around the player. loadRing or fillRing
 * place images side by side and record each one's starting angle. setHeading picks the images that
 * cover the field of view centred on a heading, plus the pixel offset into the first one. draw
 * paints those images over a tiled backdrop that drifts with the wind, then tiles a foreground
 * below the horizon. setHeading must run after a ring is loaded, and draw depends on the visible
 * list and offset it leaves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PanoramaRing {

    public HuntScreen world;
    
    /**
     * The arrays are fixed in size: images must be wide enough that at most 36 fill the ring and
     * at most 10 span one view.
     */
    public Image[] slotImages = new Image[36];
    
    public int slotCount;
    public Image foreground;
    public int[] slotAngles = new int[36];
    public Image[] visibleSlots = new Image[10];
    public int visibleCount;
    public int heading;
    public int slotOffset;
    public int horizonY;
    public int scrollOffset;
    public int lastTick;
    public Image backdrop;
    
    public PanoramaRing(HuntScreen world) {
        this.world = world;
    }
    
    /**
     * heading -1 forces the next setHeading to recompute, because that method only works when the
     * heading changes.
     */
    public void reset() {
        this.slotCount = 0;
        this.heading = -1;
        this.visibleCount = 0;
        this.horizonY = HuntScreen.defaultHorizonY;
        this.lastTick = 0;
        this.scrollOffset = 0;
    }
    
    /**
     * Seeding with seed makes the image order the same for the same seed. Entries 0–4 are ring
     * candidates, 5 is the foreground and 6 the backdrop, so ringImages needs at least 7 entries.
     */
    public void loadRing(Image[] ringImages, long seed) {
        int angle = 0;
        int lastRandomIndex = -1;
        int scaleFactor = HuntScreen.scaleFactor;
        
        RecordStoreUtil.seedRandom(seed);
        this.slotCount = 0;
        
        while (angle < 360) {
            int randomIndex = RecordStoreUtil.randomInt(5);
            int anotherRandomIndex;
            // подряд не должны идти две одинаковые панорамы
            for (anotherRandomIndex = randomIndex; anotherRandomIndex == lastRandomIndex; anotherRandomIndex = RecordStoreUtil.randomInt(5)) {}
            
            Image image = ringImages[anotherRandomIndex];
            this.slotImages[this.slotCount] = image;
            this.slotAngles[this.slotCount] = angle;
            // Each image covers width*fieldOfView/scaleFactor degrees; with a 60-degree view and
            // scaleFactor 176, a 120-pixel image spans 7200/176 = 40 degrees after integer
            // division.
            angle += image.getWidth() * this.world.fieldOfView() / scaleFactor;
            ++this.slotCount;
            lastRandomIndex = anotherRandomIndex;
        }
        
        this.foreground = ringImages[5];
        
        // Корректируем углы, если превысили 360 градусов
        if (angle > 360) {
            for (int i = 0; i < this.slotCount; ++i) {
                this.slotAngles[i] = this.slotAngles[i] * 360 / angle;
            }
        }
        
        this.backdrop = ringImages[6];
    }
    
    /**
     * Same layout as loadRing with one image repeated and no seeding; foreground and backdrop keep
     * their previous images.
     */
    public void fillRing(Image ringImage) {
        int angle = 0;
        int scaleFactor = HuntScreen.scaleFactor;
        this.slotCount = 0;
        
        while (angle < 360) {
            this.slotImages[this.slotCount] = ringImage;
            this.slotAngles[this.slotCount] = angle;
            angle += ringImage.getWidth() * this.world.fieldOfView() / scaleFactor;
            ++this.slotCount;
        }
        
        // Корректируем углы, если превысили 360 градусов
        if (angle > 360) {
            for (int i = 0; i < this.slotCount; ++i) {
                this.slotAngles[i] = this.slotAngles[i] * 360 / angle;
            }
        }
    }
    
    /**
     * The view spans heading plus or minus half the field of view, wrapped into 0..360; heading 10
     * with a 60-degree view gives start 340 and end 40.
     */
    public void setHeading(int newHeading) {
        if (newHeading != this.heading) {
            this.heading = newHeading;
            int viewStart = newHeading - this.world.fieldOfView() / 2;
            int viewEnd = newHeading + this.world.fieldOfView() / 2;
            
            // Нормализуем углы
            if (viewStart < 0) viewStart += 360;
            if (viewEnd > 360) viewEnd -= 360;
            
            int firstVisibleIndex = 0;
            int lastVisibleIndex = 0;
            
            // Находим первую видимую панораму
            for (int i = 0; i < this.slotCount; ++i) {
                // Keeps the last slot starting at or before viewStart, which is the slot
                // containing it; the loop stops at the first slot starting at or past viewStart.
                if (this.slotAngles[i] <= viewStart) {
                    firstVisibleIndex = i;
                }
                if (this.slotAngles[i] >= viewStart) {
                    break;
                }
            }
            
            // Находим последнюю видимую панораму
            for (int i = 0; i < this.slotCount && this.slotAngles[i] < viewEnd; ++i) {
                lastVisibleIndex = i;
            }
            
            this.visibleCount = 0;
            
            // When the last index is not past the first, the view wraps through 0 degrees, so
            // slots are taken from the first one to the ring's end and then from slot 0.
            if (lastVisibleIndex > firstVisibleIndex) {
                // Просто заполняем видимые панорамы
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; ++i) {
                    this.visibleSlots[this.visibleCount++] = this.slotImages[i];
                }
            } else {
                // Кольцевая ситуация - добавляем панорамы с начала и с конца
                for (int i = firstVisibleIndex; i < this.slotCount; ++i) {
                    this.visibleSlots[this.visibleCount++] = this.slotImages[i];
                }
                for (int i = 0; i <= lastVisibleIndex; ++i) {
                    this.visibleSlots[this.visibleCount++] = this.slotImages[i];
                }
            }
            
            // Вычисляем смещение первой панорамы
            int segmentLength;
            // segmentLength is the number of degrees the first visible slot covers; the final slot
            // runs up to 360.
            if (firstVisibleIndex < this.slotCount - 1) {
                segmentLength = this.slotAngles[firstVisibleIndex + 1] - this.slotAngles[firstVisibleIndex];
            } else {
                segmentLength = 360 - this.slotAngles[firstVisibleIndex];
            }
            
            // Converts the degrees between the slot's start and viewStart into pixels of its
            // image; 10 degrees into a 40-degree slot of a 120-pixel image gives 30 pixels.
            this.slotOffset = viewStart - this.slotAngles[firstVisibleIndex];
            this.slotOffset *= this.slotImages[firstVisibleIndex].getWidth();
            this.slotOffset /= segmentLength;
        }
    }
    
    /**
     * In state 4 only the ring slots are drawn, from the top of the view. Otherwise the layers are
     * backdrop, then slots standing on horizonY, then foreground, each covering the one before.
     */
    public void draw(Graphics g) {
        int[][] clipRegion = new int[2][2];
        int timeSinceLastDraw = this.world.timer - this.lastTick;
        int windHeading = RecordStoreUtil.normalizeAngle(this.world.deerField.getWindHeading());
        
        clipRegion[0][0] = 0;
        clipRegion[0][1] = 0;
        clipRegion[1][0] = HuntScreen.mapWidth;
        clipRegion[1][1] = this.world.visibleHeight();
        
        // Рисуем панорамы
        int currentX;
        int currentY;
        int visibleScrollOffset;
        
        // When horizonY is under 60, drawClipped gets the view's size and 60 minus horizonY
        // instead of each image's own size and zero.
        if (this.world.state == 4) {
            currentY = 0;
            visibleScrollOffset = this.horizonY;
            currentX = -this.slotOffset;
            if (visibleScrollOffset < 60) {
                // Отрисовываем все видимые панорамы
                for (int i = 0; i < this.visibleCount; ++i) {
                    HuntScreen.drawClipped(g, this.visibleSlots[i], clipRegion, currentX, currentY, clipRegion[1][0], clipRegion[1][1], 0, 60 - visibleScrollOffset);
                    currentX += this.visibleSlots[i].getWidth();
                }
            } else {
                for (int i = 0; i < this.visibleCount; ++i) {
                    HuntScreen.drawClipped(g, this.visibleSlots[i], clipRegion, currentX, currentY, this.visibleSlots[i].getWidth(), this.visibleSlots[i].getHeight(), 0, 0);
                    currentX += this.visibleSlots[i].getWidth();
                }
            }
            return;
        }
        
        // Рисуем фон
        int backdropSpan = this.backdrop.getWidth() * 360 / (4 * HuntScreen.mapWidth);
        currentX = this.heading - this.world.fieldOfView() / 2;
        
        if (currentX < 0) {
            currentX += 360;
        }
        
        currentX %= backdropSpan;
        // Wind within 45 degrees of 270 gives a positive drift speed of up to 10, wind within 45
        // of 90 gives a negative one, and other directions give none. Wind at 260 gives
        // (45-10)*10/45 = 7.
        if (Math.abs(270 - windHeading) > 45 && Math.abs(90 - windHeading) > 45) {
            currentY = 0;
        } else if (Math.abs(windHeading - 270) <= 45) {
            currentY = (45 - Math.abs(windHeading - 270)) * 10 / 45;
        } else {
            currentY = -((45 - Math.abs(windHeading - 90)) * 10) / 45;
        }
        
        // The backdrop moves one pixel each time more than 1000/|speed| timer units pass, every
        // 142 at speed 7. The offset wraps into 0..width-1, so -1 becomes width-1.
        if (currentY != 0 && timeSinceLastDraw > 1000 / Math.abs(currentY)) {
            this.lastTick = this.world.timer;
            if (currentY > 0) {
                ++this.scrollOffset;
            } else {
                --this.scrollOffset;
            }
            
            if (this.scrollOffset < 0) {
                this.scrollOffset = this.backdrop.getWidth() + this.scrollOffset;
            } else {
                this.scrollOffset %= this.backdrop.getWidth();
            }
        }
        
        // The view's start angle is turned into backdrop pixels, the wind drift is added, and the
        // result is wrapped to the image width.
        visibleScrollOffset = currentX * 4 * HuntScreen.mapWidth / 360 + this.scrollOffset;
        visibleScrollOffset %= this.backdrop.getWidth();
        
        currentY = 0;
        // currentY is reused here as the x position along the map. The first copy starts part-way
        // into the image at the offset, and whole copies follow until the map width is covered.
        while (currentY < HuntScreen.mapWidth) {
            if (currentY == 0) {
                // Первая часть фона с учетом смещения
                HuntScreen.drawClipped(g, this.backdrop, clipRegion, currentY, 0, this.backdrop.getWidth(), this.backdrop.getHeight(), visibleScrollOffset, 0);
                currentY += this.backdrop.getWidth() - visibleScrollOffset;
            } else {
                // Остальные повторения фона
                HuntScreen.drawClipped(g, this.backdrop, clipRegion, currentY, 0, this.backdrop.getWidth(), this.backdrop.getHeight(), 0, 0);
                currentY += this.backdrop.getWidth();
            }
        }
        
        // Рисуем панорамы поверх фона
        currentY = this.horizonY;
        currentX = -this.slotOffset;
        
        for (int i = 0; i < this.visibleCount; ++i) {
            HuntScreen.drawClipped(g, this.visibleSlots[i], clipRegion, currentX, currentY - this.visibleSlots[i].getHeight(), this.visibleSlots[i].getWidth(), this.visibleSlots[i].getHeight(), 0, 0);
            currentX += this.visibleSlots[i].getWidth();
        }
        
        // Рисуем передний план
        currentX = this.foreground.getWidth() * 360 / (4 * HuntScreen.mapWidth);
        currentY = this.heading - this.world.fieldOfView() / 2;
        
        if (currentY < 0) {
            currentY += 360;
        }
        
        currentY %= currentX;
        visibleScrollOffset = currentY * this.foreground.getWidth() / currentX;
        
        for (int x = -visibleScrollOffset; x < HuntScreen.mapWidth; x += this.foreground.getWidth()) {
            HuntScreen.drawClipped(g, this.foreground, clipRegion, x, this.horizonY, this.foreground.getWidth(), clipRegion[1][1] - this.horizonY, 0, 0);
        }
    }
    
    public int getHeading() {
        return this.heading;
    }

}
