public class KeyState {
   public boolean keyOne;
   public boolean keySix;
   public boolean keyTwo;
   public boolean keyFive;
   public boolean softKeyRight;
   public boolean softKeyLeft;
   public boolean keyEight;
   public boolean[] digitKeys;

   public KeyState() {
      this.reset();
   }

   public void reset() {
      this.keyOne = false;
      this.keySix = false;
      this.keyTwo = false;
      this.keyFive = false;
      this.softKeyRight = false;
      this.softKeyLeft = false;
      this.keyEight = false;
      // Every reset replaces the digit array.
      this.digitKeys = new boolean[10];

      for(int i = 0; i < 10; ++i) {
         this.digitKeys[i] = false;
      }

   }

   /**
    * Codes come from GameCanvas.toGameAction. 1, 2, 5, 6 and 8 are game actions, -6 and -7 are
    * soft keys, and 48 to 57 are raw digits.
    */
   public void press(int key) {
      if(key == 1) {
         this.keyOne = true;
      }

      if(key == 6) {
         this.keySix = true;
      }

      if(key == 2) {
         this.keyTwo = true;
      }

      if(key == 5) {
         this.keyFive = true;
      }

      // FIRE (8) sets both softKeyRight and keyEight.
      if(key == -6 || key == 8) {
         this.softKeyRight = true;
      }

      if(key == 8) {
         this.keyEight = true;
      }

      if(key == -7) {
         this.softKeyLeft = true;
      }

      if(key >= 48 && key <= 57) {
         // Digit codes 48 to 57 map to indices 0 to 9.
         this.digitKeys[key - 48] = true;
      }

   }

   public void release(int key) {
      if(key == 1) {
         this.keyOne = false;
      }

      if(key == 6) {
         this.keySix = false;
      }

      if(key == 2) {
         this.keyTwo = false;
      }

      if(key == 5) {
         this.keyFive = false;
      }

      if(key == -6 || key == 8) {
         this.softKeyRight = false;
      }

      if(key == 8) {
         this.keyEight = false;
      }

      if(key == -7) {
         this.softKeyLeft = false;
      }

      if(key >= 48 && key <= 57) {
         this.digitKeys[key - 48] = false;
      }

   }
}
