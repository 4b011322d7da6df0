import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Flame hazard that cycles through waiting (0), growing (1) and full height (2), then back to
 * waiting. Nothing is drawn in state 3.
 */
public class FireEffect extends Entity
{
    /**
     * Static and shared by every instance, and reloaded each time one is constructed.
     */
    private static Image[] fireImages = new Image[4];
    /**
     * One entry per flame segment. 2 marks the growing tip and 1 a grown segment. Only entries
     * before the tip are drawn, and they index fireImages 0 or 1.
     */
    private byte[] flameStates = { 0, 2, 0, 0, 0, 0, 0 };
    public int burnDelay = 0;
    public int tickCounter = 0;
    public boolean hitting = false;
    public long hitStartTime = 0L;
    public long lastHitTime = 0L;
    
    public FireEffect(TreasureScreen world, int x, int y, byte type, int unused)
    {
        this.world = world;
        setPosition(x, y);
        this.type = type;
        // Starting delay in ticks, kept non-negative with abs.
        this.burnDelay = Math.abs(world.randomRange(37, 0));
        this.tickCounter = 0;
        this.state = 2;
        this.size[0] = 12;
        this.size[1] = 8;
        loadFireImages();
    }
    
    private void loadFireImages()
    {
        for (int i = 0; i < fireImages.length; i++)
        {
            fireImages[i] = Utils.loadImage("/fire" + i + ".png");
        }
    }
    
    public void translate(int dx, int dy)
    {
        this.x += dx;
        this.y += dy;
    }
    
    public boolean advanceFlame()
    {
        for (int i = 0; i < flameStates.length; i++)
        {
            if (flameStates[i] == 2)
            {
                if (i == flameStates.length - 1)
                {
                    return false;
                }
                flameStates[i + 1] = 2;
                flameStates[i] = 1;
                // The height grows 8px per step, so a tip moving from index 1 gives 16. The method
                // returns false once the tip sits at the last index, after five advances.
                size[1] = (byte)(8 * i + 8);
                break;
            }
        }
        return true;
    }
    
    private void checkHit(BoyPlayer hero)
    {
        // A hit registers once, then is not re-applied until 200ms have passed.
        if (!hitting)
        {
            if (collidesWith(hero.x, hero.y, hero.size))
            {
                hitting = true;
                hitStartTime = System.currentTimeMillis();
                lastHitTime = hitStartTime;
                BoyPlayer.frame = BoyPlayer.endureImage;
                // Each hit costs 4 energy. At zero or below, a spare life is spent and energy
                // refills to 20; on the last life the screen switches to state 3.
                BoyPlayer.energy -= 4;
                TreasureScreen.setVibration(3);
                if (BoyPlayer.energy <= 0)
                {
                    BoyPlayer.flashing = true;
                    if (BoyPlayer.lives > 1)
                    {
                        BoyPlayer.lives--;
                        BoyPlayer.energy = 20;
                    }
                    else
                    {
                        TreasureScreen.screenState = 3;
                        TreasureScreen.frameTimer = 0;
                    }
                }
            }
            else
            {
                hitting = false;
            }
        }
        else
        {
            lastHitTime = System.currentTimeMillis();
            if (lastHitTime - hitStartTime > 200L)
            {
                hitting = false;
            }
        }
    }
    
    public void update()
    {
        switch (state)
        {
            case 0:
            {
                checkHit(TreasureScreen.hero);
                tickCounter++;
                if (tickCounter >= burnDelay)
                {
                    tickCounter = 0;
                    state = 1;
                }
                break;
            }
            case 1:
            {
                checkHit(TreasureScreen.hero);
                if (!advanceFlame())
                {
                    state = 2;
                    size[1] = 48;
                    tickCounter = 0;
                }
                break;
            }
            case 2:
            {
                tickCounter++;
                checkHit(TreasureScreen.hero);
                // After 18 ticks at full height, the segments reset to their starting pattern and
                // a new delay is drawn.
                if (tickCounter >= 18)
                {
                    byte[] initial = { 0, 2, 0, 0, 0, 0, 0 };
                    for (int i = 0; i < flameStates.length; i++)
                    {
                        flameStates[i] = initial[i];
                    }
                    size[1] = 10;
                    tickCounter = 0;
                    state = 0;
                    burnDelay = Math.abs(world.randomRange(38, 0));
                }
            }
        }
    }
    
    public void render(Graphics g)
    {
        if (state != 3)
        {
            for (int i = 0; i < flameStates.length; i++)
            {
                if (flameStates[i] == 2)
                {
                    break;
                }
                // Anchor 20 is TOP|LEFT, and each segment is stacked 8px above the previous one.
                g.drawImage(fireImages[flameStates[i]], x - 5, y - 8 * i, 20);
            }
            // type alternates between 0 and 1 on every render, switching between fireImages 2 and
            // 3 for the flicker.
            type++;
            type = (byte)(type % 2);
            g.drawImage(fireImages[2 + type], x - 5, y - 2 - size[1], 20);
        }
    }
}
