/**
 * Runs one enemy's behaviour each update: placing it on screen from its world offset, choosing
 * idle, chase or attack by the player's distance, stepping toward the player one pixel per axis
 * with a tile check that undoes blocked steps, and trading damage with the player. update first
 * recomputes screenX/screenY from game.panelX/Y, the world scroll and offsetX2/offsetY2, and stops
 * early while the HUD is visible or the world animator is active. At health 0 the enemy waits out
 * a respawn count, after which init sets health from the selected slot's sword level. setAnimation
 * swaps frameOrder only when the animation code changes.
 */
public final class Enemy extends Sprite
{
	public AngelSword game;
	public short offsetX2;
	public short offsetY2;
	public short screenX;
	public short screenY;
	public short targetX;
	public short targetY;
	public byte health;
	public byte animation;
	public byte state;
	public boolean spawned;
	public short idleTicks;
	public short attackTicks;
	public boolean inRange;
	
	public Enemy(AngelSword game)
	{
		super(game.enemySprite.frames);
		animation = -1;
		this.game = game;
		offsetX2 = 0;
		offsetY2 = 0;
		spawned = false;
		idleTicks = 0;
		health = 0;
	}
	
	public final void update(Player player)
	{
		if(game.hud.visible)
			return;
		inRange = false;
		screenX = (short)((game.panelX + game.world.offsetX) + offsetX2);
		screenY = (short)((game.panelY + game.world.offsetY) + offsetY2);
		setPosition(screenX, screenY);
		// inRange is true only while the sprite overlaps the panel rectangle; an enemy outside it
		// keeps acting only if already attacking.
		inRange = overlapsRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
		if(game.world.animator.active)
			return;
		if(health > 0 && (inRange || state == 2))
		{
			// State 0 idles, 1 chases the player, 2 attacks
			if(state != 2)
			{
				// On level 16 an enemy in range attacks at once, with no distance checks.
				if(game.slots[game.selectedSlot].level == 16)
				{
					setAnimation((byte)14);
					state = 2;
					attackTicks = 0;
				} else
				{
					// The boxes give hysteresis: chasing starts within 60 px of offsetX2/offsetY2
					// on both axes and continues out to 80 px, and within 40 px it attacks. With
					// the player 70 px away an idle enemy stays idle while a chasing one keeps
					// chasing.
					if(state == 1 && player.targetX < offsetX2 + 80 && player.targetX >= offsetX2 - 80 && player.targetY < offsetY2 + 80 && player.targetY >= offsetY2 - 80)
						;
					else
						state = 0;
					if(player.targetX < offsetX2 + 60 && player.targetX >= offsetX2 - 60 && player.targetY < offsetY2 + 60 && player.targetY >= offsetY2 - 60)
						state = 1;
					if(player.targetX < offsetX2 + 40 && player.targetX >= offsetX2 - 40 && player.targetY < offsetY2 + 40 && player.targetY >= offsetY2 - 40)
					{
						setAnimation((byte)14);
						state = 2;
						attackTicks = 0;
					}
				}
			}
			short oldX = offsetX2;
			short oldY = offsetY2;
			int movedSideways = 0;
			switch(state)
			{
				case 0:
					setAnimation((byte)0);
					break;
					
				case 1:
					movedSideways = 0;
					// The enemy heads for a point 8 px left of and 12 px above the player's
					// target, and tests the tile under its own point offsetX2 + 8, offsetY2 + 12.
					int playerX = player.targetX - 8;
					int playerY = player.targetY - 12;
					// Each step is undone when the new position lands on a blocked tile
					if(playerX < offsetX2)
					{
						if(offsetX2 - playerX < 1)
							offsetX2 = (short)playerX;
						else
							offsetX2--;
						screenX = (short)((game.panelX + game.world.offsetX) + offsetX2);
						setPosition(screenX, screenY);
						// movedSideways marks a horizontal step so it keeps the left or right animation
						// when moving diagonally.
						movedSideways = 1;
						setAnimation((byte)12);
						final byte tile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(offsetX2 + 8), game.world.activeSheet.pixelToTileY(offsetY2 + 12));
						if(game.world.isBlocked(tile, this))
						{
							offsetX2 = oldX;
							screenX = (short)((game.panelX + game.world.offsetX) + offsetX2);
							setPosition(screenX, screenY);
						}
					} else
					if(playerX > offsetX2)
					{
						if(playerX - offsetX2 < 1)
							offsetX2 = (short)playerX;
						else
							offsetX2++;
						screenX = (short)((game.panelX + game.world.offsetX) + offsetX2);
						setPosition(screenX, screenY);
						movedSideways = 1;
						setAnimation((byte)13);
						final byte tile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(offsetX2 + 8), game.world.activeSheet.pixelToTileY(offsetY2 + 12));
						if(game.world.isBlocked(tile, this))
						{
							offsetX2 = oldX;
							screenX = (short)((game.panelX + game.world.offsetX) + offsetX2);
							setPosition(screenX, screenY);
						}
					}
					if(playerY < offsetY2)
					{
						if(offsetY2 - playerY < 1)
							offsetY2 = (short)playerY;
						else
							offsetY2--;
						screenY = (short)((game.panelY + game.world.offsetY) + offsetY2);
						setPosition(screenX, screenY);
						if(movedSideways == 0)
							setAnimation((byte)11);
						final byte tile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(offsetX2 + 8), game.world.activeSheet.pixelToTileY(offsetY2 + 12));
						if(game.world.isBlocked(tile, this))
						{
							offsetY2 = oldY;
							screenY = (short)((game.panelY + game.world.offsetY) + offsetY2);
							setPosition(screenX, screenY);
						}
					} else
					if(playerY > offsetY2)
					{
						if(playerY - offsetY2 < 1)
							offsetY2 = (short)playerY;
						else
							offsetY2++;
						screenY = (short)((game.panelY + game.world.offsetY) + offsetY2);
						setPosition(screenX, screenY);
						if(movedSideways == 0)
							setAnimation((byte)10);
						final byte tile = game.world.activeSheet.getCell(game.world.activeSheet.pixelToTileX(offsetX2 + 8), game.world.activeSheet.pixelToTileY(offsetY2 + 12));
						if(game.world.isBlocked(tile, this))
						{
							offsetY2 = oldY;
							screenY = (short)((game.panelY + game.world.offsetY) + offsetY2);
							setPosition(screenX, screenY);
						}
					}
					break;

