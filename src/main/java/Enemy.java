/*
 * Drives one enemy as a small state machine that is advanced and painted once per frame: draw
 * calls update, which branches on state (0 appearing, 1 moving, 2 dying, 3 hidden until respawn, 4
 * pause, 5 hit reaction). While moving, update calls checkCollision against TreasureScreen.hero.
 * checkCollision takes lives when the hero's shot or attack lands, takes energy from BoyPlayer's
 * static fields when the enemy touches the hero, and turns the enemy around its startX anchor. The
 * type-dependent size, points and damage set in the constructor feed both the hit tests and the
 * drawing.
 */
import javax.microedition.lcdui.Graphics;

// Enemy entity
public class Enemy extends Entity {

    /**
     * Energy removed from BoyPlayer.energy per contact: 2, or 1 for type 1.
     */
    public byte damage;
    /**
     * While set, the enemy cannot damage the hero again; for types 0 and 1 it clears 2300 ms after
     * hitTime, otherwise on a turn or a state change.
     */
    public boolean collided = false;

    /**
     * Milliseconds of the last hit and of the latest check against it; lastTime - hitTime > 2300
     * ends the collided guard.
     */
    public long hitTime = 0L;
    public long lastTime = 0L;
    /**
     * Furthest distance from startX before the enemy must turn; beyond range/2 it may also turn at
     * random.
     */
    public int range;
    /**
     * Patrol anchor and respawn point.
     */
    public int startX, startY;
    public int speedX = 0;
    public byte speedY = 0;
    /**
     * Either 0 or 1; direction*2-1 maps it to -1 or +1 as the sign of speedX, and draw uses
     * drawImage for 1 and ImageDrawUtil.drawImageInClip for 0.
     */
    public int direction = 0;
    /**
     * Each hit removes 2, so types 0 and 1 die at the first hit and other types, which have 6, at
     * the third.
     */
    public byte lives = 2;
    /**
     * Start and latest time of the hidden period in state 3; respawn happens once their gap
     * reaches 4300 ms for type 2 or 3400 ms otherwise.
     */
    public long timerStart = 0L;
    public long timerNow = 0L;
    /**
     * Cleared when leaving state 0 and set again in state 3 when the respawn delay has passed.
     */
    public boolean visible = true;
    public int points = 0;

    /**
     * frame counts the type 1 bob cycle and the state 5 reaction.
     */
    public int frame = 0;
    /**
     * Cycles 0..2 and picks the animation column in draw.
     */
    public int tick = 0;

    public Enemy(TreasureScreen world, int x, int y, int direction, byte type, int range) {
        // Entity.world is static, so the last enemy built sets the world seen by every Entity.
        Entity.world = world;
        this.type = type;
        setPosition(x, y);
        this.startX = x;
        this.startY = y;
        this.direction = direction;
        this.range = range;
        lives = 2;
        damage = 2;

        // Type 1 is 10x10 with damage 1 for 200 points, type 0 is 16x16 for 100 points, and any
        // other type is 26x35 with 6 lives for 300 points.
        switch (this.type) {
            case 1:
                points = 200;
                damage = 1;
                size[0] = 10;
                size[1] = 10;
                break;
            case 0:
                points = 100;
                size[0] = 16;
                size[1] = 16;
                break;
            default:
                lives = 6;
                points = 300;
                size[0] = 26;
                size[1] = 35;
                break;
        }
    }

    /**
     * Shifts the anchor together with the position, so x - startX and the patrol limits stay
     * unchanged.
     */
    public void move(int dx, int dy) {
        x += dx;
        y += dy;
        startX += dx;
        startY += dy;
    }

    /**
     * For example, direction 1 with speedX 2 becomes direction 0 with speedX -2.
     */
    public void turn() {
        direction++;
        direction %= 2;
        speedX = -speedX;
    }

