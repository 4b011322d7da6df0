/**
 * Base for positioned game objects, each with its own size box (10 by 10 by default) and a world
 * TreasureScreen shared by all entities.
 */
public abstract class Entity {
   public static TreasureScreen world;
   public int x;
   public int y;
   public byte type;
   public byte state = 0;
   public byte[] size = new byte[]{10, 10};

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public boolean collidesWith(int otherX, int otherY, byte[] otherSize) {
      // Overlap holds if the x gap is at most the two half-widths summed and this y lies up to
      // size[1] past otherY or up to otherSize[1] before it; e.g. 10x10 at (0,0) against 16x16 at
      // (12,5) hits, since 12 <= 5 + 8.
      return this.x >= otherX && this.x <= otherX + otherSize[0] / 2 + this.size[0] / 2 && this.y >= otherY && this.y <= otherY + this.size[1] || this.x <= otherX && this.x + this.size[0] / 2 + otherSize[0] / 2 >= otherX && this.y >= otherY && this.y <= otherY + this.size[1] || this.x >= otherX && this.x <= otherX + otherSize[0] / 2 + this.size[0] / 2 && this.y <= otherY && this.y >= otherY - otherSize[1] || this.x <= otherX && this.x + this.size[0] / 2 + otherSize[0] / 2 >= otherX && this.y <= otherY && this.y >= otherY - otherSize[1];
   }
}