				case 2:
					if(attackTicks == 0)
					{
						targetX = (short)(player.targetX - 8);
						targetY = (short)(player.targetY - 7);
					}
					// attackTicks counts up from 0, and the update that finds it at 31 returns the
					// enemy to idle.
					if(attackTicks > 30)
						state = 0;
					attackTicks++;
					// An attacking enemy outside the panel stops here, skipping contact damage,
					// sword hits and its animation step.
					if(!inRange)
						return;
					break;
			}
			// Contact takes one life from the slot only while player.visible is false, and sets it
			// true, so the next update's overlap costs nothing more.
			if(!player.visible && player.collidesWithImage(getFrame(0), screenX, screenY))
			{
				player.visible = true;
				game.slots[game.selectedSlot].lives--;
			}
			// Hits are checked only on the player's frame 0 during states 5 to 8, whose four cases
			// are identical; the sword sprite or the player's body touching the enemy both count.
			if(player.frameIndex == 0)
				switch(player.state)
				{
					case 5:
						if(player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || player.collidesWithImage(getFrame(0), screenX, screenY))
						{
							health -= Player.getSwordDamage();
							if(health < 1)
							{
								player.addCharge();
								player.dropPickup(offsetX2, offsetY2);
								return;
							}
						}
						break;
		
					case 6:
						if(player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || player.collidesWithImage(getFrame(0), screenX, screenY))
						{
							health -= Player.getSwordDamage();
							if(health < 1)
							{
								player.addCharge();
								player.dropPickup(offsetX2, offsetY2);
								return;
							}
						}
						break;
		
					case 7:
						if(player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || player.collidesWithImage(getFrame(0), screenX, screenY))
						{
							health -= Player.getSwordDamage();
							if(health < 1)
							{
								player.addCharge();
								player.dropPickup(offsetX2, offsetY2);
								return;
							}
						}
						break;
		
					case 8:
						if(player.swordSprite.collidesWithImage(getFrame(0), screenX, screenY) || player.collidesWithImage(getFrame(0), screenX, screenY))
						{
							health -= Player.getSwordDamage();
							if(health < 1)
							{
								player.addCharge();
								player.dropPickup(offsetX2, offsetY2);
								return;
							}
						}
						break;
				}
			nextFrame();
			return;
		}
		// Also reached by a living enemy that is neither in range nor attacking, which then does
		// nothing.
		if(health < 1)
		{
			health = 0;
			// The respawn timer is paused while the slot is on level 16.
			if(game.slots[game.selectedSlot].level == 16)
				return;
			idleTicks++;
			// Respawns on the 301st update after death; init zeroes idleTicks again.
			if(idleTicks > 300)
				init();
		}
	}
	
	public final void setOffset(int x, int y)
	{
		offsetX2 = (short)x;
		offsetY2 = (short)y;
	}
	
	public final void setOffsetFromTile(int column, int row, TileLayer file)
	{
		// Converts a tile position to pixels: column 3 with 16 px tiles gives 48.
		offsetX2 = (short)(file.tileWidth * column);
		offsetY2 = (short)(file.tileHeight * row);
	}
	
	public final void init()
	{
		// Any swordLevel outside 0 to 4 leaves health unchanged.
		switch(game.slots[game.selectedSlot].swordLevel)
		{
			// Higher sword levels give new enemies less health, from 4 at level 0 down to 1 at
			// level 4.
			case 0:
				health = 4;
				break;
				
			case 1:
				health = 3;
				break;
				
			case 2:
				health = 2;
				break;
				
			case 3:
				health = 2;
				break;
				
			case 4:
				health = 1;
				break;
		}
		spawned = true;
		state = 0;
		idleTicks = 0;
		setAnimation((byte)0);
	}
	
	private void setAnimation(byte newState)
	{
		// animation starts at -1, so the first call always applies; repeating the current code
		// keeps the frame position, so update can call this every tick without restarting a walk
		// cycle.
		if(newState == animation)
			return;
		setFrame(0);
		// Codes are 0 idle, 10 down, 11 up, 12 left, 13 right and 14 attack; any other code resets
		// to frame 0, keeps the old frameOrder and is still recorded.
		switch(newState)
		{
			case 0:
				frameOrder = GameCanvas.idleFrames;
				break;
				
			case 10:
				frameOrder = GameCanvas.walkDownFrames;
				break;
				
			case 11:
				frameOrder = GameCanvas.walkUpFrames;
				break;
				
			case 12:
				frameOrder = GameCanvas.walkLeftFrames;
				break;
				
			case 13:
				frameOrder = GameCanvas.walkRightFrames;
				break;
				
			case 14:
				frameOrder = GameCanvas.attackFrames;
				break;
		}
		animation = newState;
	}
}
