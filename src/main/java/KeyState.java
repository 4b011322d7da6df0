/**
 * Tracks which keys are held, as set by GameCanvas presses and releases: directions, select, back,
 * fire and the ten digit keys.
 */
public class KeyState {
   public boolean up;
   public boolean down;
   public boolean left;
   public boolean right;
   public boolean select;
   public boolean back;
   public boolean fire;
   public boolean[] digitKeys;

   public KeyState() {
      this.reset();
   }

   public void reset() {
      this.up = false;
      this.down = false;
      this.left = false;
      this.right = false;
      this.select = false;
      this.back = false;
      this.fire = false;
      this.digitKeys = new boolean[10];

      for(int i = 0; i < 10; ++i) {
         this.digitKeys[i] = false;
      }

   }

   public void press(int key) {
      // 1, 6, 2 and 5 are the Canvas UP, DOWN, LEFT and RIGHT game actions; GameCanvas passes
      // digit keys through raw, so keys 2, 4, 6 and 8 set digitKeys, not these flags.
      if(key == 1) {
         this.up = true;
      }

      if(key == 6) {
         this.down = true;
      }

      if(key == 2) {
         this.left = true;
      }

      if(key == 5) {
         this.right = true;
      }

      // FIRE (8) sets both select and fire.
      if(key == -6 || key == 8) {
         this.select = true;
      }

      if(key == 8) {
         this.fire = true;
      }

      if(key == -7) {
         this.back = true;
      }

      // Codes 48 to 57 are '0' to '9'; e.g. 53 sets digitKeys[5].
      if(key >= 48 && key <= 57) {
         this.digitKeys[key - 48] = true;
      }

   }

   /**
    * Clears exactly the flags that press sets for the same code.
    */
   public void release(int key) {
      if(key == 1) {
         this.up = false;
      }

      if(key == 6) {
         this.down = false;
      }

      if(key == 2) {
         this.left = false;
      }

      if(key == 5) {
         this.right = false;
      }

      if(key == -6 || key == 8) {
         this.select = false;
      }

      if(key == 8) {
         this.fire = false;
      }

      if(key == -7) {
         this.back = false;
      }

      if(key >= 48 && key <= 57) {
         this.digitKeys[key - 48] = false;
      }

   }
}
