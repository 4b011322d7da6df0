/*
 * Pickup and trigger objects that react to the hero each tick. State 0 waits or is hidden, 1 is
 * visible and active, and 2 or 3 mean used up; only states 0 and 1 update, and only state 1 is
 * drawn. Effects reach the game through the shared world: vibration, score, healing, key count and
 * screen state.
 */
import javax.microedition.lcdui.Graphics;

public class PropertyItem extends Entity {
   public int points = 0;
   public int variant = 0;
   public int animStep = 0;
   public boolean hit = false;
   public long hitTime = 0L;
   public long now = 0L;

   /**
    * Every new PropertyItem overwrites the shared static world. Types 0 and 1 keep the variant and
    * use a 22x56 box. Other types keep the default 10x10 box unless listed below.
    */
   public PropertyItem(TreasureScreen world, int x, int y, byte type, byte variant) {
      Entity.world = world;
      this.setPosition(x, y);
      this.type = type;
      if(type != 0 && type != 1) {
         if(this.type == 2 || this.type == 3 || this.type == 4) {
            // points is the score granted when the player picks this up, in updateState.
            this.points = 500;
            this.size[0] = 16;
            this.size[1] = 16;
         }

         if(type == 5) {
            // Type 5 stays hidden until BoyPlayer.keyCount reaches 3.
            this.state = 0;
            this.size[0] = 32;
            this.size[1] = 61;
         } else if(type == 6) {
            this.size[0] = 12;
            this.size[1] = 12;
         } else if(type == 7) {
            this.size[0] = 16;
            this.size[1] = 16;
         } else if(type == 8) {
            this.state = 1;
            this.size[0] = 32;
            this.size[1] = 16;
         }
      } else {
         this.variant = variant;
         this.state = 1;
         this.size[0] = 22;
         this.size[1] = 56;
      }

   }

   public void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   private void updateState(BoyPlayer player) {
      if(this.state == 0) {
         if(this.type == 5) {
            if(BoyPlayer.keyCount >= 3) {
               this.state = 1;
            }
         } else if(this.type == 2 || this.type == 3 || this.type == 4) {
            // First contact shows the item and starts a 225 ms hold via hit; only contact after
            // that hold ends, in state 1, collects it.
            if(this.collidesWith(player.x, player.y, player.size)) {
               this.hit = true;
               this.now = System.currentTimeMillis();
               this.hitTime = this.now;
               this.state = 1;
            }
         }
      } else if(this.state == 1) {
         // Type 6 heals only while touched and outside its hit hold, then moves to state 3.
         if(this.type == 6) {
            if(!this.collidesWith(player.x, player.y, player.size)) {
               return;
            }

            if(this.hit) {
               this.now = System.currentTimeMillis();
               if(this.now > this.hitTime + 225L) {
                  this.hit = false;
               }
            } else {
               this.state = 3;
               player.heal();
               Entity.world.setVibration(2);
            }
         } else if(this.type == 5) {
            if(this.collidesWith(player.x, player.y, player.size)) {
               // Touching a shown type 5 sets world screenState to 6 and restarts its frameTimer.
               Entity.world.screenState = 6;
               Entity.world.frameTimer = 0;
               Entity.world.setVibration(2);
            }
         } else if(this.type == 0) {
            if(!this.hit) {
               // Needs this item's snake, chosen by variant, in state 3, and either the hero in
               // state 4 touching it or a shot hitting it.
               if(Entity.world.snakes[this.variant].state == 3 && (player.state == 4 && this.collidesWith(player.x, player.y, player.size) || player.checkShotHit(this.x, this.y, this.size))) {
                  this.hit = true;
                  Entity.world.setVibration(2);
               }
            } else if(this.animStep < 23) {
               this.animStep += 2;
               if(this.animStep == 10) {
                  // Both branches advance keyCount. The weapon comes only if it is not already
                  // out, and then either the roll gives 2 or keyCount is already 3 or more.
                  if(!BoyPlayer.weaponOut && (Math.abs(Entity.world.randomRange(3, 0)) == 2 || BoyPlayer.keyCount >= 3)) {
                     player.activateWeapon();
                     ++BoyPlayer.keyCount;
                  } else {
                     ++BoyPlayer.keyCount;
                  }
               }

               this.x += 2;
            }
         } else if(this.type == 2 || this.type == 3 || this.type == 4) {
            if(this.hit) {
               this.now = System.currentTimeMillis();
               if(this.now > this.hitTime + 225L) {
                  this.hit = false;
               }
            } else if(this.collidesWith(player.x, player.y, player.size)) {
               this.state = 2;
               player.addScore(this.points);
               Entity.world.setVibration(2);
            }
         }
      }

   }

   public void tick() {
      // Cases 0 and 1 fall through into the empty cases, so only those two states update.
      switch(this.state) {
      case 0:
      case 1:
         this.updateState(Entity.world.hero);
      case 2:
      default:
      }
   }

   public void render(Graphics g) {
      if(this.state == 1) {
         // x is the horizontal center and y the bottom: a 16x16 item at (100, 200) is drawn from
         // (92, 182).
         g.drawImage(Entity.world.propertyImages[this.type], this.x - this.size[0] / 2, this.y - this.size[1] - 2, 20);
      }

   }
}