    private void checkCollision(BoyPlayer player) {
        // Positive when the enemy is right of its anchor.
        int relX1 = this.x - this.startX;

        // When a shot lands, the contact and turning checks below are skipped for this frame.
        if (player.checkShotHit(this.x, this.y, this.size)) {
            // Hit by boy's shot
            this.collided = true;
            this.frame = 0;
            this.speedX = 0;
            this.tick = 0;
            this.hitTime = System.currentTimeMillis();
            this.lastTime = this.hitTime;
            this.lives -= 2;

            if (this.lives <= 0) {
                // Lives at or below 0 start the death sequence; otherwise the hit reaction runs.
                this.state = 2;
            } else {
                this.state = 5;
            }
        } else {
            boolean hit = this.collidesWith(player.x, player.y, player.size);
            // Positive when the hero is right of the enemy.
            int relX2 = player.x - this.x;

            if (hit) {
                // The attack counts only if the hero faces the enemy: with facing 1 (+1), hero x
                // 50 and enemy x 60, relX2 is -10 and -10 * 1 <= 0.
                if (player.state == 4 && relX2 * (BoyPlayer.facing * 2 - 1) <= 0) {
                    // Hit by the player's attack while the player faces the enemy
                    this.collided = true;
                    this.frame = 0;
                    this.speedX = 0;
                    this.tick = 0;
                    this.hitTime = System.currentTimeMillis();
                    this.lastTime = this.hitTime;
                    this.lives -= 2;

                    if (this.lives <= 0) {
                        this.state = 2;
                    } else {
                        this.state = 5;
                    }
                } else if (!this.collided && !BoyPlayer.flashing && player.state != 3 && relX2 * (this.direction * 2 - 1) > 0) {
                    // Player hit by enemy
                    this.collided = true;
                    // Reached only when no hit has been exchanged yet, the hero is neither
                    // flashing nor in state 3, and the hero lies on the side the enemy moves
                    // toward.
                    this.hitTime = System.currentTimeMillis();
                    this.lastTime = this.hitTime;

                    // Type 2 stops and waits three ticks in state 4 before moving again.
                    if (this.type == 2) {
                        this.state = 4;
                        this.speedX = 0;
                    }

                    // A hero of type 0, 1 or 5 in state 1 is put back into state 0 with height 30
                    // and its animation reset.
                    if ((player.type < 2 || player.type == 5) && player.state == 1) {
                        player.state = 0;
                        BoyPlayer.frameIndex = 0;
                        player.size[1] = 30;
                        BoyPlayer.offsetX = 0;
                    }

                    BoyPlayer.frame = BoyPlayer.endureImage;
                    BoyPlayer.energy -= this.damage;
                    TreasureScreen.setVibration(3);

                    // At 0 or below the hero flashes and either loses a life with energy reset to
                    // 20, or on the last life sets screenState 3.
                    if (BoyPlayer.energy <= 0) {
                        BoyPlayer.flashing = true;
                        if (BoyPlayer.lives > 1) {
                            BoyPlayer.lives--;
                            BoyPlayer.energy = 20;
                            TreasureScreen.setVibration(2);
                        } else {
                            TreasureScreen.screenState = 3;
                            TreasureScreen.frameTimer = 0;
                        }
                    }
                }
            }

            // Random turn past half the range, taken only while still moving away from startX and
            // when randomRange(2, 0) returns a negative value.
            if (Math.abs(relX1) > this.range / 2 && relX1 * this.speedX > 0
                    && Entity.world.randomRange(2, 0) < 0) {
                this.turn();
                this.collided = false;
            }

            // Type 2 turns toward a hero that is more than 16 px away, within range of startX,
            // within 20 px vertically and behind its direction of travel.
            if (this.type == 2 && Math.abs(relX2) > 16 && Math.abs(player.x - this.startX) < this.range
                    && relX2 * this.speedX < 0 && Math.abs(player.y - this.y) < 20) {
                this.turn();
                this.collided = false;
            }

            // Forced turn: with range 40, startX 100, x 142 and speedX 2, relX1 is 42 > 40 and 42
            // * 2 > 0, so the enemy turns.
            if (Math.abs(relX1) > this.range && relX1 * this.speedX > 0) {
                this.turn();
                this.collided = false;
            }
        }
    }

