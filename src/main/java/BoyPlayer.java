/*
 * Runs the player sprite as a state machine kept in static fields: state 0 rests, 1 moves with
 * type choosing walk, climb, jump, crouch or fall, 2 waits, 3 costs a life, and 4 attacks. Input
 * methods such as moveLeft, startJump and attack set state, type and the pending offsetX/offsetY.
 * applyOffset turns those offsets into map scrolling or sprite motion, then checks the tile map
 * through updateState. animate advances frames once per tick, and paint draws the sprite and moves
 * flying shots. reset must run before the first tick, since it sets size, energy and the start
 * point used for respawns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoyPlayer extends Entity
{

	public BoyPlayer(TreasureScreen gameWorld)
	{
		// Keeps the screen for scrollWorld calls and loads the rest, walk and fall sprites up
		// front; the other sprite sets load on first use.
		world = gameWorld;
		gameMap = TreasureScreen.gameMap;
		loadImages();
	}

	public void reset(int pX, int pY, int pFacing)
	{
		// The spawn point also becomes the respawn point that applyOffset and updateState return
		// to after a fatal fall.
		setPosition(pX, pY);
		startX = pX;
		startY = pY;
		facing = pFacing;
		size[0] = 20;
		size[1] = 30;
		flashing = true;
		energy = 20;
		state = 0;
		phase = 0;
		frameIndex = 0;
		offsetX = 0;
		offsetY = 0;
		stance = 0;
		weaponActive = 0;
		keyCount = 0;
		weaponOut = false;
		// -1: no platform carries the player. While one does, moveLeft, moveRight and moveDown take
		// the alternate branch.
		carrierId = -1;
		blinkTimer = 0;
		climbDirection = 0;
	}

	private void loadImages()
	{
		restImage = Utils.loadImage("/boyrest.png");
		// Slots 1 and 3 hold the rest image, so animate's 0-1-2-3 cycle alternates step and stand
		// poses.
		runFrames = new Image[4];
		runFrames[0] = Utils.loadImage("/boyw1.png");
		runFrames[2] = Utils.loadImage("/boyw3.png");
		runFrames[1] = restImage;
		runFrames[3] = restImage;
		endureImage = Utils.loadImage("/boyendure.png");
	}

	public void addScore(int pScore)
	{
		// Every 5000 points adds a life up to 9, and the remainder carries over. Example: 4800
		// plus 5400 gives 10200, the loop runs twice, leaving 200 and two extra lives.
		bonusPoints += pScore;
		while (bonusPoints >= 5000)
		{
			bonusPoints -= 5000;
			if (lives < 9)
				lives++;
		}
	}

	public void heal()
	{
		// Capped at the 20 that reset gives: from 15 the result is 20, not 25.
		energy += 10;
		if (energy > 20)
			energy = 20;
	}

	public void activateWeapon()
	{
		// Spent slots return to 0 here, so each activation allows up to shots.length (20) throws
		// before spawnShot switches the weapon off.
		weaponActive = 1;
		weaponOut = true;
		if (weaponImage == null)
			weaponImage = Utils.loadImage("/boyweapon.png");
		for (int i = 0; i < shots.length; i++)
			shots[i][2] = 0;
	}

	/**
	 * Slot fields are x, y, status (0 free, 1 flying, -1 spent) and facing. The shot starts 4 px
	 * behind the body: x-4 facing right, x+4 facing left. It starts 18 px above the feet, plus 4
	 * for stance 1. With no free slot, the weapon switches off and this returns false.
	 */
	public boolean spawnShot(int[][] weapons, int x, int y)
	{
		for (int i = 0; i < weapons.length; i++)
			if (weapons[i][2] == 0)
			{
				weapons[i][0] = x - 4 * (2 * facing - 1);
				weapons[i][1] = y - 30 + 12 + stance * 4;
				weapons[i][2] = 1;
				weapons[i][3] = facing;
				return true;
			}
		weaponActive = 0;
		return false;
	}

	/**
	 * Tests a target whose foot point is (px, py) and whose size is {width, height}, and spends
	 * the first flying shot that hits. A hit needs the shot within half the width plus 22 px
	 * horizontally and not yet past the target in its direction of travel. Its y must also lie
	 * within the target's height above py. Example: width 20, shot moving right at x 60, target at
	 * 85: 25 ≤ 32 and 60-85 < 0, so it hits if y fits.
	 */
	public boolean checkShotHit(int px, int py, byte[] size)
	{
		if (weaponActive == 0)
			return false;
		for (int i = 0; i < shots.length; i++)
			if (shots[i][2] == 1 && Math.abs(shots[i][0] - px) <= size[0] / 2 + 22 && (shots[i][0] - px) * (shots[i][3] * 2 - 1) <= 0 && shots[i][1] >= py - size[1] && py >= shots[i][1])
			{
				shots[i][2] = -1;
				return true;
			}

		return false;
	}

	/**
	 * Maps the foot point, shifted by the map scroll, to a tile column and row on a 32×16 grid
	 * plus the pixel offset inside that tile. Example: x 100 with xOffset -36 gives 136, column 4
	 * and 8 px in. Rows index the feet, so coords[1]-1 is the row above them.
	 */
	public int[] tileCoords(int xOffset, int yOffset)
	{
		int coords[] =
		{
			0, 0, 0, 0
		};
		coords[0] = (x - xOffset) / 32;
		coords[1] = (y - yOffset) / 16;
		coords[2] = (x - xOffset) % 32;
		coords[3] = (y - yOffset) % 16;
		return coords;
	}

	/**
	 * Plays the three attack frames, then returns to the stance state on the fourth call. The
	 * nudges cancel out. For stance 0 facing right: +4, +8, then -12. For stance 1: +4,
	 * then -4.
	 */
	public void stepAttack()
	{
		if (frameIndex == 3)
		{
			state = stance;
			frameIndex = 0;
			if (stance == 0)
			{
				if (facing == 1)
					x -= 12;
				else
					x += 12;
				frame = restImage;
			} else
			{
				if (facing == 1)
					x -= 4;
				else
					x += 4;
				frame = jumpImage;
			}
			return;
		}
		// Cached, and loaded again when stance picks the other set.
		if (attackFrames == null || attackFramesStance != stance)
		{
			attackFramesStance = stance;
			attackFrames = new Image[3];
			if (stance == 0)
			{
				for (int i = 0; i < attackFrames.length; i++)
					attackFrames[i] = Utils.loadImage("/boyf" + (i + 1) + ".png");

			} else
			{
				for (int i = 0; i < attackFrames.length; i++)
					attackFrames[i] = Utils.loadImage("/boysf" + (i + 1) + ".png");

			}
		}
		// frameIndex is 0..2 here; the fourth call is caught above.
		frame = attackFrames[frameIndex];
		if (stance == 0)
		{
			switch (frameIndex)
			{
			case 0:
				if (facing == 1)
				{
					x += 4;
					break;
				} else
				{
					x -= 4;
					break;
				}

			case 2:
				if (facing == 1)
				{
					x += 8;
					break;
				} else
				{
					x -= 8;
					break;
				}

			default:
				break;
			}
		} else
		if (frameIndex == 2)
			if (facing == 1)
				x += 4;
			else
				x -= 4;
		frameIndex++;
	}

	/**
	 * From rest, or while crouching (state 1, type 5), an attack enters state 4. It remembers the
	 * pre-attack state in stance so stepAttack and updateThrow can return to it.
	 */
	public void attack()
	{
		if (state == 0 || (state == 1 && type == 5))
		{
			stance = state;
			frameIndex = 0;
			// animate runs state 4 through stepAttack while the weapon is off and through
			// updateThrow while it is on.
			state = 4;
			TreasureScreen.setVibration(1);
			return;
		}
		// While jumping (type 4) or falling (type 6) with the weapon on, a shot fires at once
		// without entering state 4; a full pool switches the weapon off and no throw pose is
		// shown.
		if (state == 1 && (type == 4 || type == 6) && weaponActive == 1)
		{
			TreasureScreen.setVibration(1);
			if (!spawnShot(shots, x, y))
				return;
			if (hitFrames == null)
			{
				hitFrames = new Image[2];
				hitFrames[0] = Utils.loadImage("/boyf4.png");
				hitFrames[1] = Utils.loadImage("/boysf4.png");
			}
			frame = hitFrames[0];
		}
	}

	/**
	 * phase cycles 1, 2, 0. A shot fires on 2 and the pose returns on 0. If the pool is full, the
	 * throw falls back to the stepAttack path.
	 */
	public void updateThrow()
	{
		phase++;
		phase %= 3;
		if (phase == 2)
		{
			if (!spawnShot(shots, x, y))
			{
				// weaponActive is now 0, so the next animate runs stepAttack from its first frame.
				state = 4;
				phase = 0;
				frameIndex = 0;
				return;
			}
			if (hitFrames == null)
			{
				hitFrames = new Image[2];
				hitFrames[0] = Utils.loadImage("/boyf4.png");
				hitFrames[1] = Utils.loadImage("/boysf4.png");
			}
			// Index 0 is the standing throw pose and 1 the crouched one, matching stance.
			frame = hitFrames[stance];
		} else
		if (phase == 0)
		{
			state = stance;
			// Type 5 keeps a thrower that started crouched (stance 1) crouching.
			type = 5;
		}
	}

	public void moveLeft()
	{
		// Ignored mid-attack, while facing still turns even when the step is refused. A positive
		// offsetX moves the player left: applyOffset either scrolls the map by it or subtracts it
		// from x.
		if (state == 4)
			return;
		facing = 0;
		// Climbing, jumping, crouching or falling (type above 1) takes no sideways input.
		if (state == 1 && type > 1)
			return;
		if (carrierId != -1)
		{
			// Turns an even frameIndex into 2 and an odd one into 0, so animate next shows step
			// pose runFrames[2] or runFrames[0].
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 0;
			// On a carrier, repeated presses build speed (8, then 12, 16 and so on), while
			// pressing against a rightward offset stops at 0.
			if (offsetX != 0)
			{
				if (offsetX > 0)
					offsetX = 4 + offsetX;
				else
					offsetX = 0;
				return;
			} else
			{
				offsetX = 8;
				return;
			}
		}
		int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
		// Walking starts only from rest, when the tile one column left on the row above the feet
		// is not 1, or the player is more than 8 px into the current column.
		if (state == 0 && (GameMap.tileMap[coords[0] - 1][coords[1] - 1] != 1 || coords[2] > 8))
		{
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 0;
			offsetX = 8;
		}
	}

	public void moveRight()
	{
		// Mirrors moveLeft: negative offsets move right, and the test looks one column right,
		// passing below 24 px into the column.
		if (state == 4)
			return;
		facing = 1;
		if (state == 1 && type > 1)
			return;
		if (carrierId != -1)
		{
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 1;
			if (offsetX != 0)
			{
				if (offsetX < 0)
					offsetX = -4 + offsetX;
				else
					offsetX = 0;
				return;
			} else
			{
				offsetX = -8;
				return;
			}
		}
		int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
		if (state == 0 && (GameMap.tileMap[coords[0] + 1][coords[1] - 1] != 1 || coords[2] < 24))
		{
			frameIndex++;
			frameIndex %= 2;
			frameIndex *= 2;
			state = 1;
			type = 1;
			offsetX = -8;
		}
	}

	public void startJump()
	{
		// From a crouch this only stands up. A forward jump needs rest, no pending motion and no
		// tile 1 ahead on the row above the feet; phase 2 makes animate set a 24 px step toward
		// the facing side on each jump frame.
		if (state == 1 && type == 5)
		{
			state = 0;
			return;
		}
		if (state != 0 || offsetY != 0 || offsetX != 0)
			return;
		int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
		// facing*2-1 is -1 facing left and +1 facing right, picking the neighbouring column.
		if (GameMap.tileMap[coords[0] + facing * 2 - 1][coords[1] - 1] != 1)
		{
			if (jumpFrames == null)
			{
				jumpFrames = new Image[3];
				for (int i = 0; i < jumpFrames.length; i++)
					jumpFrames[i] = Utils.loadImage("/boyj" + (i + 1) + ".png");

			}
			climbDirection = 0;
			// A jump leaves any carrier.
			carrierId = -1;
			type = 4;
			state = 1;
			frameIndex = 0;
			phase = 2;
			TreasureScreen.setVibration(3);
		}
	}

	public void moveUp()
	{
		// Up climbs 4 px per step while on a tile 2, starts a climb from rest when the tile above
		// the feet is 2, or else starts a vertical jump (phase 1).
		climbDirection = 0;
		if (state == 1 && type == 5)
		{
			state = 0;
			return;
		}
		int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
		if (state == 1 && (type == 3 || type == 2))
		{
			if (GameMap.tileMap[coords[0]][coords[1]] == 2)
				offsetY = 4;
			return;
		}
		if (state == 0)
		{
			if (GameMap.tileMap[coords[0]][coords[1] - 1] == 2)
			{
				if (climbFrames == null)
				{
					climbFrames = new Image[2];
					for (int i = 0; i < climbFrames.length; i++)
						climbFrames[i] = Utils.loadImage("/boyc" + (i + 1) + ".png");

				}
				type = 2;
				// Pulls the player into the column's 8..24 px band before climbing. Example: 3 px
				// in gives offsetX -5, moving x right by 5 to 8 px in; 28 px in gives 4, moving
				// left to 24.
				if (coords[2] < 8)
				{
					offsetX = -8 + coords[2];
					applyOffset();
				}
				if (coords[2] > 24)
				{
					offsetX = 8 - (32 - coords[2]);
					applyOffset();
				}
				// The climb opens with an 8 px lift, then keeps offsetY 4 for later steps; state
				// stays 0 through these calls, so applyOffset skips updateState.
				offsetX = 0;
				offsetY = 8;
				applyOffset();
				offsetY = 4;
				frameIndex = 0;
				state = 1;
				return;
			}
			if (offsetY == 0)
			{
				if (jumpFrames == null)
				{
					jumpFrames = new Image[3];
					for (int i = 0; i < jumpFrames.length; i++)
						jumpFrames[i] = Utils.loadImage("/boyj" + (i + 1) + ".png");

				}
				type = 4;
				phase = 1;
				frameIndex = 0;
				state = 1;
				TreasureScreen.setVibration(3);
			}
		}
	}

	public void moveDown()
	{
		// climbDirection 1 tells updateState that a climb is heading down. On a carrier, down only
		// crouches.
		climbDirection = 1;
		if (carrierId != -1)
		{
			type = 5;
			state = 1;
			if (jumpImage == null)
				jumpImage = Utils.loadImage("/boyj3.png");
			return;
		}
		int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
		if (state == 1 && (type == 3 || type == 2))
		{
			if (GameMap.tileMap[coords[0]][coords[1]] == 2)
				offsetY = -4;
			return;
		}
		if (state == 0) {
			// Away from a tile 5 this crouches (type 5, drawn with jumpImage); on a tile 5 within
			// 4 px of its top it starts a downward climb.
			if (GameMap.tileMap[coords[0]][coords[1]] != 5)
			{
				type = 5;
				state = 1;
				if (jumpImage == null)
					jumpImage = Utils.loadImage("/boyj3.png");
				return;
			}
			if (coords[3] < 4)
			{
				if (climbFrames == null)
				{
					climbFrames = new Image[2];
					for (int i = 0; i < climbFrames.length; i++)
						climbFrames[i] = Utils.loadImage("/boyc" + (i + 1) + ".png");

				}
				type = 3;
				// Pushes the player 8 px in from the column edges, drops 16 px onto the climb,
				// then keeps offsetY -4 per step.
				if (coords[2] <= 8)
				{
					offsetX = -8;
					applyOffset();
				}
				if (coords[2] >= 24)
				{
					offsetX = 8;
					applyOffset();
				}
				offsetX = 0;
				offsetY = -16;
				applyOffset();
				offsetY = -4;
				frameIndex = 0;
				state = 1;
			}
		}
	}

	public void applyOffset()
	{
		// Horizontally the map scrolls while its offset stays in -1024..0 and the player is at x
		// 64 or more facing right, or at 80 or less facing left. Otherwise x moves by -offsetX if
		// it stays inside 1..127. Vertically the map range is -128..0, with y ≤ 88 needed going up
		// and y ≥ 72 going down.
		if (offsetX != 0)
		{
			if (GameMap.offsetX + offsetX >= -1024 && GameMap.offsetX + offsetX <= 0 && (x >= 64 || facing == 0) && (x <= 80 || facing == 1))
				world.scrollWorld(offsetX, 0);
			else
			if (x + -offsetX < 128 && x + -offsetX > 0)
				x += -offsetX;
		}
		if (offsetY != 0)
		{
			if (GameMap.offsetY + offsetY >= -128 && GameMap.offsetY + offsetY <= 0 && (offsetY > 0 && y <= 88 || offsetY < 0 && y >= 72))
				world.scrollWorld(0, offsetY);
			else
			if (y + -offsetY < 128 && y + -offsetY > 0)
			{
				y += -offsetY;
			} else
			{
				// Leaving the screen vertically restores the view and start point and takes 4
				// energy. From 20, the fifth such fall reaches 0 and costs a life with energy
				// refilled; on the last life it sets screenState 3 instead.
				world.scrollWorld(GameMap.viewX - GameMap.offsetX, GameMap.viewY - GameMap.offsetY);
				setPosition(startX, startY);
				offsetX = 0;
				offsetY = 0;
				state = 0;
				flashing = true;
				TreasureScreen.setVibration(2);
				energy -= 4;
				if (energy <= 0)
					if (lives > 1)
					{
						lives--;
						energy = 20;
					} else
					{
						TreasureScreen.screenState = 3;
						TreasureScreen.frameTimer = 0;
					}
			}
		}
		// Motion in state 1 is then checked against the tile map.
		if (state == 1 && !updateState())
		{
			offsetX = 0;
			offsetY = 0;
		}
	}

	private boolean updateState()
	{
		// Decides from the tiles around the feet whether the move goes on, turns into a fall (type
		// 6, offsetY -16 per step) or ends at rest.
		if (type == 5)
			return true;
		// Type codes: 0/1 walk, 2/3 climb, 4 jump, 5 crouch, 6 fall.
		if (state == 1 && (offsetX != 0 || offsetY != 0 || type == 4))
		{
			int coords[] = tileCoords(GameMap.offsetX, GameMap.offsetY);
			if (type == 0 || type == 1)
			{
				// Walking over a tile 0 with the feet in its middle 8..24 px starts a fall, unless
				// a carrier holds the player.
				if (carrierId == -1 && GameMap.tileMap[coords[0]][coords[1]] == 0 && coords[2] >= 8 && coords[2] <= 24)
				{
					type = 6;
					frameIndex = 0;
					offsetX = 0;
					offsetY = -16;
					return true;
				}
				// Tile 4 in its left half or tile 3 in its right half also drops the player.
				if (GameMap.tileMap[coords[0]][coords[1]] == 4 && coords[2] < 16 || GameMap.tileMap[coords[0]][coords[1]] == 3 && coords[2] > 16)
				{
					type = 6;
					frameIndex = 0;
					offsetX = 0;
					offsetY = -16;
					return true;
				}
				// A tile 1 ahead on the row above the feet stops the walk once the player is past
				// the tile middle toward it: facing right at 20 px in, (20-16)*1 > 0 stops.
				if (GameMap.tileMap[coords[0] + facing * 2 - 1][coords[1] - 1] == 1 && (coords[2] - 16) * (facing * 2 - 1) > 0)
				{
					state = 0;
					frameIndex = 0;
					offsetX = 0;
				}
			} else
			if (type == 2 || type == 3)
			{
				// A climb with no vertical motion changes nothing.
				if (offsetY == 0)
					return true;
				if (climbDirection == 0)
					if (GameMap.tileMap[coords[0]][coords[1] - 1] == 5 && coords[3] < 4)
					{
						offsetY = 16;
						applyOffset();
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					} else
					if (GameMap.tileMap[coords[0]][coords[1]] == 5)
					{
						if (coords[3] >= 4)
						{
							offsetY = 4;
							applyOffset();
						}
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					}
				if (climbDirection == 1)
					if (GameMap.tileMap[coords[0]][coords[1]] == 1 && coords[3] < 4)
					{
						state = 0;
						frameIndex = 0;
						offsetY = 0;
					}
			} else
			if (type == 6)
			{
				// Falling into a tile 6 gets the same respawn and energy loss as leaving the
				// screen.
				if (GameMap.tileMap[coords[0]][coords[1]] == 6)
				{
					world.scrollWorld(GameMap.viewX - GameMap.offsetX, GameMap.viewY - GameMap.offsetY);
					setPosition(startX, startY);
					offsetX = 0;
					offsetY = 0;
					state = 0;
					flashing = true;
					TreasureScreen.setVibration(2);
					energy -= 4;
					if (energy <= 0)
						if (lives > 1)
						{
							lives--;
							energy = 20;
						} else
						{
							TreasureScreen.screenState = 3;
							TreasureScreen.frameTimer = 0;
						}
				} else
				if (frameIndex != 2 && (GameMap.tileMap[coords[0]][coords[1]] == 1 || GameMap.tileMap[coords[0]][coords[1]] == 5 || GameMap.tileMap[coords[0]][coords[1]] == 4 && coords[2] > 16 || GameMap.tileMap[coords[0]][coords[1]] == 3 && coords[2] < 16))
				{
					// Landing on tile 1 or 5, the right half of a 4 or the left half of a 3 sets
					// 3, which animate turns into 2 and then a crouch at rest; frameIndex 2 is
					// skipped here.
					frameIndex = 3;
					offsetY = 0;
				}
			} else
			if (type == 4)
			{
				if (phase == 1)
				{
					// A vertical jump over a tile 0 in the row below becomes a fall on jump frame
					// 2.
					if (frameIndex == 2 && GameMap.tileMap[coords[0]][coords[1] + 1] == 0)
					{
						type = 6;
						frameIndex = 0;
						offsetY = -16;
						return true;
					}
				} else
				if (phase == 2)
					if (frameIndex == 2)
					{
						// On frame 2 of a forward jump the row below decides. A slope half as for
						// walking, or a tile 6, starts a fall. So does a tile 0, unless a tile 1
						// sits next to it on the facing side and the player is near that edge
						// (under 8 px facing left, 25 px or more facing right).
						if (GameMap.tileMap[coords[0]][coords[1] + 1] == 4 && coords[2] < 16 || GameMap.tileMap[coords[0]][coords[1] + 1] == 3 && coords[2] > 16)
						{
							type = 6;
							frameIndex = 0;
							offsetX = 0;
							offsetY = -16;
							return true;
						}
						if (GameMap.tileMap[coords[0]][coords[1] + 1] == 0)
						{
							if (GameMap.tileMap[coords[0] - 1][coords[1] + 1] == 1 && coords[2] < 8 && facing == 0 || GameMap.tileMap[coords[0] + 1][coords[1] + 1] == 1 && coords[2] >= 25 && facing == 1)
								return true;
							type = 6;
							frameIndex = 0;
							offsetX = 0;
							offsetY = -16;
							return true;
						}
						if (GameMap.tileMap[coords[0]][coords[1] + 1] == 6 && (GameMap.tileMap[coords[0] + facing * 2 - 1][coords[1] + 1] != 1 || coords[2] < 31 && coords[2] > 0))
						{
							type = 6;
							frameIndex = 0;
							offsetX = 0;
							offsetY = -16;
							return true;
						}
					} else
					if (GameMap.tileMap[coords[0] + facing * 2 - 1][coords[1] - 1] == 1 && facing == 1 && coords[2] >= 8 || GameMap.tileMap[coords[0] + facing * 2 - 1][coords[1] - 1] == 1 && facing == 0 && coords[2] <= 24)
					{
						type = 6;
						frameIndex = 0;
						offsetX = 0;
						offsetY = -16;
						return true;
					}
			}
		}
		return true;
	}

	public void animate()
	{
		// Advances one tick. Climb frames change only while moving vertically. Jumps run three
		// frames: y rises 16 on frame 1 and drops back on the wrap to 0, which ends at rest. In a
		// fall frameIndex alternates 0 and 1, then the landing value 3 becomes 2, and the next
		// tick ends at rest with type 5.
		switch (state)
		{
		case 0:
			frame = restImage;
			phase = 0;
			break;

		case 1:
			switch (type)
			{
			case 0:
			case 1:
				frameIndex %= 4;
				frame = runFrames[frameIndex];
				frameIndex++;
				break;

			case 2:
			case 3:
				if (offsetY != 0)
				{
					frameIndex++;
					frameIndex %= 2;
				}
				frame = climbFrames[frameIndex];
				break;

			case 4:
				frame = jumpFrames[frameIndex];
				if (phase == 1)
				{
					carrierId = -1;
					frameIndex++;
					frameIndex %= 3;
					if (frameIndex == 1)
						y -= 16;
					else
					if (frameIndex == 0)
						y += 16;
					if (frameIndex == 0)
					{
						state = 0;
						offsetY = 0;
						phase = 0;
					}
				} else
				if (phase == 2)
				{
					carrierId = -1;
					frameIndex++;
					frameIndex %= 3;
					// Facing right gives -24, which applyOffset turns into a 24 px step to the
					// right.
					offsetX = -(2 * facing - 1) * 24;
					if (frameIndex == 1)
						y -= 16;
					else
					if (frameIndex == 0)
						y += 16;
					if (frameIndex == 0)
					{
						state = 0;
						offsetX = 0;
						offsetY = 0;
						phase = 0;
					}
				}
				break;

			case 5:
				frame = jumpImage;
				break;

			case 6:
				if (frameIndex == 2)
				{
					state = 0;
					type = 5;
					frameIndex = 0;
					offsetX = 0;
					return;
				}
				if (frameIndex == 3)
					frameIndex--;
				frame = endureImage;
				if (frameIndex < 2)
				{
					frameIndex++;
					frameIndex %= 2;
				}
				break;
			}
			break;

		case 3:
			// State 3 costs a life outright and ends the game on the last one.
			lives--;
			if (lives == 0)
			{
				TreasureScreen.screenState = 3;
				TreasureScreen.frameTimer = 0;
			} else
			{
				state = 0;
				frameIndex = 0;
				phase = 0;
				energy = 20;
			}
			break;

		case 2:
			// State 2 lasts until phase wraps to 0: two ticks when it starts at 0.
			phase++;
			phase %= 2;
			offsetX = 0;
			if (phase == 0)
				state = 0;
			break;

		case 4:
			if (weaponActive == 0)
				stepAttack();
			else
				updateThrow();
			break;
		}
	}

	public void paint(Graphics g)
	{
		// Draws at the foot point minus (14, 32) with anchor 20, TOP|LEFT in MIDP. While flashing,
		// the sprite is skipped when blinkTimer is 3 or 8, and flashing stops after 13 paints.
		if (flashing)
		{
			blinkTimer++;
			if (blinkTimer == 13)
			{
				blinkTimer = 0;
				flashing = false;
			}
			if (blinkTimer % 5 != 3)
				if (frame != null)
					if (facing == 1)
					{
						g.drawImage(frame, x - 14, y - 32, 20);
					} else
					{
						ImageDrawUtil.drawImageInClip(g,frame, x - 14, y - 32);
					}
		} else
		if (frame != null)
			if (facing == 1)
			{
				g.drawImage(frame, x - 14, y - 32, 20);
			} else
			{
				ImageDrawUtil.drawImageInClip(g,frame, x - 14, y - 32);
			}
		if (weaponActive == 1)
		{
			for (int i = 0; i < shots.length; i++)
				if (shots[i][2] == 1)
				{
					if (shots[i][3] == 1 && weaponImage != null)
						g.drawImage(weaponImage, shots[i][0], shots[i][1] - 4, 20);
					else
					if (weaponImage != null)
					{
						ImageDrawUtil.drawImageInClip(g,weaponImage, shots[i][0] - 11, shots[i][1] - 4);
					}
					// Shots advance 14 px per paint in their facing direction and are spent past x
					// 140 or -12, so their speed follows the paint rate.
					if (shots[i][0] >= 140 || shots[i][0] <= -12)
						shots[i][2] = -1;
					else
						shots[i][0] += 14 * (2 * shots[i][3] - 1);
				}

		}
	}

	public static GameMap gameMap;
	/**
	 * Current sprite, set by animate, stepAttack, attack and updateThrow.
	 */
	public static Image frame;
	public static Image endureImage;
	public static Image restImage;
	public static Image jumpImage;
	public static Image jumpFrames[];
	public static Image attackFrames[];
	public static Image climbFrames[];
	public static Image runFrames[];
	public static Image hitFrames[];
	public static Image weaponImage;
	/**
	 * Points toward the next 5000-point extra life.
	 */
	public static int bonusPoints = 0;
	/**
	 * Pending per-tick step in map-scroll sign: positive offsetX moves the player left, positive
	 * offsetY moves up.
	 */
	public static int offsetX;
	public static int offsetY;
	public static int startX;
	public static int startY;
	/**
	 * 0 left, 1 right; 2*facing-1 gives the x direction.
	 */
	public static int facing;
	/**
	 * 0 after up or jump input, 1 after down; updateState reads it when a climb ends.
	 */
	public static byte climbDirection;
	public static byte keyCount;
	/**
	 * -1 when nothing carries the player; jumps clear it.
	 */
	public static byte carrierId;
	/**
	 * State saved by attack, 0 standing or 1 crouching; it picks the attack and throw frame sets.
	 */
	public static byte stance;
	/**
	 * Stance that attackFrames were loaded for.
	 */
	public static byte attackFramesStance;
	public static byte weaponActive;
	public static boolean weaponOut;
	/**
	 * 20 shot slots of {x, y, status, facing}, shared by spawnShot, checkShotHit and paint.
	 */
	public static int shots[][] = new int[20][4];
	public static int blinkTimer;
	/**
	 * Jump kind in type 4 (1 straight up, 2 forward), throw step in state 4, tick counter in state
	 * 2.
	 */
	public static int phase = 0;
	public static int frameIndex = 0;
	public static boolean flashing;
	/**
	 * Energy runs 0..20; lives reaches at most 9 through addScore.
	 */
	public static byte energy;
	public static byte lives;
}