    /**
     * Tick delays count frames, while the collided timeout and the respawn wait use wall-clock
     * milliseconds.
     */
    public void update() {
        switch (this.state) {
            case 0:
                this.speedX = 0;
                this.speedY = 0;
                this.tick++;
                this.tick %= 3;

                if (this.tick == 0) {
                    this.state = 1;
                    if (this.type == 2) {
                        // After three ticks of appearing, the enemy sets off at speed 4 for type 2
                        // or speed 2 otherwise, signed by direction.
                        this.speedX = (this.direction * 2 - 1) * 4;
                    } else {
                        this.speedX = (this.direction * 2 - 1) * 2;
                    }
                    this.tick = 0;
                    // Clearing visible keeps draw from showing the appearing images once state 0
                    // is left.
                    this.visible = false;
                    this.collided = false;
                }
                break;

            case 1:
                // Walking / flying / attacking
                checkCollision(TreasureScreen.hero);

                if (this.type < 2 && this.collided) {
                    lastTime = System.currentTimeMillis();
                    if (this.lastTime > this.hitTime + 2300L) {
                        this.collided = false;
                    }
                }

                // Type 1 rises for 8 frames at speedY -2 and falls for 8 at +2, so over 16 frames
                // it has no net vertical drift.
                if (this.type == 1) {
                    this.frame++;
                    this.frame %= 16;
                    this.speedX = (this.direction * 2 - 1) * 2;
                    if (this.frame < 8) {
                        this.speedY = -2;
                    } else {
                        this.speedY = 2;
                    }
                }

                // tick advances only while moving, so a stopped enemy holds its image.
                if (this.speedX != 0) {
                    this.tick++;
                    this.tick %= 3;
                    this.x += this.speedX;
                    this.y += this.speedY;
                }
                break;

            case 2:
                // Death animation
                this.tick++;
                this.tick %= 3;
                if (this.tick == 0) {
                    this.timerStart = System.currentTimeMillis();
                    this.timerNow = this.timerStart;
                    // draw paints nothing in state 3, so the enemy is hidden until respawn.
                    this.state = 3;
                    // Score is added once, when the 3-tick death animation ends; type 1 spawns no
                    // bonus.
                    TreasureScreen.hero.addScore(this.points);
                    if (this.type != 1) {
                        Entity.world.spawnBonus(this.type, this.x, this.y);
                    }
                }
                break;

            case 3:
                // Respawn after death
                if (this.type == 2) {
                    if (this.timerNow - this.timerStart >= 4300L) {
                        this.lives = 6;
                        this.visible = true;
                    }
                } else if (this.timerNow - this.timerStart >= 3400L) {
                    this.lives = 2;
                    this.visible = true;
                }

                // timerNow is refreshed only while hidden; once visible, the enemy returns to its
                // anchor in state 0.
                if (!this.visible) {
                    this.timerNow = System.currentTimeMillis();
                } else {
                    this.frame = 0;
                    this.state = 0;
                    this.collided = false;
                    this.setPosition(this.startX, this.startY);
                }

                this.tick = 0;
                break;

            case 4:
                // Pause after hitting the player (type 2 only), then move on
                this.tick++;
                this.tick %= 3;
                if (this.tick == 0) {
                    this.state = 1;
                    this.collided = false;
                    this.speedX = (this.direction * 2 - 1) * 4;
                }
                break;

            case 5:
                // Hit reaction animation
                this.frame++;
                // Frames 0 to 3 of the reaction play, then the enemy resumes at speed 4 whatever
                // its type.
                if (this.frame > 3) {
                    this.frame = 0;
                    this.tick = 0;
                    this.state = 1;
                    this.speedX = (this.direction * 2 - 1) * 4;
                }
                break;
        }
    }

    public void draw(Graphics g) {
        // draw advances the state itself, so each call is one game step.
        update();

        // Value 20 is Graphics.TOP | LEFT; x is the horizontal centre and the image top sits
        // size[1] + 2 above y.
        if (this.visible && this.state == 0) {
            // Reappearing after respawn
            g.drawImage(TreasureScreen.animations[this.type][3][this.tick],
                    this.x - this.size[0] / 2, this.y - this.size[1] - 2, 20);
        } else if (this.state != 3) {
            if (this.direction == 1) {
                // animations is indexed by type, state and tick.
                g.drawImage(TreasureScreen.animations[this.type][this.state][this.tick],
                        this.x - this.size[0] / 2, this.y - this.size[1] - 2, 20);
            } else {
                ImageDrawUtil.drawImageInClip(g, TreasureScreen.animations[this.type][this.state][this.tick],
                        this.x - this.size[0] / 2, this.y - this.size[1] - 2);
            }
        }
    }
}
